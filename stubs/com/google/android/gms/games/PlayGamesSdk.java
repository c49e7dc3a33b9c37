/*
 * Stand-in for Play Games Services v2 (see PlayGames): the SDK's start-up call, which the app makes once.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static Context context;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        PlayGamesSdk.context = context.getApplicationContext();
    }
}
