package com.velsavik.sdk.callback;

/**
 * Told of a share: what was shared, or the failure.
 */
public interface GoatShareCallback {
    void onSuccess(String data);

    void onFailure(int code, String message);
}
