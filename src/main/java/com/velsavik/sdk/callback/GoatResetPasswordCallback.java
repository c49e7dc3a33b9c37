package com.velsavik.sdk.callback;

/**
 * Told of a password change or reset: the server's message, or the refusal.
 */
public interface GoatResetPasswordCallback {
    void onSuccess(String data);

    void onFailure(int code, String message);
}
