/*
 * Reads and writes SDK settings in one private SharedPreferences file, which is looked up through
 * the context on each call.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the shared preferences file "qihoo_sdk".
 */
public class PrefUtil {
	private static final String NAME = "qihoo_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		// A key that was never set reads as 0.
		return prefs(context).getInt(key, 0);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// this sees the new value.
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
