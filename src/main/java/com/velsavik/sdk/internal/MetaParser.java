/*
 * Reads the game ID with caching. It checks the in-memory value first, then the goat_meta_info
 * SharedPreferences, then the application manifest meta-data. The static initializer needs
 * GoatInternal to already hold a Context when this class is first used.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetaParser {

    private static final String KEY_GAME_ID = "GOAT_GAME_ID";

    private static volatile Bundle meta = null;
    private static String gameId = "";
    private static SharedPreferences rs;

    static {
        rs = GoatInternal.instance().getContext().getSharedPreferences("goat_meta_info", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lazy load of the manifest meta-data. It falls back to an empty Bundle, so
     * callers never get null, even when the lookup fails or the application has no meta-data.
     */
    private static Bundle read() {
        if (null == meta) {
            synchronized (MetaParser.class) {
                if (null == meta) {
                    Context ctx = GoatInternal.instance().getContext();
                    try {
                        ApplicationInfo appInfo = ctx.getPackageManager()
                                .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                        meta = appInfo.metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        meta = new Bundle();
                    }
                }
                if (null == meta) {
                    meta = new Bundle();
                }
            }
        }
        return meta;
    }

    public static String gameId() {
        if (TextUtils.isEmpty(gameId)) {
            gameId = rs.getString(KEY_GAME_ID, "");
            if (TextUtils.isEmpty(gameId)) {
                // A purely numeric manifest value such as 12345 is stored as an int, so getString
                // returns null and the getInt branch yields "12345". A missing key yields "0",
                // which is non-empty and is cached from then on.
                String sv = read().getString(KEY_GAME_ID);
                if (null == sv) {
                    sv = String.valueOf(read().getInt(KEY_GAME_ID));
                }
                if (null == sv) {
                    sv = "";
                }
                gameId = sv;
            }
        }
        return gameId;
    }
}
