/*
 * Connects SDK lifecycle and analytics calls to the GoatAdjust wrapper through a lazily created
 * singleton. Most public methods put their work in an EnableDoing block handed to the inherited
 * enableDoing. enable also requires a non-empty ADJUST_TOKEN meta-data value. initApplication
 * reads GOAT_ENV, ADJUST_TOKEN and GOAT_PLATFORM and is the one place GoatAdjust.init is called.
 * initActivity loads the per-event name mapping from the SDK event body into TrackEvent.
 * relationThirdId uploads each pair of openId and adjust id to the server and records success in a
 * file cache, so each pair is sent at most once after it succeeds.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.adjust.GoatAdjust;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.uuid.GoatUUID;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Adjust is start with Application.
 * Remember, not to initialize it from Activity.
 */
public class PluginAdjust extends PluginBase {

    /**
     * Written only inside getInstance. It is volatile so the double-checked lock there hands other
     * threads a fully constructed object.
     */
    private static volatile PluginAdjust INSTANCE;

    /**
     * Private, so getInstance is the only way to build the plugin.
     */
    private PluginAdjust(Context context) {
        super(context);

    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * racing threads from each creating one. The application context held by
     * LifecycleCallback.CREATE at the first call is kept for the life of the instance.
     */
    public static PluginAdjust getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdjust.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAdjust(LifecycleCallback.CREATE.getApplicationContext());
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
                Logger.print("PluginAdjust - initApplication doing");
                Context context = application.getApplicationContext();
                // A missing GOAT_ENV value is null, and calling equals on the constant avoids a
                // NullPointerException. isSandbox is true only for exactly "sandbox" or "feature",
                // so "Sandbox" or null both mean production.
                String environment = MetaData.getInstance(context).getValue("GOAT_ENV");
                boolean isSandbox = "sandbox".equals(environment) || "feature".equals(environment);
                String token = MetaData.getInstance(context).getValue("ADJUST_TOKEN");
                // TextUtils.isEmpty covers both null and "". Either one throws
                // IllegalArgumentException out of doing() rather than initializing without a
                // token.
                if (!TextUtils.isEmpty(token)) {
                    GoatAdjust.init(context, token, MetaData.getInstance(context).getValue("GOAT_PLATFORM"),
                            GoatUUID.getUuid(context), isSandbox);
                } else {
                    throw new IllegalArgumentException("Adjust Token is not set");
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
                // The mapping is replaced only when the body carries a non-empty adjust map. A
                // null body, a null map or an empty map leaves TrackEvent's current mapping as it
                // is.
                if (eventBody != null && eventBody.adjust != null && eventBody.adjust.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.adjust);
                }
            }
        });
    }

    @Override
    public void preLoad(Application application) {
        enableDoing(application.getApplicationContext(), new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // The returned id is discarded here.
                GoatAdjust.adjustId();
            }
        });
    }

    @Override
    public void relationThirdId(final Context context, String account, final String openId) {

        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAdjust - relationThirdId doing");
                // With no adjust id yet (null or empty), nothing is uploaded and nothing is
                // cached, so a later call can try again.
                final String adjustId = GoatAdjust.adjustId();
                if (!TextUtils.isEmpty(adjustId)) {
                    // The key is per account and per id. For example, openId "u1" with adjustId
                    // "abc" gives "adjust-u1-abc", and a new id or a new openId gives a new key
                    // and therefore a fresh upload.
                    final String key = String.format("adjust-%s-%s", openId, adjustId);
                    // The default of false means an absent key counts as not yet uploaded.
                    boolean isUploaded = Cache.getInstance().getFileCache(context).readBoolean(key, false);
                    if (!isUploaded) {
                        GoatIDispatcherSuccess<None> callback = new GoatIDispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String message, None response) {
                                // The flag is written only on success, so a failed or
                                // never-answered upload is retried on the next relationThirdId
                                // call.
                                Cache.getInstance().getFileCache(context).writeBoolean(key, true);
                            }
                        };
                        // The anonymous subclass keeps the generic type Resp<None> at runtime,
                        // which Gson needs to parse the response.
                        TypeToken<Resp<None>> type = new TypeToken<Resp<None>>() {
                        };
                        GoatHttpApi.uploadAdjustId(context, new UploadAdjustId(openId, adjustId), callback, type);
                    }
                }
            }
        });

    }

    @Override
    public void trackEvent(Context context, String event) {
        // Delegates with an empty map so the enabled check and the tracking live in the
        // three-argument overload alone.
        trackEvent(context, event, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(Context context, final String name, final HashMap<String, Object> map) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.trackEvent(context, name, map);
            }
        });
    }

    @Override
    public void trackRevenueEvent(Context context, final String name, final GoatPay goatPay) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // Only amount and currency from goatPay are sent, with an empty extra-parameter
                // map. A null goatPay throws inside doing().
                GoatAdjust.trackRevenueEvent(name, goatPay.getAmount(), goatPay.getCurrency(), new HashMap<String, String>(0));
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent event, final HashMap<String, Object> map) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    if (map != null) {
                        // This puts the event's own name, with value 1, into the caller's map
                        // itself, so the caller sees the change. With a null map nothing is added
                        // and null is forwarded.
                        map.put(event.eventName, 1);
                    }
                    GoatAdjust.trackSpecialEvent(context, event, map);
                } else {
                    // A null event is only logged; nothing reaches GoatAdjust.
                    Log.e("TAG", "adjust trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }

    /**
     * Calls enable directly instead of enableDoing because a value must be returned, and doing()
     * returns void. Returns null when the plugin is not enabled.
     */
    public String getAttributionString(Activity activity) {
        if (enable(activity.getApplicationContext())) {
            return GoatAdjust.getAttributionString(activity.getApplicationContext());
        }
        return null;
    }

    public void cleanAttributionData(final Context context) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.cleanAttributionData(context.getApplicationContext());
            }
        });
    }

    public void onResume(Activity activity) {
        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.onResume();
            }
        });
    }

    public void onPause(Activity activity) {
        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.onPause();
            }
        });
    }

    @Override
    public boolean enable(Context context) {
        String token = MetaData.getInstance(context).getValue("ADJUST_TOKEN");
        // Both conditions must hold. A missing or empty ADJUST_TOKEN makes the plugin report
        // disabled even when the base check passes.
        return super.enable(context) && !TextUtils.isEmpty(token);
    }

    @Override
    String clazzName() {
        return "com.velsavik.sdk.adjust.GoatAdjust";
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
