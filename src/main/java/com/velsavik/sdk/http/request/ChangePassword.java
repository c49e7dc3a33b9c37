/*
 * Holds the current password and the new one, both fixed by the constructor as given.
 */
package com.velsavik.sdk.http.request;

/**
 * Changes the signed-in user's password.
 */
public class ChangePassword extends GoatReqBody {
    public String password;
    public String newPassword;

    public ChangePassword(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }
}
