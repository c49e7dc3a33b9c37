/*
 * Keeps weak references to an application context, a current context and a current activity in
 * static fields. Other code can reach them without keeping them alive. Each setter must run before
 * its getter, because the field is null until then. A getter returns null once its object has been
 * collected. set stores one activity as both the context and the activity.
 */
package com.velsavik.sdk.common.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextManager {

    private static WeakReference<Context> sApplicationContextWeakReference;

    private static WeakReference<Context> sContextWeakReference;

    private static WeakReference<Activity> sActivityWeakReference;

    public static Context getApplicationContext(){
        return sApplicationContextWeakReference.get();
    }
    public static void setApplicationContext(Context context){
        sApplicationContextWeakReference = new WeakReference<Context>(context);
    }

    public static Context getContext(){
        return sContextWeakReference.get();
    }
    public static void setContext(Context context){
        sContextWeakReference = new WeakReference<Context>(context);
    }

    public static Activity getActivity() { return sActivityWeakReference.get(); }
    public static void setActivity(Activity activity) { sActivityWeakReference = new WeakReference<Activity>(activity); }
    public static void set(Activity activity) { setContext(activity); setActivity(activity); }

}
