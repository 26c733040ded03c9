/*
 * Builds the path of the SDK's private folder under the app's internal files directory; the folder
 * is only named here, not created.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.io.File;

public class SdkPaths {

	/**
	 * The SDK's folder in the app's files, ending with a separator.
	 */
	public static String getBaseFolder(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + "360sdk" + File.separator;
	}
}
