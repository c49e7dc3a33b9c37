/*
 * Converts between JSON and objects with one shared Gson instance. class2Map serializes an object
 * to JSON and parses it back as a map.
 */
package com.dalrevex.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * JSON to and from beans.
 */
public class GsonUtils {
    /**
     * Gson instances can be shared across threads, so one is reused.
     */
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static HashMap<String, Object> class2Map(Object object) {
        // Numbers come back as Double in the map, so an int field 5 reads as 5.0. A null object
        // gives an empty map.
        HashMap<String, Object> map = object == null ? null : GSON.fromJson(GSON.toJson(object), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }
}
