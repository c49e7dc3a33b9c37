package com.dalrevex.sdk.common.interfaces;

/**
 * Told of every sign-in: by which call (channel) and with which third-party id.
 */
public interface AuthDispatcherSuccess<T> extends DispatcherSuccess<T> {
    void onSuccess(String channelName, String thirdId, T data);
}
