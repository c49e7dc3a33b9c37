/*
 * Posts SDK push notifications and keeps a process-wide list of the messages shown since the user
 * last dismissed or tapped them. pushNotification resolves a small icon and a notify id from
 * manifest meta-data, appends the message to the list, then builds one notification whose style
 * depends on the list size. Every post reuses the same id, so each new message replaces the
 * previous notification with a summary of all saved messages. The delete and tap pending intents
 * broadcast back to GoatPushReceiver, which clears the list, so the next message starts a fresh
 * summary.
 */
package com.velsavik.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.log.SdkLogger;
import com.velsavik.sdk.notification.push.GoatPushReceiver;

import java.util.ArrayList;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";

    /**
     * Fallback notify id, used when the manifest meta-data gives none or gives 0.
     */
    public static final int DEFULT_NOTIFY_ID = 100;
    /**
     * Created lazily by getNotificationMessages; being static, it lasts for the process and is
     * shared by every caller, and only clearNotificationMessages empties it.
     */
    private static ArrayList<NotificationMessage> notificationMessages;

    /**
     * Creates the list on first use, so callers never get null from here.
     */
    public static ArrayList<NotificationMessage> getNotificationMessages() {
        if (notificationMessages == null) {
            notificationMessages = new ArrayList<NotificationMessage>();
        }
        return notificationMessages;
    }

    public static void clearNotificationMessages() {
        if (notificationMessages != null) {
            notificationMessages.clear();
        }
    }

    /**
     * Wraps a title and text in a new NotificationMessage; its other fields keep whatever the
     * NotificationMessage constructor gives them.
     */
    public static void saveNotificationMessage(String title, String content) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.setTitle(title);
        notificationMessage.setContent(content);
        saveNotificationMessage(notificationMessage);
    }

    public static void saveNotificationMessage(NotificationMessage notificationMessage) {
        getNotificationMessages().add(notificationMessage);
    }


    @SuppressWarnings("deprecation")
    public static void pushNotification(final Context context, final String title, final String content) {


        // Falls back to the app icon when meta-data names none; see getPushIconId.
        int smallIconId = NotificationUtil.getPushIconId(context) ;

        int notifyid = getNotifyId(context);
        pushNotification(context, notifyid, title, content, smallIconId);
    }

    @SuppressWarnings({"deprecation", "WrongConstant"})
    public static void pushNotification(final Context context, final int notifyid, final String title, final String content, int smallIconId) {


        // A notification cannot be posted without a small icon, so a 0 id returns before the
        // message is saved and the list stays unchanged.
        if (smallIconId == 0) {
            SdkLogger.error("推送icon找不到");
            return;
        }

        // Saved first, so the size checks below already count this message.
        saveNotificationMessage(title, content);
        SdkLogger.debug(TAG, "getNotificationMessages().size() : " + getNotificationMessages().size());
        NotificationManager goatNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);//得到一个builder对象
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(smallIconId);

        // With one message the expanded view shows its full text; with more, an inbox summary
        // lists each saved message's text. For example, a third push before any clear gives the
        // title "3 new messages:", three lines and a badge number of 3.
        if (getNotificationMessages().size() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.BigTextStyle style = new Notification.BigTextStyle();
                style.bigText(content);
                style.setBigContentTitle(title);
                builder.setStyle(style);
            }
        } else {
            if (getNotificationMessages().size() > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.InboxStyle style = new Notification.InboxStyle();
                style.setBigContentTitle(getNotificationMessages().size() + " new messages:");
                for (int i = 0; i < getNotificationMessages().size(); i++) {
                    style.addLine(getNotificationMessages().get(i).getContent());
                }
                builder.setStyle(style);
            }
        }
        
        builder.setAutoCancel(true);
        // Opaque green light, 300 ms on and 1000 ms off; on API 26 and up the channel's own light
        // settings apply instead.
        builder.setLights(0xFF00FF00, 300, 1000);  //android.graphics.Color.GREEN
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setNumber(getNotificationMessages().size());

        // Fires when the user dismisses the notification, and GoatPushReceiver then clears the
        // saved messages. Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, but
        // their different actions keep them as separate PendingIntents.
        Intent deleteIntent = new Intent(GoatPushReceiver.FLAG_GOAT_DELETE_NOTIFICATION_ACTION);
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.putExtra(GoatPushReceiver.GOAT_PUSH_RECEIVER_KEY, GoatPushReceiver.DELETE_INTENT_NOTIFICATION);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deletePendingIntent);

        // Fires on tap; GoatPushReceiver runs its click handling and then clears the list.
        Intent clickIntent = new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION);
        clickIntent.setPackage(context.getPackageName());
        clickIntent.putExtra(GoatPushReceiver.GOAT_PUSH_RECEIVER_KEY, GoatPushReceiver.CLICK_INTENT_NOTIFICATION);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(clickPendingIntent);

        // API 26 and up require a channel; creating one again with the same id does not reset the
        // user's settings for it, so it is simply repeated on every post.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "goat_notify_channel";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "new message", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            goatNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        // Posting under the fixed id replaces any notification this method has already shown.
        if (Build.VERSION.SDK_INT >= 16) {
            goatNotificationManager.notify(notifyid, builder.build());
        }

    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW; NEW_TASK is needed because the context
     * may not be an activity. An empty or null URL is ignored, and a failure to start, such as no
     * app matching the URI, is only printed.
     */
    public static void openBrowser(Context c, String openUrl) {
        if (!TextUtils.isEmpty(openUrl)) {
            try {
                Uri uri = Uri.parse(openUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*获取推送icon*/
    public static int getPushIconId(Context context) {
        // Reads the icon resource id from the Firebase default-notification-icon meta-data;
        // Bundle.getInt returns 0 when the key is absent, which leads to the app-icon fallback
        // below.
        int iconId = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                iconId = metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            } else {
                SdkLogger.debug(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A lookup exception also leaves 0 here; the app's own icon is used then, and
        // pushNotification still returns early if that is 0 too.
        if (iconId == 0) {
            iconId = context.getApplicationInfo().icon;
            SdkLogger.debug(TAG, "没有找到goat_pushnotification推送icon，使用应用icon : " + iconId);
        }
        return iconId;
    }

    /**
     * Same meta-data lookup as getPushIconId under its own key; absence, a 0 value or an error all
     * give DEFULT_NOTIFY_ID, so an app with no key gets 100.
     */
    public static int getNotifyId(Context context) {
        int notify_id = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                notify_id = metaData.getInt("com.goat.message.default_notify_id");
            } else {
                SdkLogger.debug(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notify_id == 0) {
            SdkLogger.debug(TAG, "没有在meta-data配置notify id，使用默认 : " + DEFULT_NOTIFY_ID);
            notify_id = DEFULT_NOTIFY_ID;
        }
        return notify_id;
    }
}
