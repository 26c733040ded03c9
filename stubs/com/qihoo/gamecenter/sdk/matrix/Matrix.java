// Stand-in for the 360 game SDK's dispatcher (the SDK is not rebuilt): it keeps the last request and answers nothing by itself, as the SDK's screen would wait for a person; a test answers the kept callback.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {

	private static final String APP_KEY = "standin_app_key";

	private static Activity initActivity;
	private static Intent lastIntent;
	private static IDispatcherCallback lastCallback;

	public static void init(Activity activity) {
		initActivity = activity;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		lastIntent = intent;
		lastCallback = callback;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	public static String getAppKey(Context context) {
		return APP_KEY;
	}

	public static void destroy(Context context) {
		initActivity = null;
	}

	public static Activity getInitActivity() {
		return initActivity;
	}

	public static Intent getLastIntent() {
		return lastIntent;
	}

	public static IDispatcherCallback getLastCallback() {
		return lastCallback;
	}
}
