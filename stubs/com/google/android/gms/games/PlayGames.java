/*
 * Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2, which no registry here
 * serves): there is no Play Games app on the device. The player is not signed in until signIn, which signs in
 * this install's player; each requestServerSideAccess then hands out a new one-time code. Only the members
 * PluginPlayGames calls.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class PlayGames {
    private static boolean signedIn;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static class GamesSignInClient {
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
            return Tasks.forResult(UUID.randomUUID().toString());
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
