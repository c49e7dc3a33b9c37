package com.dalrevex.sdk.bean;

/**
 * The app update the server offers: updateType 1 and 2 ask the player to update.
 */
public class UnionVersion {
    public int updateType;
    public String versionName;
    public String downloadUrl;
    public String updateMsg;
}
