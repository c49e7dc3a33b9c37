/*
 * Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2, which no registry here
 * serves): there is no Play Games app on the device. The player is not signed in until signIn, which signs in
 * this install's player (a player id made on first use and kept per install); each requestServerSideAccess then
 * hands out a new one-time code for that player, "player id:one-time part", which the stand-in server resolves to
 * the player. Only the members PluginPlayGames calls.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;
import java.util.UUID;

public class PlayGames {
    private static boolean signedIn;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static class GamesSignInClient {
        private final SharedPreferences preferences;

        GamesSignInClient(Activity activity) {
            preferences = activity.getApplicationContext().getSharedPreferences("playgames_standin", Context.MODE_PRIVATE);
        }

        public Task<AuthenticationResult> isAuthenticated() {
            return Tasks.forResult(new AuthenticationResult(signedIn));
        }

        public Task<AuthenticationResult> signIn() {
            signedIn = true;
            return isAuthenticated();
        }

        public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
            if (!signedIn) {
                return Tasks.forException(new IllegalStateException("the player is not signed in"));
            }
            long playerId = preferences.getLong("player_id", 0);
            if (playerId == 0) {
                playerId = 1 + new Random().nextInt(Integer.MAX_VALUE);
                preferences.edit().putLong("player_id", playerId).apply();
            }
            return Tasks.forResult(playerId + ":" + UUID.randomUUID());
        }
    }

    public static class AuthenticationResult {
        private final boolean authenticated;

        AuthenticationResult(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }
    }
}
