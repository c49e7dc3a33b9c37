package com.dalrevex.sdk.http.request;

/**
 * Asks for an e-mail code for an action (bind_email, goat_login, goat_register...).
 */
public class SendGuardCode {
    public String email;
    public String action;

    public SendGuardCode(String email, String action) {
        this.email = email;
        this.action = action;
    }
}
