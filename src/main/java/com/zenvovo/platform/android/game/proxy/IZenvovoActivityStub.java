/*
 * Declares the hooks a host activity passes on to a channel implementation. They cover one-time
 * setup with the game's init, session and pay callbacks, each Android lifecycle step, touches,
 * activity and permission results, saved state, and functions called by name.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;

/**
 * The host activity's start, lifecycle and touches, handed on to the channel's SDK.
 */
public interface IZenvovoActivityStub {
    void applicationInit(Activity activity, IZenvovoInitCallBack initCB, IZenvovoSessionCallBack sessionCB, IZenvovoPayCallBack payCB);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration conf);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    /**
     * onNewIntent, onSaveInstanceState and onRequestPermissionsResult receive no Activity, so an
     * implementation that needs one has to keep it from an earlier call.
     */
    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * The return type is void, so passing a touch on here cannot report the touch as consumed to
     * the host.
     */
    void dispatchTouchEvent(Activity activity, MotionEvent event);

    Object callFunction(Activity activity, String functionName, Object... params);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
