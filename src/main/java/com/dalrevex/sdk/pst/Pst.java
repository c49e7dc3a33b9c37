package com.dalrevex.sdk.pst;

import android.app.Activity;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.google.gson.JsonObject;

/**
 * The purchase that opened the payment-channel screen: the game's activity and the caller's
 * dispatcher, which PstActivity answers.
 */
public class Pst {
    private static Activity activity;
    private static Dispatcher<JsonObject> dispatcher;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Pst.activity = activity;
    }

    public static Dispatcher<JsonObject> getDispatcher() {
        return dispatcher;
    }

    public static void setDispatcher(Dispatcher<JsonObject> dispatcher) {
        Pst.dispatcher = dispatcher;
    }
}
