package com.dalrevex.sdk.common.interfaces;

/**
 * A callback that hears success, a refusal (server code and message) and an error.
 */
public interface DispatcherCallback<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);

    void onFailure(int code, String msg);

    void onError(Exception e);
}
