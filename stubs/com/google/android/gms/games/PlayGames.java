/*
 * Stand-in for Play Games Services v2 (see PlayGamesSdk): the sign-in client of an activity.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }
}
