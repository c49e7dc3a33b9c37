package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;

import com.zenvovo.platform.android.ZenvovoGameSdkProxy;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.zenvovo.platform.android.game.proxy.session.ZenvovoSession;

/**
 * What the channel's classes report a sign-in through. The instance is the game's
 * ZenvovoGameSdkProxy, which holds the session callback the game gave to applicationInit.
 */
public class BaseZenvovoGameSdkProxy {
    protected IZenvovoSessionCallBack mSessionCallBack;

    public static BaseZenvovoGameSdkProxy getInstance() {
        return ZenvovoGameSdkProxy.getInstance();
    }

    public IZenvovoSessionCallBack GetSessionCallBack() {
        return mSessionCallBack;
    }

    public void BaseLoginSuccess(Activity activity, String userID, String productCode, String token, IZenvovoSessionCallBack sessionCallback) {
        BaseLoginSuccess(activity, userID, productCode, token, sessionCallback, false);
    }

    /**
     * switchAccount is true when the user signed in again over a running game (switch, social or
     * account sign-in from the game's own screens).
     */
    public void BaseLoginSuccess(Activity activity, String userID, String productCode, String token, IZenvovoSessionCallBack sessionCallback, boolean switchAccount) {
        ZenvovoSession session = new ZenvovoSession(userID, productCode, token);
        if (switchAccount) {
            sessionCallback.onSwitchAccount(session);
        } else {
            sessionCallback.onLoginSuccess(session);
        }
    }

    public void BaseLoginFailure(Activity activity, String reason, IZenvovoSessionCallBack sessionCallback) {
        sessionCallback.onLoginFailed(reason);
    }

    public void BaseLogoutSuccess(IZenvovoSessionCallBack sessionCallback) {
        sessionCallback.onLogout();
    }
}
