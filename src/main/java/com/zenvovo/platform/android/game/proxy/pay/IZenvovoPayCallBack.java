/*
 * Outcome of one purchase. Success gets two order ids and extras; failure, cancel and page close
 * get text.
 */
package com.zenvovo.platform.android.game.proxy.pay;

public interface IZenvovoPayCallBack {
    void onSuccess(String cpOrder, String sdkOrder, String extrasParams);

    void onFail(String content);

    void onCancel(String content);

    void onClosePayPage(String content, String detail, String extra);
}
