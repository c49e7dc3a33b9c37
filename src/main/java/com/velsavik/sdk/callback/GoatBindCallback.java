package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

/**
 * Told of a binding: the user with it, or the refusal.
 */
public interface GoatBindCallback {
    void onSuccess(GoatUserEntity data);

    void onFailure(int code, String message);
}
