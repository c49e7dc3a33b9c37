/*
 * Answers a request for the payment list with one string, or with failure text.
 */
package com.zenvovo.platform.android.game.proxy.pay;

public interface IZenvovoPayListCallBack {
    void onSuccess(String payList);

    void onFail(String content);
}
