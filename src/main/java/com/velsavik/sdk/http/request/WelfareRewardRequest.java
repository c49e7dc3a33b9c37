/*
 * Holds two ints and two strings from the one constructor. Nothing checks level or type, so any
 * int is kept, including zero or negatives.
 */
package com.velsavik.sdk.http.request;

/**
 * Claims a level reward for a role.
 */
public class WelfareRewardRequest extends GoatReqBody {
    public int level;
    public int type;
    public String roleId;
    public String serverId;

    public WelfareRewardRequest(int level, int type, String roleId, String serverId) {
        this.level = level;
        this.type = type;
        this.roleId = roleId;
        this.serverId = serverId;
    }
}
