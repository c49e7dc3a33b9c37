/*
 * Starts AppsFlyer with the dev key from the app's meta-data, logs events to it and applies an EU
 * user's consent items. Each method first checks that the dev key is non-empty and otherwise does
 * nothing. startGDPRUser applies the consent settings and then calls start again, so it is meant
 * to follow init.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

/**
 * AppsFlyer attribution, on when the app names its dev key (meta-data UNION_APPSFLYER_DEV_KEY).
 */
public class PluginAppsFlyer {
    private static final PluginAppsFlyer INSTANCE = new PluginAppsFlyer();

    private PluginAppsFlyer() {
    }

    public static PluginAppsFlyer getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("UNION_APPSFLYER_DEV_KEY"));
    }

    public void init(Application application) {
        if (enable(application)) {
            // Debug logging follows the meta-data sandbox flag and is set before init, so init
            // itself already runs with it.
            AppsFlyerLib.getInstance().setDebugLog(MetaData.getInstance(application).isSandbox());
            // No conversion listener is passed, so install conversion data is not read back here.
            AppsFlyerLib.getInstance().init(MetaData.getInstance(application).getValue("UNION_APPSFLYER_DEV_KEY"), null, application);
            AppsFlyerLib.getInstance().start(application);
        }
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        if (enable(context)) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, params);
        }
    }

    /**
     * An EU user's choice: without consent to analytics storage the user is tracked anonymously,
     * without consent to ad storage nothing is shared with ad partners.
     */
    public void startGDPRUser(Activity activity, List<ConsentModeItemRequest> consents) {
        if (!enable(activity)) {
            return;
        }
        for (ConsentModeItemRequest consent : consents) {
            if ("analytics_storage".equals(consent.type)) {
                // anonymizeUser gets true for every status except 1; a later item with status 1
                // passes false.
                AppsFlyerLib.getInstance().anonymizeUser(consent.status != 1);
            } else if ("ad_storage".equals(consent.type) && consent.status != 1) {
                // The partner filter is only ever set here, never cleared; an ad_storage item with
                // status 1 calls nothing.
                AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
            }
        }
        AppsFlyerLib.getInstance().start(activity.getApplicationContext());
    }
}
