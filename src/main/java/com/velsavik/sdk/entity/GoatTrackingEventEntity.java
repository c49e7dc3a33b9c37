/*
 * Plain holder for one tracked event: its name, its channels, a Bundle of parameters, and the role
 * and server it belongs to. It has no logic, and each field stays null or zero until it is set.
 */
package com.velsavik.sdk.entity;

import android.os.Bundle;

/**
 * An event the game tracks through the old API: its name, the channels it goes to (GOAT, ADJUST, FIREBASE, FACEBOOK or ALL), its parameters and the role.
 */
public class GoatTrackingEventEntity {
    private String eventName;
    /**
     * An array, so one event can name several channels at once.
     */
    private String[] eventChannel;
    private Bundle bundle;
    private String roleID;
    private String roleName;
    /**
     * The role level and server id are ints and read 0 when they were never set.
     */
    private int roleLevel;
    private int serverID;
    private String serverName;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String[] getEventChannel() {
        // Returns the array itself, not a copy, so a caller's changes to it change this entity.
        return eventChannel;
    }

    public void setEventChannel(String[] eventChannel) {
        this.eventChannel = eventChannel;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        // Stores the given Bundle as is; changes made to it later show here.
        this.bundle = bundle;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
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

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
