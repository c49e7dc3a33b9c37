/*
 * Holds the application context and a weak reference to the activity in front, updated by the
 * activity lifecycle methods. init must run first, because until then getApplicationContext
 * returns null. While an activity is in front, screenshot listening stays on, and a detected
 * screenshot shows the floating view.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;
import com.dalrevex.sdk.screenshot.ScreenShotFloatViewManager;
import com.dalrevex.sdk.screenshot.ScreenShotMonitor;

import java.lang.ref.WeakReference;

/**
 * Keeps the app context and the activity in front, fed by the activity lifecycle; its init also starts
 * AppLifecycleMonitor, which the billing and log code read. While an activity is in front, a screenshot
 * offers the customer-service shortcut (ScreenShotMonitor, ScreenShotFloatViewManager).
 */
public enum LifecycleCallback {
    /**
     * The single constant makes the enum a process-wide singleton.
     */
    CREATE;

    private Context applicationContext;
    /**
     * A weak reference, so holding the current activity does not stop it from being
     * garbage-collected after it is destroyed.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public void init(Activity activity, Application application) {
        applicationContext = application.getApplicationContext();
        currentActivity = new WeakReference<>(activity);
        AppLifecycleMonitor.getInstance().init(application);
        // The message and path are ignored, and every reported screenshot shows the floating view.
        ScreenShotMonitor.getInstance().setDispatcher(new DispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String path) {
                ScreenShotFloatViewManager.getInstance().showFloatingView();
            }
        });
        ScreenShotMonitor.getInstance().startListen(currentActivity);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // Each resume restarts listening with a reference to the newly resumed activity.
        ScreenShotMonitor.getInstance().startListen(currentActivity);
    }

    public void onActivityStopped(Activity activity) {
        // When A opens B, B resumes before A stops, so A's stop is ignored and B keeps listening.
        if (currentActivity.get() == activity) {
            ScreenShotMonitor.getInstance().stopListen(currentActivity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one, so a later destroy of an
        // older activity does not clear the newer one.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
