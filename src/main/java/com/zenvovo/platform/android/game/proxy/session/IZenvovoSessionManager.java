/*
 * Starts sign-in or sign-out on the channel; each call reports back through the session callback
 * passed to it.
 */
package com.zenvovo.platform.android.game.proxy.session;

import android.app.Activity;

public interface IZenvovoSessionManager {
    void Login(Activity activity, IZenvovoSessionCallBack sessionCallback);

    void Logout(Activity activity, IZenvovoSessionCallBack sessionCallback);
}
