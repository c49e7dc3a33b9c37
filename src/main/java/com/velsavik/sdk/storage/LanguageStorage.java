package com.velsavik.sdk.storage;

import android.content.Context;

import com.velsavik.sdk.common.utils.Cache;

/**
 * The game's language (as "ll_CC"), as the game last set it; "" before.
 */
public class LanguageStorage {
    private static final String KEY_LANGUAGE = "goat_game_language";

    public static void setGameLanguage(Context context, String language) {
        Cache.getInstance().getFileCache(context).writeString(KEY_LANGUAGE, language);
    }

    public static String getGameLanguage(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_LANGUAGE);
    }
}
