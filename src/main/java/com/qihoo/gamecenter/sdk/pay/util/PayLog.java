/*
 * Thin wrappers over android.util.Log at info, debug and error level; log joins its parts and
 * writes them at debug level.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.util.Log;

public class PayLog {

	public static void log(String tag, String... msg) {
		debug(tag, join(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Parts are joined with no separator, so ("a", "b") gives "ab"; a null part appends "null".
	 */
	private static String join(String... msg) {
		StringBuilder text = new StringBuilder();
		for (String part : msg) {
			text.append(part);
		}
		return text.toString();
	}
}
