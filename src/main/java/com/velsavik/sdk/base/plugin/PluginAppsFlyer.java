/*
 * Connects SDK lifecycle and analytics calls to the GoatAppsFlyer wrapper through a lazily created
 * singleton. Most methods run their work in an EnableDoing block passed to the inherited
 * enableDoing. enable also requires non-empty APPSFLYER_DEV_KEY meta-data. initApplication reads
 * GOAT_ENV and the dev key and starts GoatAppsFlyer with the device id. initActivity stores the
 * appsflyer event mapping in this package's TrackEvent. preLoad, relationThirdId, onResume and
 * onPause pass empty blocks, so they do no tracking work at all.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.appsflyer.GoatAppsFlyer;
import com.velsavik.sdk.appsflyer.analytics.TrackEvent;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PluginAppsFlyer extends PluginBase {

    /**
     * Written only by getInstance. volatile makes the double-checked lock publish a fully built
     * instance.
     */
    private static volatile PluginAppsFlyer INSTANCE;

    /**
     * Private, so instances come only from getInstance.
     */
    private PluginAppsFlyer(Context context) {
        super(context);

    }

    /**
     * Double-checked locking: the second null check inside the lock stops racing threads from
     * creating two plugins. The instance keeps the application context from
     * LifecycleCallback.CREATE as it was on the first call.
     */
    public static PluginAppsFlyer getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAppsFlyer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAppsFlyer(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application) {
        enableDoing(application.getApplicationContext(), new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAppsFlyer - initApplication doing");
                Context context = application.getApplicationContext();
                String environment = MetaData.getInstance(context).getValue("GOAT_ENV");
                // isSandbox is true only for exactly "sandbox" or "feature". A missing value
                // (null) or any other spelling means production.
                boolean isSandbox = "sandbox".equals(environment) || "feature".equals(environment);
                String token = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
                // A null or empty dev key throws IllegalArgumentException out of doing() instead
                // of initializing.
                if (!TextUtils.isEmpty(token)) {
                    // The device id from Device is passed as the last argument, after the sandbox
                    // flag.
                    GoatAppsFlyer.init(context, token, isSandbox, Device.getDeviceId(context));
                } else {
                    throw new IllegalArgumentException("appsflyer dev key is not set");
                }
            }
        });

    }

    @Override
    public void login(Activity activity, GoatIDispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // Only a non-null, non-empty appsflyer map replaces the mapping. Otherwise
                // TrackEvent keeps what it had.
                if (eventBody != null && eventBody.appsflyer != null && eventBody.appsflyer.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.appsflyer);
                }
            }
        });
    }

    @Override
    public void preLoad(Application application) {
        // The block is empty, so preLoad does nothing even when the plugin is enabled.
        enableDoing(application.getApplicationContext(), new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // Nothing to Do.
            }
        });
    }

    @Override
    public void relationThirdId(Context context, String account, String openId) {

        // context is used only for the enabled check. account and openId are not used.
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // DO Nothing

            }
        });

    }

    @Override
    public void trackEvent(Context context, String event) {
        // Delegates with an empty map, so the three-argument overload does the check and the
        // tracking.
        trackEvent(context, event, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(Context context, final String name, final HashMap<String, Object> map) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAppsFlyer.trackEvent(context, name, map);
            }
        });
    }

    @Override
    public void trackRevenueEvent(Context context, final String name, final GoatPay goatPay) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // Amount and currency come from goatPay, and the extra parameters are an empty
                // map. goatPay must be non-null or doing() throws.
                GoatAppsFlyer.trackRevenueEvent(context, name, goatPay.getAmount(), goatPay.getCurrency(), new HashMap<String, Object>(0));
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent event, final HashMap<String, Object> map) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    // The map is forwarded exactly as given, so nothing is added to it here, and a
                    // null map is passed on as null.
                    GoatAppsFlyer.trackSpecialEvent(context, event, map);
                } else {
                    // A null event is only logged, and no event is sent.
                    Log.e("TAG", "adjust trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }

    /**
     * Returns an empty string when disabled, while getAttributionString returns null in the same
     * case. Callers must handle both forms of "no value".
     */
    public String getAppsFlyerUID(Context context) {
        if (enable(context.getApplicationContext())) {
            return GoatAppsFlyer.appsFlyerUID(context.getApplicationContext());
        }
        return "";
    }

    /**
     * Checks enable directly because a value is returned, which an EnableDoing block cannot do.
     */
    public String getAttributionString(Context context) {
        if (enable(context.getApplicationContext())) {
            return GoatAppsFlyer.getAttributionString(context.getApplicationContext());
        }
        return null;
    }

    public void cleanAttributionData(final Context context) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAppsFlyer.cleanAttributionData(context.getApplicationContext());
            }
        });
    }

    /**
     * An empty block, kept only so the method goes through enableDoing like the others.
     */
    public void onResume(Activity activity) {
        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // do nothing
            }
        });
    }

    public void onPause(Activity activity) {
        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // do nothing
            }
        });
    }

    @Override
    public boolean enable(Context context) {
        String token = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
        // Both the base check and a non-empty APPSFLYER_DEV_KEY are required. Without the key the
        // plugin reports disabled.
        return super.enable(context) && !TextUtils.isEmpty(token);
    }

    @Override
    String clazzName() {
        return "com.velsavik.sdk.appsflyer.GoatAppsFlyer";
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
