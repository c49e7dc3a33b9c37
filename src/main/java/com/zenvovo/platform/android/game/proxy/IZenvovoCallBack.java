package com.zenvovo.platform.android.game.proxy;

/**
 * Answer of a call made by name through ZenvovoGameSdkProxy.callFunction.
 */
public interface IZenvovoCallBack<T> {
    void onSuccess(T result);

    void onError(T result);

    void onOther(T result);
}
