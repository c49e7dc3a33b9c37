package com.dalrevex.sdk.common.interfaces;

/**
 * A callback that hears success only.
 */
public interface DispatcherSuccess<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);
}
