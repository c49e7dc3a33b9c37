/*
 * Sends the SDK's logs to the server through GoatHttpApi: sdkLog for any event, uploadInstalls for
 * the install record, and a heartbeat that repeats every minute. The heartbeat runs on a
 * main-thread handler and depends on shared state: a context set at sign-in, heartbeatWanted, and
 * inFront, which onResume and onStop flip. loginStartUploadHbLogs must run first; after that,
 * onResume restarts the beat and onStop cancels it. Failed uploads are only printed through
 * Logger, and only the install is tried again, on a later call.
 */
package com.velsavik.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadLogs;

import java.util.HashMap;

/**
 * The SDK's server logs: each event (sdkLog), the install once (uploadInstalls) and, while a user is
 * signed in and the game is in front, a heartbeat every minute.
 */
public class LogManager {
    private static final String KEY_INSTALL = "goat_install_log";
    private static final long HEARTBEAT_INTERVAL = 60 * 1000L;
    private static final LogManager INSTANCE = new LogManager();

    private final LogUtils logUtils = new LogUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The application context, so the repeating runnable does not hold an activity.
     */
    private Context heartbeatContext;
    private boolean heartbeatWanted;
    private boolean inFront;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            Context context = heartbeatContext;
            // Each tick rechecks every condition, so a missing access token or a game in the
            // background ends the chain without an explicit cancel.
            if (context == null || !heartbeatWanted || !inFront || !AuthManager.accessTokenIsExist(context)) {
                return;
            }
            String report = logUtils.generateLogEntityList("heartbeat", new LogValue(context), null);
            GoatHttpApi.uploadHeartbeatLogs(context, new UploadLogs(report), new Result("heartbeat"), new TypeToken<Resp<String>>() {
            });
            // Reposts itself only after sending a beat, so at most one runnable is pending. For
            // example, after sign-in at t=0 while in front, beats go out at 0 s, 60 s and 120 s.
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    public static LogManager getInstance() {
        return INSTANCE;
    }

    /** Logs one event with its parameters to the server. */
    public void sdkLog(Context context, String event, HashMap<String, Object> params) {
        String report = logUtils.generateLogEntityList(event, new LogValue(context), params);
        GoatHttpApi.uploadLogs(context, new UploadLogs(report), new Result(event), new TypeToken<Resp<String>>() {
        });
    }

    /** Logs the install, once: until the server has taken it, each start tries again. */
    public void uploadInstalls(Activity activity, InstallLog installLog) {
        final Context context = activity.getApplicationContext();
        // The flag is set only in the success callback, so a failed or refused upload leaves it
        // false and the next call sends the install again.
        if (Cache.getInstance().getFileCache(context).readBoolean(KEY_INSTALL, false)) {
            return;
        }
        String report = logUtils.generateLogEntityList("install", installLog, null);
        GoatHttpApi.uploadLogs(context, new UploadLogs(report), new Result("install") {
            @Override
            public void onSuccess(String message, String data) {
                Cache.getInstance().getFileCache(context).writeBoolean(KEY_INSTALL, true);
            }
        }, new TypeToken<Resp<String>>() {
        });
    }

    /** Starts the heartbeat for the signed-in user. */
    public void loginStartUploadHbLogs(Activity activity) {
        heartbeatContext = activity.getApplicationContext();
        heartbeatWanted = true;
        // Marks the game as in front, since sign-in is taken to happen while it is shown.
        inFront = true;
        restartHeartbeat();
    }

    public void onResume(Activity activity) {
        inFront = true;
        if (heartbeatWanted) {
            restartHeartbeat();
        }
    }

    public void onStop(Activity activity) {
        inFront = false;
        // Cancels the pending beat; onResume posts a fresh one, which sends at once.
        handler.removeCallbacks(heartbeat);
    }

    private void restartHeartbeat() {
        // Removing first keeps a single chain; posting without this would add a second runnable
        // and double the beat rate.
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
    }

    /** Logs what became of an upload. */
    private static class Result implements GoatIDispatcherCallback<String> {
        /**
         * The event name, used as the tag in printed failures.
         */
        private final String type;

        Result(String type) {
            this.type = type;
        }

        /**
         * Success is ignored here; uploadInstalls overrides this to set its flag.
         */
        @Override
        public void onSuccess(String message, String data) {
        }

        @Override
        public void onFailure(int code, String message) {
            Logger.print("LogManager", type, code + " " + message);
        }

        @Override
        public void onError(Exception e) {
            Logger.print("LogManager", type, String.valueOf(e));
        }
    }
}
