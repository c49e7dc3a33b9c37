package com.velsavik.sdk.http.request;

/**
 * A request body of GoatHttpApi: the user's new nickname (SetUserInfoFgt).
 */
public class UpdateUserInfo extends GoatReqBody {
    public String nickname;
}
