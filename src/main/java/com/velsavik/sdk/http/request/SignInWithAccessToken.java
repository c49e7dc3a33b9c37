package com.velsavik.sdk.http.request;

/**
 * Signs in again with a kept token.
 */
public class SignInWithAccessToken extends GoatReqBody {
    public String token;

    public SignInWithAccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
