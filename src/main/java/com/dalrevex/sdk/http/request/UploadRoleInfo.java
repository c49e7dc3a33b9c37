/*
 * Request body describing the role being played: its server and role ids and names, a UI version
 * and the user id, all stored as given.
 */
package com.dalrevex.sdk.http.request;

/**
 * Reports the role the signed-in user plays.
 */
public class UploadRoleInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String uiVersion;
    public String userId;

    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName, String uiVersion, String userId) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.uiVersion = uiVersion;
        this.userId = userId;
    }
}
