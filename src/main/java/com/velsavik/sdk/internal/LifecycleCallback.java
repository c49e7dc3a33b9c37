/*
 * Application-wide activity lifecycle listener, used as the single INIT instance. It keeps a weak
 * reference to the most recently created, started or resumed activity so other code can reach it
 * without keeping it alive. When the launcher activity is created, it reports a push-message open
 * and hands the launch intent's data to Adjust. It also forwards resume and pause events to Adjust
 * session tracking, and on resume it shows a storage-permission settings prompt once after
 * GoatInternal.isSetting has been raised.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.view.ViewManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public static final LifecycleCallback INIT = new LifecycleCallback();
    /**
     * Weak so that a destroyed activity can still be garbage-collected. getCurrentActivity returns
     * null once it has been cleared.
     */
    private WeakReference<Activity> currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    private LifecycleCallback() {
    }

    /**
     * Acts only when the activity being created is the package's launcher activity, compared by
     * component name. Any exception, including one caused by the package having no launch intent,
     * is caught and only logged.
     */
    private void checkSdkCallMethod(Activity act) {
        try {
            Bundle mBundle = null;
            PackageManager packageManager = act.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(act.getPackageName());
            ComponentName launchComponentName = intent.getComponent();
            ComponentName componentName = act.getComponentName();

            if (componentName.toString().equals(launchComponentName.toString())) {
                Intent mIntent = act.getIntent();
                if (mIntent != null && mIntent.hasExtra("goat_message_id")) {
                    mBundle = mIntent.getExtras();

                    String goat_message_id = mBundle.getString("goat_message_id");
                    String goat_date = mBundle.getString("goat_date");

                    // Both goat_message_id and goat_date must be non-empty before the open is
                    // reported. The response and error callbacks do nothing, so the result of this
                    // report is not checked.
                    if (!TextUtils.isEmpty(goat_message_id) && !TextUtils.isEmpty(goat_date)) {
                        HttpManager.openMessages(goat_message_id, goat_date, new InnerCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject response) {

                            }

                            @Override
                            public void onError(int cmd, String msg) {

                            }
                        });
                    }
                }
                // 解析 URL 参数中的归因数据，并存储在 SDK 中
                if (act != null && act.getIntent() != null) {
                    Adjust.appWillOpenUrl(act.getIntent().getData(), act.getApplicationContext());
                }

            }
        } catch (Exception e) {
            LogUtils.e("upload goat fire token failure:" + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //记录当前activity
        currentActivity = new WeakReference<>(activity);
        // Runs on every activity creation, but the launcher check inside limits the work to the
        // entry activity.
        checkSdkCallMethod(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //记录当前activity
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //记录当前activity
        currentActivity = new WeakReference<>(activity);
        LogUtils.i("LifecycleCallback onActivityResumed");
        // Single-use flag. It is cleared before the permission check, so the settings prompt can
        // appear at most once for each time the flag is raised.
        if (GoatInternal.isSetting) {
            GoatInternal.isSetting = false;
            if (!GTPermissions.isHasPermission(activity, Permission.Group.STORAGE)) {
                //系统默认存储权限判断
                ViewManager.showSettingPermission(activity);
            }
        }

        // track app restart sessions
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Adjust.onResume runs for every resumed activity, but the pause is forwarded only for an
        // activity of the same class as the SDK's main activity.
        if (mainActivity(activity)) {
            // track app paused sessions
            Adjust.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.i("LifecycleCallback onActivityDestroyed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Compares classes, not instances, so a new instance of the main activity class also matches.
     * The result is false when no main activity is registered.
     */
    private boolean mainActivity(Activity activity) {
        boolean result = false;
        Activity mainActivity = GoatInternal.instance().getActivity();
        if (null != mainActivity) {
            result = activity.getClass().equals(mainActivity.getClass());
        }

        return result;
    }
}
