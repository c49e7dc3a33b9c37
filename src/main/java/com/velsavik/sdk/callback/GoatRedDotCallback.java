package com.velsavik.sdk.callback;

import org.json.JSONObject;

/**
 * Told of the unread customer-service state, or the failure.
 */
public interface GoatRedDotCallback {
    void onSuccess(JSONObject data);

    void onFailure(int code, String message);
}
