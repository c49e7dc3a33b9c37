package com.velsavik.sdk.http.request;

/**
 * Signs in with an e-mail account and its password. payload carries the WAM sign-in data (JSON), when there is any.
 */
public class SignInWithAccount extends GoatReqBody {
    public String username;
    public String password;
    public String payload;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
