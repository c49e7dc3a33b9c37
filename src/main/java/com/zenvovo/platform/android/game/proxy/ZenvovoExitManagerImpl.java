/*
 * Handles exit by calling the game's onGameExit callback on the UI thread without showing any exit
 * UI, and answers 0 from GetExitUI.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;

import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitCallBack;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitManager;

public class ZenvovoExitManagerImpl implements IZenvovoExitManager {
    private static ZenvovoExitManagerImpl instance = null;

    /**
     * Class-locked lazy singleton, built once on the first call.
     */
    public static ZenvovoExitManagerImpl getInstance() {
        synchronized (ZenvovoExitManagerImpl.class) {
            if (instance == null) {
                instance = new ZenvovoExitManagerImpl();
            }
            return instance;
        }
    }

    @Override
    public void exit(final Activity activity, final IZenvovoExitCallBack exitCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread, so a call from a worker thread returns before the
                // callback runs.
                exitCallback.onGameExit();
            }
        });
    }

    @Override
    public int GetExitUI(Activity activity) {
        return 0;
    }
}
