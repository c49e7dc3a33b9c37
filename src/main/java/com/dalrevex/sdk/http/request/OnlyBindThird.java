/*
 * Request body for binding a third-party account, with the login type, open id and user info.
 */
package com.dalrevex.sdk.http.request;

/**
 * Binds a third-party account to the signed-in user.
 */
public class OnlyBindThird {
    public String type;
    public String openId;
    public String openUserInfo;
    /**
     * Set only by the four-argument constructor; the three-argument form leaves it null.
     */
    public String code;

    public OnlyBindThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }

    public OnlyBindThird(String type, String openId, String openUserInfo, String code) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
        this.code = code;
    }
}
