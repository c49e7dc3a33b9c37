package com.dalrevex.sdk.http.request;

/**
 * Signs in with a login type and its JSON params (a code, an open id, or an e-mail code).
 */
public class LoginWithBindThird {
    public String type;
    public String params;

    public LoginWithBindThird(String type, String params) {
        this.type = type;
        this.params = params;
    }
}
