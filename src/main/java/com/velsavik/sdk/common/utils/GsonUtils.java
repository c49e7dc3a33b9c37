package com.velsavik.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One Gson for the SDK, with the conversions its callers need.
 */
public class GsonUtils {
    public static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null when the text is not JSON of that class. */
    public static <T> T parse(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Null when the text is not JSON of that type. */
    public static <T> T parse(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The object's non-null fields by their JSON names (numbers come back as Double). */
    public static Map<String, Object> object2Map(Object object) {
        return GSON.fromJson(GSON.toJson(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static Map<String, Object> class2Map(Object object) {
        return object2Map(object);
    }

    /** A flat JSON object as text values. */
    public static Map<String, String> string2Map(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
