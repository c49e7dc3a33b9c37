/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2), which no
 * registry here serves. The Play Games sign-in service is not rebuilt: the device's player is signed in
 * automatically (as v2 does at launch), with a player id kept per install; the server auth code it hands
 * out names that player. Only the members the project's code calls.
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
