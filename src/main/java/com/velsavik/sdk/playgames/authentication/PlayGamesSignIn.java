package com.velsavik.sdk.playgames.authentication;

import android.app.Activity;

import com.google.android.gms.games.PlayGames.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in of the Play Games plugin: a signed-in player's server auth code for clientId.
 * Failure reasons: -1 the interactive sign-in failed, 2 the player is not signed in (silent check),
 * 3 signed in but no server auth code was given.
 */
public class PlayGamesSignIn {
    public static final int SIGN_IN_FAILED = -1;
    public static final int NOT_SIGNED_IN = 2;
    public static final int NO_AUTH_CODE = 3;

    /** Interactive: asks the player to sign in first. */
    public static void signIn(Activity activity, String clientId, SignInCallback callback) {
        then(activity, clientId, PlayGames.getGamesSignInClient(activity).signIn(), SIGN_IN_FAILED, callback);
    }

    /** Silent: only a player who is already signed in. */
    public static void checkLoginStatus(Activity activity, String clientId, SignInCallback callback) {
        then(activity, clientId, PlayGames.getGamesSignInClient(activity).isAuthenticated(), NOT_SIGNED_IN, callback);
    }

    private static void then(final Activity activity, final String clientId, Task<AuthenticationResult> task,
                             final int notSignedIn, final SignInCallback callback) {
        task.addOnCompleteListener(activity, t -> {
            if (!t.isSuccessful() || !t.getResult().isAuthenticated()) {
                callback.onFailure(notSignedIn);
                return;
            }
            PlayGames.getGamesSignInClient(activity).requestServerSideAccess(clientId, false)
                    .addOnCompleteListener(activity, code -> {
                        if (code.isSuccessful()) {
                            callback.onSuccess(code.getResult());
                        } else {
                            callback.onFailure(NO_AUTH_CODE);
                        }
                    });
        });
    }

    public interface SignInCallback {
        void onSuccess(String serverAuthCode);

        void onFailure(int reason);
    }
}
