package com.velsavik.sdk.callback;

import org.json.JSONArray;

/**
 * Told of the announcements, or the failure.
 */
public interface GoatAnnounceCallback {
    void onSuccess(JSONArray data);

    void onFailure(int code, String message);
}
