package com.dalrevex.sdk.base.channel;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalrevex.sdk.Logger;

/**
 * The store channel's share of the activity lifecycle. This build ships no store-channel SDK (its
 * channel is Google Play, which needs none), so each step is only logged and no key is taken.
 */
public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public void onStart(Activity activity) {
        Logger.print("ChannelManager - onStart", activity);
    }

    public void onResume(Activity activity) {
        Logger.print("ChannelManager - onResume", activity);
    }

    public void onRestart(Activity activity) {
        Logger.print("ChannelManager - onRestart", activity);
    }

    public void onPause(Activity activity) {
        Logger.print("ChannelManager - onPause", activity);
    }

    public void onStop(Activity activity) {
        Logger.print("ChannelManager - onStop", activity);
    }

    public void onDestroy(Activity activity) {
        Logger.print("ChannelManager - onDestroy", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Logger.print("ChannelManager - onNewIntent", activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.print("ChannelManager - onActivityResult", activity, requestCode, resultCode);
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }
}
