package com.zenvovo.platform.android.game.proxy.exit;

import android.app.Activity;

public interface IZenvovoExitManager {
    void exit(Activity activity, IZenvovoExitCallBack exitCallback);

    /**
     * 0 when the game shows its own exit; anything else when the channel's exit is to be used.
     */
    int GetExitUI(Activity activity);
}
