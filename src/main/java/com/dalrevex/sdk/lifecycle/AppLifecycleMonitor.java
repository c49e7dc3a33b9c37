/*
 * A single process-wide observer that registers on the Application for activity lifecycle and
 * memory callbacks and passes each event to the registered listeners. It counts activities that
 * are started but not yet stopped to detect foreground and background transitions. It remembers
 * the most recently created or resumed activity through a weak reference. At the top trim levels
 * it adds an onAppMayBeKilled call. init must run before any event can arrive, and listeners can
 * be added at any time.
 */
package com.dalrevex.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is in front (any activity started), which activity is on top, and listeners for the
 * app's and activities' lifecycle and memory events.
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static final AppLifecycleMonitor INSTANCE = new AppLifecycleMonitor();
    /**
     * Copy-on-write, so a listener added during a dispatch loop does not disturb that loop; the
     * new listener is not called for the event already in progress.
     */
    private final List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    /**
     * Weak, so the static singleton does not keep a finished activity alive. It starts empty, so
     * getActivity returns null before any activity is created.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Changed only by the start and stop callbacks, which Android delivers on the main thread.
     */
    private int startedActivityCount;

    public static AppLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    /** Starts listening once. */
    public synchronized void init(Application application) {
        // appContext also serves as the initialized flag, so a second init call returns early and
        // the callbacks are not registered twice.
        if (appContext != null) {
            return;
        }
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns null before any activity is created, after the tracked activity is destroyed, or
     * once the activity has been garbage-collected.
     */
    public Activity getActivity() {
        return activity.get();
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isAppInForeground() {
        return startedActivityCount > 0;
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        // Creation also updates the tracked activity, so a new activity counts as current even
        // before it resumes.
        activity = new WeakReference<>(a);
        for (AppLifecycleListener l : listeners) l.onActivityCreated(a);
    }

    @Override
    public void onActivityStarted(Activity a) {
        // Only the step from 0 to 1 signals foreground. For example, switching from A to B starts
        // B before A stops, so the count goes 1 to 2 to 1 and no background and foreground pair
        // fires.
        if (++startedActivityCount == 1) {
            // onAppForeground reaches listeners before onActivityStarted for the activity that
            // caused it.
            for (AppLifecycleListener l : listeners) l.onAppForeground();
        }
        for (AppLifecycleListener l : listeners) l.onActivityStarted(a);
    }

    @Override
    public void onActivityResumed(Activity a) {
        activity = new WeakReference<>(a);
        for (AppLifecycleListener l : listeners) l.onActivityResumed(a);
    }

    @Override
    public void onActivityPaused(Activity a) {
        for (AppLifecycleListener l : listeners) l.onActivityPaused(a);
    }

    @Override
    public void onActivityStopped(Activity a) {
        // Listeners see the stop before onAppBackground, which mirrors the order used on start.
        for (AppLifecycleListener l : listeners) l.onActivityStopped(a);
        if (--startedActivityCount == 0) {
            for (AppLifecycleListener l : listeners) l.onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // The reference is cleared only when the destroyed activity is the tracked one, so
        // destroying an older activity keeps the current one.
        if (activity.get() == a) {
            activity = new WeakReference<>(null);
        }
        for (AppLifecycleListener l : listeners) l.onActivityDestroyed(a);
    }

    @Override
    public void onTrimMemory(int level) {
        for (AppLifecycleListener l : listeners) l.onTrimMemory(level);
        // For levels at or above TRIM_MEMORY_COMPLETE, onAppMayBeKilled follows the plain
        // onTrimMemory call.
        if (level >= TRIM_MEMORY_COMPLETE) {
            for (AppLifecycleListener l : listeners) l.onAppMayBeKilled();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        for (AppLifecycleListener l : listeners) l.onLowMemory();
    }

    /**
     * Callbacks fanned out by the monitor; each one runs on the thread that delivered the system
     * event.
     */
    public interface AppLifecycleListener {
        void onAppForeground();

        void onAppBackground();

        /** The system is about to reclaim the app's memory: the process may end. */
        void onAppMayBeKilled();

        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onLowMemory();

        void onTrimMemory(int level);
    }

    /** Hears nothing until a method is overridden. */
    public static class SimpleAppLifecycleListener implements AppLifecycleListener {
        public void onAppForeground() {
        }

        public void onAppBackground() {
        }

        public void onAppMayBeKilled() {
        }

        public void onActivityCreated(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onLowMemory() {
        }

        public void onTrimMemory(int level) {
        }
    }
}
