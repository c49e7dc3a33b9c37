package com.velsavik.sdk.google;

import com.velsavik.sdk.log.SdkLogger;
import com.velsavik.sdk.message.GoatMessageParse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() is null-checked so the log line cannot throw on a message without a data map.
        SdkLogger.info("GoatFireBaseMessagingService onMessageReceived  " + (remoteMessage.getData() == null ? "" : remoteMessage.getData().toString()));
        GoatMessageParse parser = new GoatMessageParse();
        Map<String, Object> map = parser.readRemoteMessage(remoteMessage);
        if (map.containsKey("title")) {
            String title = map.get("title").toString();
        }
        if (map.containsKey("body")) {
            String body = map.get("body").toString();
        }
        if (map.containsKey("data")) {
            HashMap<String, Object> data = (HashMap) map.get("data");
        }
        // shown (or handed to the game) through the SDK's push receiver
        parser.consumerData(this, true, (String) map.get("title"), (String) map.get("body"), (HashMap<String, String>) map.get("data"));
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        SdkLogger.debug("FireBaseMessagingService Refreshed token: " + token);
        // The user id is passed as null, so only the refreshed token is reported each time
        // it rotates.
        FirebaseTokenUpload.uploadInstanceId(null);  // 当 token 发生变化是 update token
    }
}
