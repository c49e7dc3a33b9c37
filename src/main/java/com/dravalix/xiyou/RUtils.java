package com.dravalix.xiyou;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class RUtils {
	public static int drawable(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int string(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
