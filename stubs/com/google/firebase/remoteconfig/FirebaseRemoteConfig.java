/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here serves.
 * No config server is rebuilt: a fetch finds no remote values, so nothing new is activated.
 * Only the members the project's code calls.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** True when fetched values were activated; here there are none. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
