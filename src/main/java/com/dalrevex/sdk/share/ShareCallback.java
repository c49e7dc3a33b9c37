package com.dalrevex.sdk.share;

/**
 * Hears how a share ended.
 */
public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onError(String msg);
}
