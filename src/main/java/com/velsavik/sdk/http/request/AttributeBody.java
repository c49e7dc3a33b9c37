/*
 * Plain holder: each setter only assigns its public field, so any field never set stays null.
 */
package com.velsavik.sdk.http.request;

/**
 * The install's attribution (kols, JSON) for a role, to claim its reward.
 */
public class AttributeBody extends GoatReqBody {
    public String kols;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public void setKols(String kols) {
        this.kols = kols;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
