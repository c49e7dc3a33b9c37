/*
 * Update descriptor mapped by Gson from public fields: version numbers, a download URL, a name, a
 * message and an update type.
 */
package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class GoatVersion {

    /**
     * Gives Gson a no-arg constructor to build with. Int fields missing from the JSON stay 0, and
     * string fields stay null.
     */
    public GoatVersion() {
    }

    @SerializedName("update_version")
    public int updateVersion;

    @SerializedName("force_update_version")
    public int forceUpdateVersion;

    @SerializedName("download_url")
    public String downloadUrl;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("update_msg")
    public String updateMsg;

    @SerializedName("update_type")
    public int updateType;

    @Override
    public String toString() {
        return "GoatVersion{" +
                "updateVersion=" + updateVersion +
                ", forceUpdateVersion=" + forceUpdateVersion +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                ", updateMsg='" + updateMsg + '\'' +
                ", updateType=" + updateType +
                '}';
    }
}
