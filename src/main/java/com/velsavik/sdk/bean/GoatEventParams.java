package com.velsavik.sdk.bean;

/**
 * Parameters of a game event; every field is sent with the event (GsonUtils.class2Map).
 */
public class GoatEventParams {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
}
