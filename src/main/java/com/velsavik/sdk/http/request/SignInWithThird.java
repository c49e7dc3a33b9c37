package com.velsavik.sdk.http.request;

/**
 * Signs in with a third party's user id and profile.
 */
public class SignInWithThird extends GoatReqBody {
    public String type;
    public String openId;
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
