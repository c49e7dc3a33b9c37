package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.games.PlayGames;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * Play Games sign-in, on when the app names its Play Games app id (meta-data
 * com.google.android.gms.games.APP_ID). The server signs in with a one-time server auth code for
 * the app's web client id (string default_web_client_id).
 */
public class PluginPlayGames {
    private static final PluginPlayGames INSTANCE = new PluginPlayGames();
    /** The sign-in client of the activity on screen, from its creation to its end. */
    private PlayGames.GamesSignInClient client;
    private Activity clientActivity;

    private PluginPlayGames() {
    }

    public static PluginPlayGames getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("com.google.android.gms.games.APP_ID"));
    }

    public void onCreate(Activity activity) {
        if (enable(activity)) {
            client = PlayGames.getGamesSignInClient(activity);
            clientActivity = activity;
        }
    }

    public void onDestroy(Activity activity) {
        if (activity == clientActivity) {
            client = null;
            clientActivity = null;
        }
    }

    private PlayGames.GamesSignInClient client(Activity activity) {
        if (client == null || clientActivity != activity) {
            onCreate(activity);
        }
        return client;
    }

    /** Answers {code}: signs the player in first if needed. */
    public void login(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        if (!enable(activity)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Play Games is not set up");
            return;
        }
        client(activity).signIn().addOnCompleteListener(signIn -> {
            if (!signIn.isSuccessful() || !signIn.getResult().isAuthenticated()) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "Play Games sign-in failed");
                return;
            }
            requestCode(activity, code -> {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", code);
                DispatcherManager.getInstance().onSuccess(dispatcher, "login success", jsonObject);
            }, dispatcher);
        });
    }

    /** A new server auth code of the player already signed in; nothing when no one is. */
    public void getCode(final Activity activity, final DispatcherSuccess<String> dispatcher) {
        if (!enable(activity)) {
            return;
        }
        client(activity).isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                requestCode(activity, code -> DispatcherManager.getInstance().onSuccess(dispatcher, "success", code), dispatcher);
            }
        });
    }

    private void requestCode(Activity activity, final java.util.function.Consumer<String> onCode, final Dispatcher<?> dispatcher) {
        client(activity).requestServerSideAccess(Resource.getStringValue(activity, "default_web_client_id"), false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onCode.accept(task.getResult());
            } else {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, String.valueOf(task.getException()));
            }
        });
    }
}
