/*
 * Reads a text asset through Assets and turns one top-level JSON object in it into a string map.
 * parseJsonToMap reads the file with parseFileFromAssets first. If the text is empty or fails to
 * parse, the failure is logged and the map comes back empty.
 */
package com.velsavik.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Assets;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The old API's asset files (goat_games_ad_configs.json).
 */
public class AssetsUtils {
    public static String parseFileFromAssets(Context context, String fileName) {
        return Assets.getContentFromFile(context, fileName);
    }

    /** One section of a JSON asset as name to value, names in lower case; empty when absent. */
    public static Map<String, String> parseJsonToMap(Context context, String section, String fileName) {
        Map<String, String> map = new HashMap<>();
        String json = parseFileFromAssets(context, fileName);
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            // optJSONObject gives null when the section is missing or is not an object, so both
            // cases end with an empty map.
            JSONObject object = new JSONObject(json).optJSONObject(section);
            if (object != null) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys are lower-cased, so "AppId" and "appid" share one entry and the one
                    // iterated last wins; optString turns numbers and booleans into their text.
                    map.put(key.toLowerCase(), object.optString(key));
                }
            }
        } catch (Exception e) {
            LogUtils.e("AssetsUtils parseJsonToMap " + fileName, e);
        }
        return map;
    }
}
