/*
 * Sends preset SDK events to the interface log only. Every trackOnlyLog overload wraps its input
 * in a HashMap and passes it to the HashMap overload. That overload fills in the logged-in role's
 * server and role fields the caller left out, adds one track_event_ flag per container, and hands
 * the map to LogManager.sdkLog. The flags come from the static SDKEventBody set through
 * setEventBody; until it is set, no flags are added.
 */
package com.dalrevex.sdk.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;

import java.util.HashMap;

/**
 * 预设事件日志：只用于打接口日志
 */
public class SDKLogManager {


    /**
     * Static, so the value given to setEventBody applies to every call; while null, containerKey
     * writes no track_event_ keys.
     */
    private static SDKEventBody eventBody;

    private static volatile SDKLogManager INSTANCE;

    private SDKLogManager() {

    }

    /**
     * Double-checked locking; INSTANCE is volatile, so a thread that skips the lock never sees a
     * half-built object.
     */
    public static SDKLogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKLogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKLogManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setEventBody(SDKEventBody bodyParams) {
        eventBody = bodyParams;
    }

    public void trackOnlyLog(Context context, String eventName) {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        trackOnlyLog(context, eventName, objectHashMap);
    }


    public void trackOnlyLog(Context context, String eventName, String key, Object value) {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put(key, value);
        trackOnlyLog(context, eventName, objectHashMap);
    }


    public void trackOnlyLog(Context context, String eventName, UnionEventParams eventParams) {
        // Copies the converted fields into a new mutable HashMap, so the role and flag puts below
        // go into that copy.
        HashMap<String, Object> objectHashMap = new HashMap<>(GsonUtils.class2Map(eventParams));
        trackOnlyLog(context, eventName, objectHashMap);
    }


    public void trackOnlyLog(Context context, String eventName, HashMap<String, Object> eventParams) {
        // A null or empty event name drops the event without logging anything.
        if (TextUtils.isEmpty(eventName)) return;
        // A null context falls back to the app context from AppLifecycleMonitor; if that is also
        // null, the event is dropped.
        if (context == null) {
            if (AppLifecycleMonitor.getInstance().getAppContext() == null) {
                return;
            }
            context = AppLifecycleMonitor.getInstance().getAppContext();
        }

        // A non-null map is changed in place, so the caller's own map gains the role fields and
        // flags.
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }


        // Each role field is added only when its key is absent, so caller values win, including a
        // key the caller mapped to null. Empty role strings are skipped, but roleLevel is put
        // whenever its key is absent.
        if (AuthManager.currentLoginRole() != null) {
            String roleServerId = AuthManager.currentLoginRole()
                    .getServerId();
            if (!eventParams.containsKey("serverId")) {
                if (!TextUtils.isEmpty(roleServerId)) {
                    eventParams.put("serverId", roleServerId);
                }
            }

            String roleServerName = AuthManager.currentLoginRole().getServerName();
            if (!eventParams.containsKey("serverName")) {
                if (!TextUtils.isEmpty(roleServerName)) {
                    eventParams.put("serverName", roleServerName);
                }
            }

            String roleId = AuthManager.currentLoginRole().getRoleId();
            if (!eventParams.containsKey("roleId")) {
                if (!TextUtils.isEmpty(roleId)) {
                    eventParams.put("roleId", roleId);
                }
            }

            String roleName = AuthManager.currentLoginRole().getRoleName();
            if (!eventParams.containsKey("roleName")) {
                if (!TextUtils.isEmpty(roleName)) {
                    eventParams.put("roleName", roleName);
                }
            }

            if (!eventParams.containsKey("roleLevel")) {
                eventParams.put("roleLevel", AuthManager.currentLoginRole().getRoleLevel());
            }
        }

        Log.i("UnionSDK", "Upload event : " + eventName);
        //设置配置
        containerKey(eventParams, "adjust", eventName);
        containerKey(eventParams, "facebook", eventName);
        containerKey(eventParams, "firebase", eventName);
        containerKey(eventParams, "appsflyer", eventName);
        // The application context is passed, not the one given, so no Activity reaches the logger.
        LogManager.getInstance().sdkLog(context.getApplicationContext(), eventName, eventParams);
    }


    //判断这个事件是否需要生存到对应容器操作
    private void containerKey(HashMap<String, Object> properties,
                              String container, String event) {

        // With no event body yet, the event is logged without any track_event_ flags.
        if (eventBody == null) {
            return;
        }
        // No default branch, so a container name outside these four writes nothing.
        switch (container) {
            case "adjust":
                properties.put("track_event_" + container,
                        (eventBody.adjust != null && eventBody.adjust.containsKey(event)) ? "1" : "0");
                break;
            case "facebook":
                properties.put("track_event_" + container,
                        (eventBody.facebook != null && eventBody.facebook.containsKey(event)) ? "1" : "0");
                // For facebook, firebase and appsflyer, "revenue" is forced to "1" even when that
                // container's map is null; adjust gets no such override. For example, revenue with
                // eventBody.facebook null gives track_event_facebook "1".
                if (event.equals("revenue")) {
                    properties.put("track_event_" + container, "1");
                }
                break;
            case "firebase":
                if (eventBody.firebase != null && eventBody.firebase.containsKey(event)) {
                    properties.put("track_event_" + container, "1");
                } else {
                    properties.put("track_event_" + container, "0");
                }
                //revenue 事件总是标记为上报
                if (event.equals("revenue")) {
                    properties.put("track_event_" + container, "1");
                }
                break;

            case "appsflyer":
                if (eventBody.appsflyer != null && eventBody.appsflyer.containsKey(event)) {
                    properties.put("track_event_" + container, "1");
                } else {
                    properties.put("track_event_" + container, "0");
                }

                if (event.equals("revenue")) {
                    properties.put("track_event_" + container, "1");
                }
        }
    }
}
