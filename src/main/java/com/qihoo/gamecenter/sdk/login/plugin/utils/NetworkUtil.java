/*
 * Answers whether the device has a connected active network, keeping the connectivity service in a
 * static field after first use.
 */
package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static ConnectivityManager manager;

	/**
	 * Takes the application context, so the cached service does not hold on to an activity.
	 */
	public static void init(Context context) {
		manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isConnected(Context context) {
		// If init was never called, the service is fetched from the context passed here.
		if (manager == null) {
			init(context);
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
