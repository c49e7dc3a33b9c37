package com.velsavik.sdk.http.request;

/**
 * Binds an e-mail account (with the code sent to it) to the signed-in user.
 */
public class BindWithAccount extends GoatReqBody {
    public String username;
    public String password;
    public String captcha;

    public BindWithAccount(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
