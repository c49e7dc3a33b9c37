/*
 * Reports how a share ended: success or failure, each with a message.
 */
package com.velsavik.sdk.share;

public interface ShareCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
