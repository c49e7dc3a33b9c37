package com.dalrevex.sdk.base.storage;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.dalrevex.sdk.view.dialog.ConsentModeSimpleDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The EU start-up path (UNION_EU_TYPE 1): the player's consent decides the ad and analytics storage. The
 * consent texts come from the server; a player who has chosen before is asked again only when the server
 * says its page changed. Once the choice is known it is kept and sent to the server, the install log is
 * updated and the advertising plugins start, which answer the init dispatcher.
 */
public class EUStorage {
    private static final String KEY_CONSENT = "eu_consent_setting_list";
    /** An item's value when the player granted it (1: refused). */
    private static final int GRANTED = 2;

    public static void init(final Application application, final Activity activity, final DispatcherCallback<JsonObject> dispatcher) {
        CommonStorage.inEu = 1;
        UnionHttpApi.getConsentData(activity, new DispatcherCallback<UnionConsentData>() {
            @Override
            public void onSuccess(String msg, UnionConsentData data) {
                String saved = Cache.getInstance().getFileCache(activity).readString(KEY_CONSENT);
                if (!TextUtils.isEmpty(saved) && !data.isUpdatePage()) {
                    start(application, activity, saved, dispatcher);
                    return;
                }
                Consumer<ConsentModeRequest> action = request -> {
                    Cache.getInstance().getFileCache(activity).writeString(KEY_CONSENT, request.settingList);
                    UnionHttpApi.postConsentMode(activity, request, new LogManager.LogCallback("consent"), new TypeToken<Resp<None>>() {
                    });
                    start(application, activity, request.settingList, dispatcher);
                };
                if (data.popData != null) {
                    new ConsentModeSimpleDialog(activity, data, action).show();
                } else {
                    new ConsentModeDialog(activity, data, action).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatcher.onFailure(code, msg);
            }

            @Override
            public void onError(Exception e) {
                dispatcher.onError(e);
            }
        }, new TypeToken<Resp<UnionConsentData>>() {
        });
    }

    /** Grants the storage the setting list grants, then starts what waits for consent. */
    private static void start(Application application, Activity activity, String settingList, DispatcherCallback<JsonObject> dispatcher) {
        List<ConsentModeItemRequest> items = GsonUtils.parse(settingList, new TypeToken<List<ConsentModeItemRequest>>() {
        }.getType());
        boolean ad = false;
        boolean analytics = false;
        for (ConsentModeItemRequest item : items) {
            ad |= "ad_storage".equals(item.type) && item.status == GRANTED;
            analytics |= "analytics_storage".equals(item.type) && item.status == GRANTED;
        }
        Logger.print("EUStorage - start", ad, analytics);
        Device.setIsGrantedAdStorage(ad);
        Device.setIsGrantedAnalyticsStorage(analytics);
        LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
        PluginManager.getInstance().initPluginAdvertising(activity, dispatcher);
    }
}
