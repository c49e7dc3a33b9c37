/*
 * Receives the SDK's own broadcasts and routes them by action alone: a dismissed notification
 * clears the saved message list, a tapped one runs the click handling and then clears the list,
 * and a push-received broadcast goes to GoatFirebasePushReceiver. The integer extras that
 * NotificationUtil adds under GOAT_PUSH_RECEIVER_KEY are not read here. Other actions and a null
 * intent are ignored.
 */
package com.velsavik.sdk.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.log.SdkLogger;
import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.utils.GoatFirebasePushReceiver;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;

public class GoatPushReceiver extends BroadcastReceiver {

    private static final String TAG = "GoatPushReceiver";

    public static final String FLAG_GOAT_PUSH_RECEIVED_ACTION = "com.goat.firebase.push.received";
    public static final String FLAG_GOAT_DELETE_NOTIFICATION_ACTION = "com.goat.delete.notification.action";
    public static final String FLAG_GOAT_CLICK_NOTIFICATION_ACTION = "com.goat.click.notification.action";

    public static final String GOAT_PUSH_RECEIVER_KEY = "GoatPushReceiverKey";
    public static final int DELETE_INTENT_NOTIFICATION = 5;
    public static final int CLICK_INTENT_NOTIFICATION = 6;

    /**
     * Extra set to true on the launch intent when a tap opens the app, so the launched activity
     * can tell it came from a notification.
     */
    public static final String PUSH_NOTIFICATION_START = "PUSH_NOTIFICATION_START";

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.debug(TAG, "4.1.4,将推送重要等级由IMPORTANCE_HIGH降为IMPORTANCE_DEFAULT");
        if (null != intent) {
            String action = intent.getAction();
            Log.d(TAG, "action:" + action);
            if (FLAG_GOAT_DELETE_NOTIFICATION_ACTION.equals(action)) {
                NotificationUtil.clearNotificationMessages();
            } else if (FLAG_GOAT_CLICK_NOTIFICATION_ACTION.equals(action)) {
                // Click handling runs before the clear because it reads the last saved message.
                processClickNotificationIntent(context);
                NotificationUtil.clearNotificationMessages();
            } else if (FLAG_GOAT_PUSH_RECEIVED_ACTION.equals(action)) {
                GoatFirebasePushReceiver.onReceive(context, intent);
            }
        }
    }

    /**
     * With no dispatcher, a tap opens the app's launcher activity; NEW_TASK is needed from a
     * receiver context, and SINGLE_TOP reuses the activity if it is already on top. Nothing
     * happens when the package has no launch intent.
     */
    private void processClickNotificationIntent(Context c) {
        MessageDispatcher messageDispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(c);
        if (messageDispatcher == null) {
            String packageName = c.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(PUSH_NOTIFICATION_START, true);
                    c.startActivity(intent);
                }
            }
        } else {
            // The most recent message stands for the tap, since the single notification summarises
            // all of them.
            int index = NotificationUtil.getNotificationMessages().size() - 1;
            // the message list may be empty, e.g. after it was cleared
            NotificationMessage notificationMessage = index >= 0 ? NotificationUtil.getNotificationMessages().get(index) : null;
            // The dispatcher gets first say through onClickNotification; if it returns false, or
            // there is no message, a non-empty click URL on the message is opened in a browser.
            // Either way onReceive clears the list right after this returns.
            if (!(notificationMessage != null && NotificationUtil.getNotificationMessages() != null
                    && GoatMessageDispatcherHelper.instanceMessageDispatcher(c).onClickNotification(c, notificationMessage.getContent(), notificationMessage.getData()))) {
                if (notificationMessage != null && !TextUtils.isEmpty(notificationMessage.getClickOpenUrl())) {
                    NotificationUtil.openBrowser(c, notificationMessage.getClickOpenUrl());
                    NotificationUtil.clearNotificationMessages();
                }
            } else {
                NotificationUtil.clearNotificationMessages();
            }
        }
    }

}
