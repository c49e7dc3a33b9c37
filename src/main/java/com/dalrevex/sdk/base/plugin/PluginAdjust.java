/*
 * Starts Adjust attribution with the application, reports activity resumes and pauses, and tags
 * sessions with the union user. Each method first checks that the app's meta-data holds a
 * non-empty Adjust app token; without one, every method does nothing.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dalrevex.sdk.common.utils.MetaData;

/**
 * Adjust attribution, on when the app names its Adjust app token (meta-data UNION_ADJUST_APP_TOKEN).
 */
public class PluginAdjust {
    private static final PluginAdjust INSTANCE = new PluginAdjust();

    private PluginAdjust() {
    }

    public static PluginAdjust getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("UNION_ADJUST_APP_TOKEN"));
    }

    public void init(Application application) {
        if (enable(application)) {
            MetaData metaData = MetaData.getInstance(application);
            // The meta-data's sandbox flag picks Adjust's sandbox environment; otherwise
            // production is used.
            Adjust.onCreate(new AdjustConfig(application, metaData.getValue("UNION_ADJUST_APP_TOKEN"),
                    metaData.isSandbox() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
        }
    }

    public void onResume(Activity activity) {
        if (enable(activity)) {
            Adjust.onResume();
        }
    }

    public void onPause(Activity activity) {
        if (enable(activity)) {
            Adjust.onPause();
        }
    }

    /** Sessions carry the union user id from its sign-in on. */
    public void relationThirdId(Context context, String thirdId, String userId) {
        if (enable(context)) {
            // As a session callback parameter, the id is attached to the sessions Adjust sends
            // from here on, not only to the current one.
            Adjust.addSessionCallbackParameter("union_user_id", userId);
        }
    }
}
