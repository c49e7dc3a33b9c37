/*
 * Stand-in for Play Games Services v2 (see PlayGamesSdk): signs the device's player in once
 * PlayGamesSdk.initialize ran, and hands out a server auth code naming that player.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.context != null));
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.context != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGamesSdk.context == null || TextUtils.isEmpty(serverClientId)) {
            return Tasks.forException(new IllegalStateException("Play Games: not signed in or no client id"));
        }
        SharedPreferences prefs = activity.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE);
        String player = prefs.getString("player", "");
        if (player.isEmpty()) {
            player = UUID.randomUUID().toString();
            prefs.edit().putString("player", player).apply();
        }
        return Tasks.forResult("pgs-" + player);
    }
}
