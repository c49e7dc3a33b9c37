package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;

/**
 * The language the game plays in (e.g. "en_US"); the device's until the game sets one.
 */
public class LanguageStorage {
    private static final String KEY = "game_language";

    public static void setGameLanguage(Context context, String language) {
        Cache.getInstance().getFileCache(context).writeString(KEY, language);
    }

    public static String getGameLanguage(Context context) {
        String language = Cache.getInstance().getFileCache(context).readString(KEY);
        return TextUtils.isEmpty(language) ? Device.getLanguage() : language;
    }
}
