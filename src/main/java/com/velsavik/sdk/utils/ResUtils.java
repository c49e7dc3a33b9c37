/*
 * Finds resource ids by name at runtime through Resources.getIdentifier in the host app's package,
 * so SDK layouts, strings and views are located without compile-time R references. Each typed
 * helper passes a type string such as "layout" or "id" to get. The two value helpers turn an id
 * into a string or string array and swallow any failure.
 */
package com.velsavik.sdk.utils;

import android.content.Context;

public final class ResUtils {

	public static int getId(Context context, String idString) {
		return get(context, idString, "id");
	}

	public static int getStyle(Context context, String idString) {
		return get(context, idString, "style");
	}

	public static int getStringId(Context context, String string) {
		return get(context, string, "string");
	}

	private static int getStringArrayId(Context context, String string) {
		return get(context, string, "array");
	}

	/**
	 * A missing name or a null context ends in the catch block, and the method returns "".
	 */
	public static String getStringValue(Context context, String string) {
		String value = "";
		try {
			value = context.getResources().getString(getStringId(context, string));
		} catch (Exception e) {
			LogUtils.e("get string value is failure: " + string);
		}
		return value;
	}

	/**
	 * Returns null rather than an empty array on any failure, so callers must check for null.
	 */
	public static String[] getStringArrayValue(Context context, String resourcesName) {
		String[] stringArray = null;
		try {
			stringArray = context.getResources().getStringArray(getStringArrayId(context, resourcesName));
		} catch (Exception e) {
			LogUtils.e("get string array value is failure: " + resourcesName);
		}
		return stringArray;
	}

	public static int getLayout(Context context, String layoutName) {
		return get(context, layoutName, "layout");
	}

	public static int getDrawable(Context context, String drawableName) {
		return get(context, drawableName, "drawable");
	}

	public static int getColor(Context context, String drawableName) {
		return get(context, drawableName, "color");
	}

	/**
	 * Returns 0 for a null context. getIdentifier also returns 0 for an unknown name, so a lookup
	 * with 0 further on throws and is caught by the value helpers.
	 */
	private static int get(Context context, String resourcesName, String resourcesType){
		if (context == null) {
			LogUtils.e("ResUtils is failure because context is null");
			return 0;
		}
		return context.getResources().getIdentifier(resourcesName, resourcesType, context.getPackageName());
	}
}
