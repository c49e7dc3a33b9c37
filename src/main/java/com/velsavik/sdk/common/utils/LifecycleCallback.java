/*
 * Keeps the app-wide context and a weak link to the activity that was most recently created,
 * started or resumed, so SDK code can reach an activity without keeping it alive. init sets both
 * the context and the activity, and the context stays null until init runs. The activity callbacks
 * then keep the link current, and destroying the held activity clears it.
 */
package com.velsavik.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application context and, weakly, the activity in front; SDKBase forwards the
 * activity callbacks to it.
 */
public enum LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * The enum's single constant is the one shared instance.
     */
    CREATE;

    private Context applicationContext;
    /**
     * Held weakly, so a finished activity can still be garbage-collected.
     */
    private WeakReference<Activity> currentActivity;

    public void init(Activity activity, Context context) {
        this.applicationContext = context.getApplicationContext();
        this.currentActivity = new WeakReference<>(activity);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Null before init, or once the activity is gone. */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The link is cleared only when the destroyed activity is the one held, so destroying a
        // background activity leaves the front one in place.
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }
}
