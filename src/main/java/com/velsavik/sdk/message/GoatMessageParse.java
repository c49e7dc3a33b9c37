/*
 * Converts a Firebase RemoteMessage into a plain map and decides how a push should surface.
 * readRemoteMessage collects the notification title and body, plus a copy of the data payload,
 * under fixed keys. A caller then passes those pieces to consumerData. consumerData uses
 * GoatDataParse to either broadcast a reminder or, when notices are not allowed, only handle the
 * data by its type.
 */
package com.velsavik.sdk.message;

import android.content.Context;

import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GoatMessageParse {
    /**
     * Keys of the map returned by readRemoteMessage. When a value is missing or empty, its key is
     * left out rather than mapped to null.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_DATA = "data";

    public Map<String, Object> readRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, Object> pushMessageMap = new HashMap<>();
        String body;
        // A data-only message has no notification part, so body and title become null and are left
        // out of the map.
        if (remoteMessage.getNotification() == null) {
            body = null;
        } else {
            body = remoteMessage.getNotification().getBody();
        }
        if (body != null && !"".equals(body)) {
            pushMessageMap.put(KEY_BODY, body);
        }
        String title;
        if (remoteMessage.getNotification() == null) {
            title = null;
        } else {
            title = remoteMessage.getNotification().getTitle();
        }
        if (title != null && !"".equals(title)) {
            pushMessageMap.put(KEY_TITLE, title);
        }
        Map<String, String> remoteData = remoteMessage.getData();
        HashMap<String, String> messageMap = null;
        // Copies the payload into a HashMap, matching the parameter type of consumerData. An empty
        // or null payload leaves KEY_DATA out of the result and logs a note instead.
        if (remoteData != null && remoteData.size() > 0) {
            messageMap = new HashMap<>();
            for (String key : remoteData.keySet()) {
                String value = remoteData.get(key);
                messageMap.put(key, value);
            }
            LogUtils.i("remoteMessage.getData()中的内容为 : " + remoteData.toString());
            pushMessageMap.put(KEY_DATA, messageMap);
        } else {
            LogUtils.i("remoteMessage.getData()为空");
        }
        LogUtils.i("Notification Message title: " + title);
        LogUtils.i("Notification Message Body: " + body);
        LogUtils.i("Notification Message data: " + messageMap);
        return pushMessageMap;
    }

    /**
     * With notices allowed, every message leads to a broadcast. Without valid data it falls back
     * to the notice style; otherwise the show entry picks none, dialog or notice. With notices
     * disallowed, only valid data is acted on. Example: allowShowNotice=false and a map lacking
     * FirebaseMsg does nothing.
     */
    public void consumerData(Context context, boolean allowShowNotice, String title, String body, HashMap<String, String> messageMap) {
        GoatDataParse dataParse = new GoatDataParse();
        boolean hasData = dataParse.validData(messageMap);
        if (allowShowNotice) {

            if (!hasData) {
                // 没有数据情况下，自动产生以提醒
                dataParse.sendRemindNotice(context, title, body, messageMap);
            } else {
                // 按照Data里面的属性发送
                String showType = dataParse.getRemindType(messageMap);

                // getRemindType only returns one of these three constants, so exactly one branch
                // runs.
                if (GoatDataParse.GOAT_REMIND_NONE.equals(showType)) {
                    dataParse.sendNoneNotice(context, title, body, messageMap);
                } else if (GoatDataParse.GOAT_REMIND_DIALOG.equals(showType)) {
                    dataParse.sendRemindDialog(context, title, body, messageMap);
                } else if (GoatDataParse.GOAT_REMIND_NOTICE.equals(showType)) {
                    dataParse.sendRemindNotice(context, title, body, messageMap);
                }
            }

        } else {
            if (hasData) {
                dataParse.showMessageByType(context, messageMap);
            }
        }

    }
}
