/*
 * Chooses at startup between the Efun SDK and the app's own plugin path. switchInit asks the
 * server which SDK to use and stores the answer in memory and in the file cache. It then
 * initializes either EfunSDK plus the activity-level Adjust, Facebook and Firebase plugins, or the
 * full plugin set through initPlugins. Both paths load event definitions from assets and hand them
 * to SDKTrackManager before the plugins get them.
 */
package com.velsavik.sdk.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.efun.core.tools.EfunLogUtil;
import com.efun.sdk.entrance.EfunSDK;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.Assets;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class SdkSwitch {
    private static volatile SdkSwitch INSTANCE;
    /**
     * Static so initPlugins can reach it; setApplication must run before initPlugins, or each
     * plugin's initApplication receives null.
     */
    private static Application application;
    /**
     * Starts as "goat", so getSdkSwitch reads the file cache only after the field has been set to
     * an empty or null value.
     */
    private String sdkSwitch = "goat";

    private SdkSwitch() {

    }

    public static SdkSwitch getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkSwitch.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkSwitch();
                }
            }
        }
        return INSTANCE;
    }

    public void setApplication(Application application) {
        SdkSwitch.application = application;
    }


    public void switchInit(final Activity activity, final GoatIDispatcherCallback<String> callback) {
        final TypeToken<Resp<JsonObject>> dispatcherToken = new TypeToken<Resp<JsonObject>>() {
        };
        GoatHttpApi.getSdkSwitch(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject result) {
                // A missing "type" member makes get return null, and this line then throws
                // NullPointerException inside the callback.
                String sdk = result.get("type").getAsString();
                // The choice is persisted before any initialization, so isUseEfunSDK already
                // reflects it while the plugins start.
                setSdkSwitch(activity, sdk);
                if ("efun".equals(sdk)) {
                    // 打开日志输出
                    EfunLogUtil.enableDebug(true);
                    EfunLogUtil.enableInfo(true);
                    // The Efun path skips the plugins' initApplication step and only runs their
                    // activity-level setup with the loaded events.
                    EfunSDK.getInstance().initial(activity);
                    SDKEventBody body = loadEvents(activity);
                    PluginAdjust.getInstance().initActivity(activity, body);
                    PluginFacebook.getInstance().initActivity(activity, body);
                    PluginFirebase.getInstance().initActivity(activity, body);
                } else {
                    // Any value other than "efun", including "goat", takes this path.
                    Device.setEfunDeviceId();
                    initPlugins(activity);
                }
                // The caller gets the chosen SDK name only after initialization on either path has
                // run.
                callback.onSuccess(message, sdk);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        }), dispatcherToken);
    }

    public void initPlugins(Activity activity) {
        // 在初始化阶段
        PluginAdjust.getInstance().initApplication(application);
        PluginFacebook.getInstance().initApplication(application);
        PluginFirebase.getInstance().initApplication(application);


        // Application-level setup for all three plugins runs before event loading and activity
        // setup.
        SDKEventBody body = loadEvents(activity);
        // 在生命周期中
        PluginAdjust.getInstance().initActivity(activity, body);
        PluginFacebook.getInstance().initActivity(activity, body);
        PluginFirebase.getInstance().initActivity(activity, body);
    }

    /**
     * Reads velsavik_events.json from assets. Returns null when the file is missing or empty or
     * parses to null, and the plugins then receive null.
     */
    private SDKEventBody loadEvents(Activity activity) {
        String eventsJsonStr = Assets.getContentFromFile(activity, "velsavik_events.json");
        SDKEventBody body = null;
        if (!TextUtils.isEmpty(eventsJsonStr)) {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
            body = gson.fromJson(eventsJsonStr, SDKEventBody.class);
            if (body != null) {
                SDKTrackManager.getInstance().setEventBody(body);
                // The track manager gets the body before loadLogs runs and before any plugin
                // receives it.
                SDKTrackManager.getInstance().loadLogs(activity);
            }
        }
        return body;
    }

    public boolean isUseEfunSDK(Context context) {
        // Needs both the isWamGb metadata flag and a stored switch of "efun"; either one alone
        // returns false.
        return MetaData.getInstance(context).isWamGb() && getSdkSwitch(context).equals("efun");
    }

    private String getSdkSwitch(Context context) {
        if (TextUtils.isEmpty(sdkSwitch)) {
            sdkSwitch = Cache.getInstance().getFileCache(context).readString("SWITCH_SDK", "goat");
        }
        return sdkSwitch;
    }

    public void setSdkSwitch(Context context, String sdkSwitch) {
        this.sdkSwitch = sdkSwitch;
        // Writes the same value to the file cache under SWITCH_SDK, where getSdkSwitch falls back
        // to it.
        Cache.getInstance().getFileCache(context).writeString("SWITCH_SDK", sdkSwitch);
    }

}
