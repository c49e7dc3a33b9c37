package com.velsavik.sdk.http.request;

/**
 * Signs in with a WAM account and its password. payload carries the WAM sign-in data (JSON), when there is any.
 */
public class LoginForWam extends GoatReqBody {
    public String username;
    public String password;
    public String payload;

    public LoginForWam(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
