/*
 * Decides from the application's manifest meta-data whether the newer tracking is on. On init it
 * fetches the per-platform event mapping from the server and hands it to SDKLogManager. A failure
 * or error is only logged.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

/**
 * The newer event tracking (manifest meta-data UNION_NEW_TRACK_EVENT = "1"): loads from the server which
 * platform tracks which event, for the SDK's event log.
 */
public class SDKEventManager {
    private static final SDKEventManager INSTANCE = new SDKEventManager();

    public static SDKEventManager getInstance() {
        return INSTANCE;
    }

    public boolean newTrackEventEnable() {
        // Returns false when LifecycleCallback has no application context yet, so a call made
        // before then reports the tracking as off.
        android.content.Context context = LifecycleCallback.CREATE.getApplicationContext();
        // Only the exact string "1" turns it on; "true", "0" or a missing key all give false.
        return context != null && "1".equals(MetaData.getInstance(context).getValue("UNION_NEW_TRACK_EVENT"));
    }

    public void init(Activity activity) {
        UnionHttpApi.getEventConfig(activity, new DispatcherCallback<SDKEventBody>() {
            @Override
            public void onSuccess(String msg, SDKEventBody data) {
                // setEventBody is called only when the server answers with code 0; a failed fetch
                // leaves it uncalled.
                SDKLogManager.getInstance().setEventBody(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.print("SDKEventManager - init", code, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("SDKEventManager - init", e);
            }
        }, new TypeToken<Resp<SDKEventBody>>() {
        });
    }
}
