package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;

import java.lang.ref.WeakReference;

/**
 * Keeps the app context and the activity in front, fed by the activity lifecycle; its init also starts
 * AppLifecycleMonitor, which the billing and log code read.
 */
public enum LifecycleCallback {
    CREATE;

    private Context applicationContext;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public void init(Activity activity, Application application) {
        applicationContext = application.getApplicationContext();
        currentActivity = new WeakReference<>(activity);
        AppLifecycleMonitor.getInstance().init(application);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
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
