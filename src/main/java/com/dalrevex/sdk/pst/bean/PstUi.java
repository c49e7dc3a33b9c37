/*
 * Serializable Gson model of banner, button and headline strings. The three snake_case banner keys
 * map to camelCase fields through @SerializedName, while banner, button and headline bind by their
 * field names.
 */
package com.dalrevex.sdk.pst.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PstUi implements Serializable {
    public String banner;
    @SerializedName("banner_desc")
    public String bannerDesc;
    @SerializedName("banner_type")
    public String bannerType;
    @SerializedName("banner_url")
    public String bannerUrl;
    public String button;
    public String headline;

    @Override
    public String toString() {
        return "PstUi{" +
                "banner='" + banner + '\'' +
                ", bannerDesc='" + bannerDesc + '\'' +
                ", bannerType='" + bannerType + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", button='" + button + '\'' +
                ", headline='" + headline + '\'' +
                '}';
    }
}
