package com.velsavik.sdk.callback;

/**
 * Told of a payment: the server's answer, or the failure.
 */
public interface GoatPayCallback {
    void onSuccess(String data);

    void onFailure(int code, String message);
}
