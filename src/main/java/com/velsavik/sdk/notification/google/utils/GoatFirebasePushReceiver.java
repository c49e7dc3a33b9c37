/*
 * Handles a push-received broadcast: it reads the body, title and data map from intent extras and
 * lets an app-supplied MessageDispatcher claim the message first. Unclaimed messages are either
 * posted through NotificationUtil or passed to the dispatcher's onNotShowMessage.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.log.SdkLogger;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebasePushReceiver {

    private static final String TAG = "GoatFirebasePushReceiver";

    public static void onReceive(Context context, Intent intent) {
        SdkLogger.debug(TAG, "onMessageReceived");
        // 收到谷歌 Firebase Push Service 处理 message
        String messagebody = intent.getStringExtra("goat_firebase_message_body");
        String messageTitle = intent.getStringExtra("goat_firebase_message_title");
        // The cast assumes the data extra was stored as a HashMap; any other serializable type
        // there would throw ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, String> messageData = (HashMap<String, String>) intent.getSerializableExtra("goat_firebase_message_data");

        SdkLogger.verbose(TAG, "Notification Message Body: " + messagebody);
        SdkLogger.verbose(TAG, "Notification Message data: " + messageData);
        SdkLogger.verbose(TAG, "Notification Message title: " + messageTitle);
        // The helper may return null, in which case nothing can intercept and the message falls
        // through to display.
        MessageDispatcher messageDispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        boolean _interceptMsg = false;
        if (messageDispatcher != null) {
            _interceptMsg = messageDispatcher.onMessage(context, messagebody, messageData);
        }
        // A true return from onMessage means the dispatcher consumed the message, so nothing is
        // shown.
        if (_interceptMsg) {
            return;
        }
        // A non-empty "goat_not_show_message" in the data sends the message to onNotShowMessage.
        // Otherwise it is shown under its title, or the app label as fallback.
        if (messageData == null || TextUtils.isEmpty(messageData.get("goat_not_show_message"))) {
            // A missing or empty title is replaced by the app's label, so the posted notification
            // always has a title.
            if (!TextUtils.isEmpty(messageTitle)) {
                SdkLogger.debug(TAG, "推送标题 : " + messageTitle);
            } else {
                SdkLogger.debug(TAG, "推送标题为空,使用应用名作为标题 : " + context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
                messageTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            }
            NotificationUtil.pushNotification(context, messageTitle, messagebody);
        } else {
            // With no dispatcher, a message marked not to show is dropped without any notice.
            if (messageDispatcher != null) {
                messageDispatcher.onNotShowMessage(context, messagebody, messageData);
            }
        }

    }
}
