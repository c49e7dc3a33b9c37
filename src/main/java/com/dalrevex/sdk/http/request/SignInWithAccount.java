package com.dalrevex.sdk.http.request;

/**
 * Signs in with user name and password.
 */
public class SignInWithAccount {
    public String username;
    public String password;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
