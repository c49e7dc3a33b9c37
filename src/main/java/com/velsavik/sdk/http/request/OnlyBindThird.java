package com.velsavik.sdk.http.request;

/**
 * Binds a third party to the signed-in user: by its user id and profile, or by a server code.
 */
public class OnlyBindThird extends GoatReqBody {
    public String type;
    public String openId;
    public String openUserInfo;
    public String code;

    public OnlyBindThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }

    public OnlyBindThird(String type, String openId, String openUserInfo, String code) {
        this(type, openId, openUserInfo);
        this.code = code;
    }
}
