/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): a request to open the member center for a user and role.
 */
package com.efun.sdk.entrance.entity;

import android.graphics.Bitmap;

import com.efun.sdk.callback.EfunMemberCenterCallback;

public class EfunMemberCenterEntity {
    public final String userId;
    public final String roleId;
    public final String roleName;
    public final String roleLevel;
    public final String vipLevel;
    public final String serverCode;
    public final String serverName;
    public final Bitmap rolePhoto;
    private final EfunMemberCenterCallback centerCallback;

    private EfunMemberCenterEntity(MemberCenterBuilder builder) {
        this.userId = builder.userId;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.vipLevel = builder.vipLevel;
        this.serverCode = builder.serverCode;
        this.serverName = builder.serverName;
        this.rolePhoto = builder.rolePhoto;
        this.centerCallback = builder.centerCallback;
    }

    public EfunMemberCenterCallback getCenterCallback() {
        return centerCallback;
    }

    public static class MemberCenterBuilder {
        private String userId;
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String vipLevel;
        private String serverCode;
        private String serverName;
        private Bitmap rolePhoto;
        private EfunMemberCenterCallback centerCallback;

        public MemberCenterBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MemberCenterBuilder setRoleInfo(String roleId, String roleName, String roleLevel, String vipLevel) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.vipLevel = vipLevel;
            return this;
        }

        public MemberCenterBuilder setServerInfo(String serverCode, String serverName) {
            this.serverCode = serverCode;
            this.serverName = serverName;
            return this;
        }

        public MemberCenterBuilder setRolePhoto(Bitmap rolePhoto) {
            this.rolePhoto = rolePhoto;
            return this;
        }

        public MemberCenterBuilder setCenterCallback(EfunMemberCenterCallback centerCallback) {
            this.centerCallback = centerCallback;
            return this;
        }

        public EfunMemberCenterEntity build() {
            return new EfunMemberCenterEntity(this);
        }
    }
}
