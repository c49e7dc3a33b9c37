/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): push registration. There is no Efun push service here:
 * the signed-in user's registration is kept in memory.
 */
package com.efun.interfaces.feature.push;

import android.app.Activity;

import com.efun.sdk.entrance.entity.EfunPushEntity;

public class EfunPush {
    static EfunPushEntity registered;

    public void onLogin(Activity activity, EfunPushEntity entity) {
        synchronized (EfunPush.class) {
            registered = entity;
        }
    }
}
