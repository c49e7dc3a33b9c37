/*
 * Fans SDK calls out to the plugin singletons and loads event configuration from app assets.
 * initPlugin runs initApplication on all five plugins. getEventJson then parses the two event
 * assets, registers them with SDKTrackManager and passes the plain event body to every plugin but
 * PluginPlayGames through initActivity. The other methods forward a single call to the subset of
 * plugins that handle it. attributionReward combines the attribution data of PluginAdjust and
 * PluginAppsFlyer into one server request and keeps a file-cache flag per role id, so a role that
 * was already rewarded is not sent again.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Assets;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.AttributeBody;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile PluginManager INSTANCE;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginManager();
                }
            }
        }
        return INSTANCE;
    }

    public void initPlugin(Activity activity) {
        // All five plugins get the Application of this activity, in a fixed order: PluginAdjust
        // first and PluginAppsFlyer last.
        PluginAdjust.getInstance().initApplication(activity.getApplication());
        PluginFacebook.getInstance().initApplication(activity.getApplication());
        PluginFirebase.getInstance().initApplication(activity.getApplication());
        PluginPlayGames.getInstance().initApplication(activity.getApplication());
        PluginAppsFlyer.getInstance().initApplication(activity.getApplication());
        // Event loading runs only after every initApplication call above has returned.
        getEventJson(activity);
    }

    public void getEventJson(Activity activity) {
        SDKEventBody eventBody = loadEvents(activity);
        // The returned special-event map is ignored; its only effect here is the SDKTrackManager
        // registration inside loadSpecialEvents.
        loadSpecialEvents(activity);

        // PluginPlayGames gets no initActivity; the same body, possibly null, goes to the other
        // four plugins.
        PluginAdjust.getInstance().initActivity(activity, eventBody);
        PluginFacebook.getInstance().initActivity(activity, eventBody);
        PluginFirebase.getInstance().initActivity(activity, eventBody);
        PluginAppsFlyer.getInstance().initActivity(activity, eventBody);
    }

    public void preLoad(Application application) {
        PluginAdjust.getInstance().preLoad(application);
        PluginFirebase.getInstance().preLoad(application);
        PluginFacebook.getInstance().preLoad(application);
        // PluginAppsFlyer gets no preLoad call; instead its UID, read with the application, is
        // stored on Device.
        Device.setAppsFlyerUid(PluginAppsFlyer.getInstance().getAppsFlyerUID(application));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only PluginAdjust, PluginFirebase and PluginFacebook receive activity results.
        PluginAdjust.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFirebase.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFacebook.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    public void relationThirdId(@NonNull Context context, @NonNull String url, @NonNull String userId) {
        PluginAdjust.getInstance().relationThirdId(context, url, userId);
        PluginFirebase.getInstance().relationThirdId(context, url, userId);
    }

    public void uploadFirebaseToken(Context context, String userId, GoatIDispatcher<None> dispatcher) {
        PluginFirebase.getInstance().uploadToken(context, userId, dispatcher);
    }

    public void share(Activity activity, String shareTarget, SharePicture picture, GoatIDispatcher<None> dispatcher) {
        // Only the "facebook" target is handled; any other target returns without calling the
        // dispatcher.
        if (shareTarget.equals("facebook")) {
            PluginFacebook.getInstance().share(activity, picture, dispatcher);
        }
    }

    public SDKEventBody loadEvents(Activity activity) {
        // Returns null if the asset is empty or Gson yields null. Only a non-null body is
        // registered with SDKTrackManager, so otherwise any earlier registration stays in place.
        String json = Assets.getContentFromFile(activity, "velsavik_events.json");
        SDKEventBody eventBody = null;
        if (!TextUtils.isEmpty(json)) {
            eventBody = new Gson().fromJson(json, SDKEventBody.class);
            if (eventBody != null) {
                SDKTrackManager.getInstance().setEventBody(eventBody);
            }
        }
        return eventBody;
    }

    public TreeMap<String, HashMap<String, SDKSpecialEvent>> loadSpecialEvents(Activity activity) {
        String json = Assets.getContentFromFile(activity, "velsavik_special_events.json");
        TreeMap<String, HashMap<String, SDKSpecialEvent>> body = null;
        if (!TextUtils.isEmpty(json)) {
            // Parsed first into a plain TreeMap in natural string order, and that map is what this
            // method returns.
            body = GsonUtils.parse(json, new TypeToken<TreeMap<String, HashMap<String, SDKSpecialEvent>>>() {
            }.getType());
            if (body != null) {
                // Numeric keys in descending order, other keys in reverse lexical order
                TreeMap<String, HashMap<String, SDKSpecialEvent>> treeMap = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        try {
                            // Example: the keys "5", "10" and "200" sort as 200, 10, 5 here.
                            // Natural order would give "10", "200", "5", and reverse lexical order
                            // "5", "200", "10". If either side is not an integer, both are
                            // compared as reversed strings, so "abc" comes before "5".
                            return Integer.parseInt(rhs) - Integer.parseInt(lhs);
                        } catch (Exception e) {
                            return rhs.compareTo(lhs);
                        }
                    }
                });
                // Keys that the comparator treats as equal collapse into one. For example, "05"
                // and "5" both parse to 5, so putAll keeps the first key, "05", with the later
                // value.
                treeMap.putAll(body);
                // SDKTrackManager gets the reordered copy while the caller gets the natural-order
                // map, so the two are ordered differently.
                SDKTrackManager.getInstance().setSpecialEventBody(treeMap);
            }
        }
        return body;
    }

    /**
     * 归因奖励
     */
    public void attributionReward(Activity activity, GoatRole goatRole, GoatIDispatcher<None> dispatcher) {
        String adjustData = PluginAdjust.getInstance().getAttributionString(activity);
        String appsFlyerData = PluginAppsFlyer.getInstance().getAttributionString(activity);
        // Reward requires the Adjust or AppsFlyer to have data
        if (TextUtils.isEmpty(adjustData) && TextUtils.isEmpty(appsFlyerData)) {
            // This early return, like the null-role and already-rewarded checks below, leaves the
            // dispatcher uncalled.
            return;
        }
        if (goatRole == null) {
            return;
        }
        // Each "role" can only reward it one time.
        if (Cache.getInstance().getFileCache(activity.getApplicationContext()).readBoolean("kol_role_" + goatRole.getGoatRoleId(), false)) {
            return;
        }
        AttributeBody body = new AttributeBody();
        List<JsonObject> datas = new ArrayList<>();
        // A source with no data or with unparsable JSON yields null and is left out, so the kols
        // list may hold zero, one or two entries.
        JsonObject adjust = generateData("adjust", adjustData);
        JsonObject appsFlyer = generateData("appsflyer", appsFlyerData);
        if (adjust != null) {
            datas.add(adjust);
        }
        if (appsFlyer != null) {
            datas.add(appsFlyer);
        }
        // kols is sent as a JSON array string, such as [{"tool":"adjust","network":...}] when only
        // the first source has data.
        body.setKols(GsonUtils.toJson(datas));
        body.setServerId(goatRole.getGoatServerId());
        body.setRoleId(goatRole.getGoatRoleId());
        body.setRoleName(goatRole.getGoatRoleName());
        body.setServerName(goatRole.getGoatServerName());
        GoatHttpApi.kolReward(activity, body, new GoatIDispatcherCallback<None>() {
            @Override
            public void onSuccess(String message, None result) {
                // Success marks the role as rewarded and clears both plugins' stored attribution
                // data before notifying the dispatcher, so a later call stops at the first or
                // third check.
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeBoolean("kol_role_" + goatRole.getGoatRoleId(), true);
                PluginAdjust.getInstance().cleanAttributionData(activity.getApplicationContext());
                PluginAppsFlyer.getInstance().cleanAttributionData(activity.getApplicationContext());
                Logger.print("Attribution - onSuccess");
                GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "Success", null);
            }

            @Override
            public void onFailure(int code, @Nullable String message) {
                // ALREADY_REWARDED (10003)
                if (code == 10003) {
                    // An already-rewarded answer updates the cache and attribution data as success
                    // does, but is reported to the dispatcher as a failure with the server's code.
                    // Any other code leaves the flag unset and the dispatcher uncalled, so a later
                    // call tries again.
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeBoolean("kol_role_" + goatRole.getGoatRoleId(), true);
                    PluginAdjust.getInstance().cleanAttributionData(activity.getApplicationContext());
                    PluginAppsFlyer.getInstance().cleanAttributionData(activity.getApplicationContext());
                    Logger.print("Attribution - onSuccess");
                    GoatIDispatcherManager.getInstance().onFailure(dispatcher, code, message);
                }
            }

            @Override
            public void onError(@androidx.annotation.Nullable Exception e) {
                // Do nothing
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    private JsonObject generateData(String tool, String json) {
        // Empty data gives null, which drops this source from the request.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JsonObject value = new JsonObject();
        try {
            // Example: {"network":"n","adgroup":"g"} gives the tool name passed in, network "n",
            // ad_group "g", and empty strings for campaign, creative and extra; note that the
            // input key adgroup becomes ad_group. Invalid JSON returns null.
            JSONObject jsonObject = new JSONObject(json);
            value.addProperty("tool", tool);
            value.addProperty("network", jsonObject.optString("network", ""));
            value.addProperty("campaign", jsonObject.optString("campaign", ""));
            value.addProperty("ad_group", jsonObject.optString("adgroup", ""));
            value.addProperty("creative", jsonObject.optString("creative", ""));
            value.addProperty("extra", jsonObject.optString("extra", ""));
        } catch (JSONException e) {
            return null;
        }
        return value;
    }

}
