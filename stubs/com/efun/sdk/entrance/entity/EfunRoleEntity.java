/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): a role entering a server.
 */
package com.efun.sdk.entrance.entity;

public class EfunRoleEntity {
    public final String userId;
    public final String serverCode;
    public final String serverName;
    public final String roleId;
    public final String roleName;
    public final String roleLevel;

    public EfunRoleEntity(String userId, String serverCode, String serverName, String roleId, String roleName,
                          String roleLevel) {
        this.userId = userId;
        this.serverCode = serverCode;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }
}
