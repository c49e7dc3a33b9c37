/*
 * BaseLoginSuccess calls onSwitchAccount instead of onLoginSuccess when its switchAccount flag is
 * true.
 */
package com.zenvovo.platform.android.game.proxy.session;

public interface IZenvovoSessionCallBack {
    void onLoginSuccess(ZenvovoSession session);

    void onLoginFailed(String reason);

    void onLoginCancel();

    void onLogout();

    void onSwitchAccount(ZenvovoSession session);
}
