/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): one tracking event with its role and server.
 */
package com.efun.sdk.entrance.entity;

public class EfunTrackingEventEntity {
    public final String eventName;
    public final String roleId;
    public final String roleName;
    public final String roleLevel;
    public final String serverCode;
    public final String serverName;
    public final int trackingChannel;
    public final String userId;

    private EfunTrackingEventEntity(TrackingEventBuilder builder) {
        this.eventName = builder.eventName;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.serverCode = builder.serverCode;
        this.serverName = builder.serverName;
        this.trackingChannel = builder.trackingChannel;
        this.userId = builder.userId;
    }

    public static class TrackingEventBuilder {
        private final String eventName;
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String serverCode;
        private String serverName;
        private int trackingChannel;
        private String userId;

        public TrackingEventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public TrackingEventBuilder setRoleInfo(String roleId, String roleName, String roleLevel) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            return this;
        }

        public TrackingEventBuilder setServerInfo(String serverCode, String serverName) {
            this.serverCode = serverCode;
            this.serverName = serverName;
            return this;
        }

        public TrackingEventBuilder setTrackingChannel(int trackingChannel) {
            this.trackingChannel = trackingChannel;
            return this;
        }

        public TrackingEventBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public EfunTrackingEventEntity build() {
            return new EfunTrackingEventEntity(this);
        }
    }
}
