package com.velsavik.sdk.common.interfaces;

import androidx.annotation.Nullable;

/**
 * A callback that hears the result, a refusal from the server (code and message) and an error.
 */
public interface GoatIDispatcherCallback<T> extends GoatIDispatcherSuccess<T> {
    void onFailure(int code, @Nullable String message);

    void onError(@Nullable Exception e);
}
