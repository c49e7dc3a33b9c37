package com.dalrevex.sdk.common.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name (the SDK ships its resources in the app).
 */
public class Resource {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getMipmap(Context context, String name) {
        return get(context, name, "mipmap");
    }

    public static int getColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }

    /** "" when there is no such string. */
    public static String getStringValue(Context context, String name) {
        int id = get(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    /** An empty array when there is no such array. */
    public static String[] getStringArrayValue(Context context, String name) {
        int id = get(context, name, "array");
        return id == 0 ? new String[0] : context.getResources().getStringArray(id);
    }
}
