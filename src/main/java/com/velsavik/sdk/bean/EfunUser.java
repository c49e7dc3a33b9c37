package com.velsavik.sdk.bean;

/**
 * The Efun SDK's signed-in user (WAM GB), kept with the Goat user.
 */
public class EfunUser {
    public long userId;
    public String sign;
    public long timestamp;
    public String loginType;
}
