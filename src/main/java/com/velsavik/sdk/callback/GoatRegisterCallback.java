package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

/**
 * Told of the old API's registration: the new user, or the refusal.
 */
public interface GoatRegisterCallback {
    void onSuccess(GoatUserEntity data);

    void onFailure(int code, String message);
}
