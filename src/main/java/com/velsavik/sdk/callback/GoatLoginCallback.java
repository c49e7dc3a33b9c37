package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

/**
 * Told of the old API's sign-in: the user, or the server's refusal.
 */
public interface GoatLoginCallback {
    void onSuccess(GoatUserEntity data);

    void onFailure(int code, String message);
}
