/*
 * Reports the end of channel setup, either success or failure with a message.
 */
package com.zenvovo.platform.android.game.proxy.init;

public interface IZenvovoInitCallBack {
    void onInitSuccess();

    void onInitFailure(String message);
}
