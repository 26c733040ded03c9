/*
 * Looks up the platform's status_bar_height dimension by name at run time and returns it in whole
 * pixels for the current display.
 */
package com.zentero.framework.util;

import android.content.Context;

public class ScreenUtil {
	/**
	 * Height of the system status bar in px, or 0 when the system does not name one.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (id == 0)
			return 0;
		return context.getResources().getDimensionPixelSize(id);
	}
}
