package com.velsavik.sdk.common.interfaces;

/**
 * Told of each sign-in that was kept: the request's url (method) and, for third-party sign-ins, the type.
 */
public interface GoatIAuthDispatcherSuccess<T> extends GoatIDispatcher<T> {
    void onSuccess(String method, T result);

    void onSuccess(String method, String thirdType, T result);
}
