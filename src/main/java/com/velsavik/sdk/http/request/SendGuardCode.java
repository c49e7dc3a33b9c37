package com.velsavik.sdk.http.request;

/**
 * Sends a code to an e-mail address for an action (bind_email, goat_login...).
 */
public class SendGuardCode extends GoatReqBody {
    public String username;
    public String action;

    public SendGuardCode(String username, String action) {
        this.username = username;
        this.action = action;
    }
}
