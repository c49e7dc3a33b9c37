package com.velsavik.sdk.efun;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id of the Efun SDK's game (WAM GB, game 10002): kept in the Efun SDK's preferences
 * (Efun.db), made once per install.
 */
public class EfunUid {
    private static final String KEY = "efun_uuid";

    public static synchronized String getEfunUUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
