package com.velsavik.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadLogs;

import java.util.HashMap;

/**
 * The SDK's server logs: events (sdkLog), the install log (once per install) and heartbeat logs
 * with the time the game has been in the foreground since it was last resumed.
 */
public class LogManager {
    private static final String INSTALL_UPLOADED = "goat_install_log";
    private static volatile LogManager INSTANCE;
    private final LogUtils utils = new LogUtils();
    private long resumedAt;

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogManager();
                }
            }
        }
        return INSTANCE;
    }

    public void onResume(Activity activity) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onStop(Activity activity) {
        if (resumedAt > 0) {
            uploadHeartbeat(activity.getApplicationContext(), "background");
            resumedAt = 0;
        }
    }

    public void loginStartUploadHbLogs(Activity activity) {
        uploadHeartbeat(activity.getApplicationContext(), "heartbeat");
    }

    private void uploadHeartbeat(Context context, String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("online_time", resumedAt > 0 ? SystemClock.elapsedRealtime() - resumedAt : 0);
        String logs = utils.generateLogEntityList(type, new LogValue(context), params);
        GoatHttpApi.uploadHeartbeatLogs(context, new UploadLogs(logs), new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String message, None result) {
                Logger.print("LogManager", "heartbeat uploaded");
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    public void uploadInstalls(Activity activity, InstallLog installLog) {
        final Context context = activity.getApplicationContext();
        if (Cache.getInstance().getFileCache(context).readBoolean(INSTALL_UPLOADED, false)) {
            return;
        }
        String logs = utils.generateLogEntityList("install", installLog, null);
        GoatHttpApi.uploadLogs(context, new UploadLogs(logs), new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String message, None result) {
                Cache.getInstance().getFileCache(context).writeBoolean(INSTALL_UPLOADED, true);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    public void sdkLog(Context context, String eventName, HashMap<String, Object> params) {
        String logs = utils.generateLogEntityList(eventName, new LogValue(context), params);
        GoatHttpApi.uploadLogs(context, new UploadLogs(logs), new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String message, None result) {
                Logger.print("LogManager", "log uploaded", eventName);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }
}
