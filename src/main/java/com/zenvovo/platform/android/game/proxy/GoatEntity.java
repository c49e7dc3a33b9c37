/*
 * Holds one game event and the role it concerns as plain fields filled through setters. An int or
 * long field that is never set reads 0, and a String field that is never set reads null.
 */
package com.zenvovo.platform.android.game.proxy;

import com.dalrevex.sdk.bean.UnionEventParams;

/**
 * A game event with the role it happened to, as gtTrackEvent logs it. The SDK's trackers read
 * the fields by name as the event's parameters.
 */
public class GoatEntity extends UnionEventParams {
    private String eventName;
    /**
     * The setter stores the caller's array itself rather than a copy, so changing that array after
     * the call also changes this event.
     */
    private String[] eventChannel;
    private String roleID;
    private String roleName;
    /**
     * UnionSDKTest sets only roleID before logEvent, so in that test roleLevel, serverID and
     * moneyNum all reach the SDK as 0.
     */
    private int roleLevel;
    private int serverID;
    private String serverName;
    private int moneyNum;
    private long roleCreateTime;
    private String vip;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventChannel(String[] eventChannel) {
        this.eventChannel = eventChannel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
