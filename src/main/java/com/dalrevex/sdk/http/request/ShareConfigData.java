package com.dalrevex.sdk.http.request;

/**
 * Asks for a share message for a role.
 */
public class ShareConfigData {
    public String shareName;
    public String roleId;

    public ShareConfigData(String shareName, String roleId) {
        this.shareName = shareName;
        this.roleId = roleId;
    }
}
