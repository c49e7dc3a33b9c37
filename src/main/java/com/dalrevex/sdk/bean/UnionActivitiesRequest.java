package com.dalrevex.sdk.bean;

/**
 * The role that asks for the activities popup.
 */
public class UnionActivitiesRequest {
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
