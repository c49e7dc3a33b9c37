/*
 * Request body with the third-party login type, the account's open id and its user info, each
 * stored as given.
 */
package com.dalrevex.sdk.http.request;

/**
 * Signs in with a third-party account.
 */
public class SignInWithThird {
    public String type;
    public String openId;
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
