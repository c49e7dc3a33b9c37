package com.dalrevex.sdk.http.request;

/**
 * Resumes a session with its token.
 */
public class SignInWithAccessToken {
    public String token;

    public SignInWithAccessToken(String token) {
        this.token = token;
    }
}
