/*
 * Purchase hook. One pay overload takes a Context and no callback; the other takes an Activity and
 * a pay callback.
 */
package com.zenvovo.platform.android.game.proxy.pay;

import android.app.Activity;
import android.content.Context;

public interface IZenvovoChargerManager {
    ZenvovoPayParams GetPayParams();

    void pay(Context context, ZenvovoPayParams payParams);

    void pay(Activity activity, ZenvovoPayParams payParams, IZenvovoPayCallBack payCallback);
}
