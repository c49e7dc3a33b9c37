/*
 * Holds a user id, server id, role id and push token, each copied as given by the one constructor,
 * with no check for null or empty values.
 */
package com.velsavik.sdk.http.request;

/**
 * Ties the user's role to its push token.
 */
public class UploadFirebaseToken extends GoatReqBody {
    public String userId;
    public String serverId;
    public String roleId;
    public String token;

    public UploadFirebaseToken(String userId, String serverId, String roleId, String token) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.token = token;
    }
}
