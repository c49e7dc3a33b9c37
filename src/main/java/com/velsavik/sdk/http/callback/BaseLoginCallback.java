/*
 * Common first step for login replies. On errCode 0 it consumes owned purchases and logs a
 * login-success analytics event; otherwise it logs a login-failure event. It notifies no listener,
 * leaving that to subclasses.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.pay.GooglePayInvoke;

import org.json.JSONObject;

/**
 * 功能描述：Http登录回调类Base
 */
public abstract class BaseLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {
        int code = response.optInt("errCode", -1);
        if (code == 0) {
            GooglePayInvoke.getInstance().consumeOwnedPurchase();
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_login_success");
        } else {
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_login_failure");
        }
    }

    /**
     * Transport errors are not tracked here.
     */
    @Override
    public void onError(int cmd, String msg) {
    }
}
