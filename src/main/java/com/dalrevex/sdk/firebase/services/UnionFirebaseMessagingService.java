/*
 * Receives push messages and turns those that carry a notification payload into a system
 * notification; data-only messages are only logged. A notification is posted only while an
 * activity is current and a launcher icon resource can be found. Tapping it relaunches that
 * activity's class, with the message data and metadata as extras. The channel id comes from the
 * UNION_APP_ID metadata value, and the channel is created on Android O and later. onNewToken logs
 * each refreshed token and passes it to sendRegistrationToServer.
 */
package com.dalrevex.sdk.firebase.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;

import java.util.Map;

public class UnionFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 消息收到，发送通知栏通知,在AndroidManifest.xml注册
        Logger.print("UnionFirebaseMessagingService - onMessageReceived", "Message from notification From: ", remoteMessage.getFrom());
        // Messages without a notification part never reach sendNotification.
        if (remoteMessage.getNotification() != null) {
            Logger.print("UnionFirebaseMessagingService - onMessageReceived", "Message from notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.print("UnionFirebaseMessagingService - onNewToken", "Refreshed token: ", token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        //  发送token，如果需要
    }

    private void sendNotification(RemoteMessage remoteMessage, String title, String messageBody) {
        Logger.print("UnionFirebaseMessagingService", "Message from notification sendNotification", remoteMessage.getData(), remoteMessage.getRawData());
        // The tap intent targets the current activity's class, so with no current activity nothing
        // is posted.
        if (LifecycleCallback.CREATE.getCurrentActivity() != null) {
            for (Map.Entry<String, String> stringEntry : remoteMessage.getData().entrySet()) {
                Logger.print("UnionFirebaseMessagingService", "Message from notification stringEntry", stringEntry.getKey(), stringEntry.getValue());
            }
            Intent intent = getIntent(remoteMessage);
            // A request code based on the current time keeps PendingIntents from separate messages
            // apart. Extras alone don't make two PendingIntents different, so an older one with
            // stale extras could otherwise be reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
            // Lookup order is drawable ic_launcher, then mipmap ic_launcher, then drawable
            // ic_default_launcher, with 0 treated as not found.
            int smallIcon = Resource.getDrawable(getApplicationContext(), "ic_launcher");//自己应用Application获取
            if (smallIcon == 0) {
                smallIcon = Resource.getMipmap(getApplicationContext(), "ic_launcher");
                if (smallIcon == 0) {
                    smallIcon = Resource.getDrawable(getApplicationContext(), "ic_default_launcher");
                }
            }
            // A notification needs a valid small icon, so the message is dropped quietly when all
            // three lookups return 0.
            if(smallIcon==0){
                return;
            }
            // The same id is used for the builder and for the channel created below, so the two
            // always match.
            String channelId = MetaData.getInstance(getApplicationContext()).getValue("UNION_APP_ID");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(smallIcon)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                                                                  "Notification",
                                                                  NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists does not duplicate it, so calling
                // this on every message is harmless.
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id 0 means each new notification replaces the previous one instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    private Intent getIntent(RemoteMessage remoteMessage) {
        // CLEAR_TOP brings an existing instance of that activity to the front and finishes any
        // activities above it.
        Intent intent = new Intent(this, LifecycleCallback.CREATE.getCurrentActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The custom action lets the receiving activity tell a notification tap apart from a
        // normal launch.
        intent.setAction("HandleFirebaseMessagingService");
        for (Map.Entry<String, String> stringEntry : remoteMessage.getData().entrySet()) {
            intent.putExtra(stringEntry.getKey(), stringEntry.getValue());
        }
        // These puts come after the data entries, so a data key named from, google.message_id or
        // collapse_key is overwritten by the message's own value.
        intent.putExtra("from", remoteMessage.getFrom());
        intent.putExtra("google.message_id", remoteMessage.getMessageId());
        intent.putExtra("collapse_key", remoteMessage.getCollapseKey());
        return intent;
    }
}
