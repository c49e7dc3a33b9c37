/*
 * Keeps the current role's ids, names, levels and gold balance as seven separate strings. Each
 * value is read and written through its own getter and setter, with no conversion.
 */
package com.zenvovo.platform.android.game.proxy.pay;

/**
 * The game's current role. Every value is a string and starts empty, never null.
 */
public class ZenvovoRoleInfo {
    private String roleId = "";
    private String roleName = "";
    private String serverId = "";
    private String serverName = "";
    /**
     * Levels and balance are strings here, while GoatEntity keeps roleLevel as an int, so moving a
     * value between the two classes needs a conversion.
     */
    private String roleLevel = "";
    private String vipLevel = "";
    private String gameGoldBalance = "";

    public String getRoleId() {
        return roleId;
    }

    /**
     * Like every setter in this class, it stores its argument exactly as given, without trimming
     * or checking it.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameGoldBalance() {
        return gameGoldBalance;
    }

    public void setGameGoldBalance(String gameGoldBalance) {
        this.gameGoldBalance = gameGoldBalance;
    }
}
