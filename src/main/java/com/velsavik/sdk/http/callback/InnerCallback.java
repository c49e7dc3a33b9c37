package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

/**
 * Told of one legacy server call (its command code): the answer envelope, or a transport error.
 */
public interface InnerCallback {
    void onResponse(int cmd, JSONObject response);

    void onError(int cmd, String msg);
}
