package com.velsavik.sdk.callback;

/**
 * Told of an e-mail code sent: the server's message, or the refusal.
 */
public interface GoatSendEmailCallback {
    void onSuccess(String data);

    void onFailure(int code, String message);
}
