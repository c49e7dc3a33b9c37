/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the result of a sign-in.
 */
package com.efun.platform.login.comm.bean;

public class LoginParameters {
    private final String code;
    private final String message;
    private final long userId;
    private final String sign;
    private final long timestamp;
    private final String loginType;

    public LoginParameters(String code, String message, long userId, String sign, long timestamp, String loginType) {
        this.code = code;
        this.message = message;
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
        this.loginType = loginType;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLoginType() {
        return loginType;
    }
}
