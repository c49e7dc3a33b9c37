package com.dalrevex.sdk.http.request;

/**
 * Binds a user name and password (checked with an e-mail code) to the signed-in user.
 */
public class BindWithAccount {
    public String username;
    public String password;
    public String captcha;

    public BindWithAccount(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
