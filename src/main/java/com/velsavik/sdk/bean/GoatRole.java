/*
 * Describes the game role the SDK reports and keeps, as seven strings with a getter and setter
 * each; it is Serializable and has no checks.
 */
package com.velsavik.sdk.bean;

import java.io.Serializable;

/**
 * A game role: server, role and the game's own extra text.
 */
public class GoatRole implements Serializable {
    /**
     * Every field starts as an empty string, so a new GoatRole, such as the one AuthManager
     * returns before any role is set, reads "" rather than null; a setter can still store null.
     */
    private String goatServerId = "";
    private String goatServerName = "";
    private String goatRoleId = "";
    private String goatRoleName = "";
    /**
     * Levels are kept as text, with no number parsing.
     */
    private String goatRoleLevel = "";
    private String goatExt = "";
    private String goatVipLevel = "";

    public String getGoatServerId() {
        return goatServerId;
    }

    public void setGoatServerId(String goatServerId) {
        this.goatServerId = goatServerId;
    }

    public String getGoatServerName() {
        return goatServerName;
    }

    public void setGoatServerName(String goatServerName) {
        this.goatServerName = goatServerName;
    }

    public String getGoatRoleId() {
        return goatRoleId;
    }

    public void setGoatRoleId(String goatRoleId) {
        this.goatRoleId = goatRoleId;
    }

    public String getGoatRoleName() {
        return goatRoleName;
    }

    public void setGoatRoleName(String goatRoleName) {
        this.goatRoleName = goatRoleName;
    }

    public String getGoatRoleLevel() {
        return goatRoleLevel;
    }

    public void setGoatRoleLevel(String goatRoleLevel) {
        this.goatRoleLevel = goatRoleLevel;
    }

    public String getGoatExt() {
        return goatExt;
    }

    public void setGoatExt(String goatExt) {
        this.goatExt = goatExt;
    }

    public String getGoatVipLevel() {
        return goatVipLevel;
    }

    public void setGoatVipLevel(String goatVipLevel) {
        this.goatVipLevel = goatVipLevel;
    }
}
