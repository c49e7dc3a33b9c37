/*
 * Keeps the signed-in user in a static field backed by the file cache as JSON, so it is still
 * there after a restart.
 */
package com.dalrevex.sdk.auth;

import android.content.Context;

import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;

/**
 * Keeps the signed-in user (with its session token) on the device.
 */
public class UserPersisted {
    private static final String KEY = "auth_user";
    private static UnionUser user;

    public static synchronized void setAuthUser(Context context, UnionUser unionUser) {
        user = unionUser;
        Cache.getInstance().getFileCache(context).writeString(KEY, GsonUtils.toJson(unionUser));
    }

    public static synchronized UnionUser getAuthUser(Context context) {
        // The cache is read only while no user is held in memory, and a null context skips it and
        // returns null.
        if (user == null && context != null) {
            user = GsonUtils.parse(Cache.getInstance().getFileCache(context).readString(KEY), UnionUser.class);
        }
        return user;
    }
}
