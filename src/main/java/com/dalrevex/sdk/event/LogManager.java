/*
 * Sends the SDK's own logs to the log server through UnionHttpApi.log. These are a one-time
 * install record guarded by a file-cache flag, an install update sent on every call, named events
 * carrying the signed-in user id, and a heartbeat once a minute. The heartbeat is a main-thread
 * Runnable posted by onResume and removed by onStop. The heartbeat field is both the running task
 * and the guard against starting a second one. stopHeartbeat sets a flag, which nothing in this
 * class clears, that keeps onResume from starting it again.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The SDK's own log server: the install (once per install, again when consent changes it), events, and a
 * heartbeat every minute while the game is in front (until stopHeartbeat, e.g. after a sign-in elsewhere).
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();
    /**
     * File-cache flag holding 1 once the server has accepted the install record, so later calls
     * skip the upload.
     */
    private static final String KEY_INSTALL_UPLOADED = "install_log_uploaded";
    private static final long HEARTBEAT_INTERVAL = 60_000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnionRole role;
    private boolean heartbeatStopped;
    private Runnable heartbeat;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void setRole(UnionRole role) {
        this.role = role;
    }

    public void uploadInstalls(Activity activity, InstallLog installLog) {
        final Context context = activity.getApplicationContext();
        // The flag is written only from onSuccess, so an upload that fails or errors is tried
        // again on the next call.
        if (Cache.getInstance().getFileCache(context).readInt(KEY_INSTALL_UPLOADED) == 1) {
            return;
        }
        UnionHttpApi.log(context, "/v1/install", installLog, new LogCallback("install") {
            @Override
            public void onSuccess(String msg, None data) {
                Cache.getInstance().getFileCache(context).writeInt(KEY_INSTALL_UPLOADED, 1);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    /**
     * Unlike uploadInstalls, this sends on every call and neither reads nor writes the install
     * flag.
     */
    public void updateUploadInstalls(Application application, InstallLog installLog) {
        UnionHttpApi.log(application, "/v1/installUpdate", installLog, new LogCallback("installUpdate"), new TypeToken<Resp<None>>() {
        });
    }

    public void sdkLog(Context context, String eventName, HashMap<String, Object> params) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("event", eventName);
        body.put("params", params);
        body.put("time", System.currentTimeMillis());
        // userId is left out of the body entirely when nobody is signed in.
        UnionUser user = AuthManager.currentLoginUser(context);
        if (user != null) {
            body.put("userId", user.getUserId());
        }
        UnionHttpApi.log(context, "/v1/event", body, new LogCallback(eventName), new TypeToken<Resp<None>>() {
        });
    }

    public void onResume(final Activity activity) {
        // Returns early if a loop is already posted or the heartbeat was stopped, so repeated
        // resumes never start a second loop.
        if (heartbeatStopped || heartbeat != null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        heartbeat = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> body = new HashMap<>();
                body.put("time", System.currentTimeMillis());
                UnionUser user = AuthManager.currentLoginUser(context);
                // Unlike sdkLog, the heartbeat always carries userId, as an empty string when
                // signed out; the server and role ids are added only after setRole.
                body.put("userId", user == null ? "" : user.getUserId());
                if (role != null) {
                    body.put("serverId", role.getServerId());
                    body.put("roleId", role.getRoleId());
                }
                UnionHttpApi.log(context, "/v1/heartbeat", body, new LogCallback("heartbeat"), new TypeToken<Resp<None>>() {
                });
                // Each run reschedules itself, so the first beat goes out at once and the next
                // every 60 s until onStop removes this Runnable.
                handler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        };
        handler.post(heartbeat);
    }

    public void onStop(Activity activity) {
        if (heartbeat != null) {
            // Removing the callbacks cancels the pending next beat. Clearing the field lets a
            // later onResume start a fresh loop.
            handler.removeCallbacks(heartbeat);
            heartbeat = null;
        }
    }

    public void stopHeartbeat() {
        heartbeatStopped = true;
        // onStop never reads its activity argument, so null is passed.
        onStop(null);
    }

    /** Logs what became of a log upload. */
    public static class LogCallback implements DispatcherCallback<None> {
        private final String name;

        public LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String msg, None data) {
        }

        @Override
        public void onFailure(int code, String msg) {
            // Failures are only logged, tagged with the upload's name; nothing is retried.
            Logger.print("LogManager - " + name, code, msg);
        }

        @Override
        public void onError(Exception e) {
            Logger.print("LogManager - " + name, e);
        }
    }
}
