package com.velsavik.sdk.notification.google;

import android.content.Context;

import java.util.Map;

/**
 * A game's handler of push messages: true from onMessage or onClickNotification means the game
 * handled it and the SDK does nothing more.
 */
public interface MessageDispatcher {
    boolean onMessage(Context context, String body, Map<String, String> data);

    void onNotShowMessage(Context context, String body, Map<String, String> data);

    boolean onClickNotification(Context context, String content, Map<String, String> data);
}
