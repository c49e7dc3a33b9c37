/*
 * Stand-in for VK ID's Android SDK (com.vk.id, which no registry here serves): there is no VK app or VK server.
 * authorize signs in this install's VK user: a user id made on the first sign-in and kept per install, and a new
 * access token for each sign-in. Only the members PluginVK calls.
 */
package com.vk.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public class VKID {
    private final SharedPreferences preferences;

    public VKID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("vkid_standin", Context.MODE_PRIVATE);
    }

    public void authorize(VKIDAuthCallback callback) {
        long userId = preferences.getLong("user_id", 0);
        if (userId == 0) {
            userId = 1 + new Random().nextInt(Integer.MAX_VALUE);
            preferences.edit().putLong("user_id", userId).apply();
        }
        callback.onAuth(new AccessToken(UUID.randomUUID().toString(), userId));
    }

    public interface VKIDAuthCallback {
        void onAuth(AccessToken accessToken);

        void onFail(String description);
    }

    public static class AccessToken {
        private final String token;
        private final long userID;

        AccessToken(String token, long userID) {
            this.token = token;
            this.userID = userID;
        }

        public String getToken() {
            return token;
        }

        public long getUserID() {
            return userID;
        }
    }
}
