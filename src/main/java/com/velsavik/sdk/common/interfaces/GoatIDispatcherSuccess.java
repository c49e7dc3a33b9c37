package com.velsavik.sdk.common.interfaces;

/**
 * A callback that only wants the result; failures and errors are not delivered to it.
 */
public interface GoatIDispatcherSuccess<T> extends GoatIDispatcher<T> {
    void onSuccess(String message, T data);
}
