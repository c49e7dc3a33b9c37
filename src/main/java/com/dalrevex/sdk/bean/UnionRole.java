/*
 * A holder for the game's role. Five fields (server and role ids and names, and the level) have
 * getters and setters, and the other eight have only setters, so no getter reads those eight back.
 * Unlike UnionPay, it is not Serializable.
 */
package com.dalrevex.sdk.bean;

/**
 * The game role the player plays, as the game reports it.
 */
public class UnionRole {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    /**
     * A String while the levels are ints, so the balance is stored exactly as given, with no
     * number parsing.
     */
    private String balance;
    private String partyId;
    private String partyName;
    private int gender;
    /**
     * A long; its unit is set by whoever calls setCreateTime, and this class does not check it.
     */
    private long createTime;
    private String ext;
    private int enterType;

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

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }
}
