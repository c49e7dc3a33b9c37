package com.velsavik.sdk.http.request;

/**
 * Sets a new password for an account, with the code sent to its e-mail.
 */
public class ForgotPassword extends GoatReqBody {
    public String username;
    public String password;
    public String captcha;

    public ForgotPassword(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
