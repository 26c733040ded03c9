/*
 * Logs an error with its throwable at error level under the given tag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.util.Log;

public class PluginLog {

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
