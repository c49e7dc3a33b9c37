package com.dalrevex.sdk.http.request;

/**
 * Sets a new password for a user name, with the e-mail code sent to it.
 */
public class ForgotPassword {
    public String username;
    public String password;
    public String captcha;

    public ForgotPassword(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
