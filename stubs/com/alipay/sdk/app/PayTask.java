// Stand-in for the Alipay SDK's PayTask (the Alipay app is not rebuilt): answers "cancelled by the user" unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
	private static volatile String result = CANCELLED;

	public PayTask(Activity activity) {
	}

	/** Sets the answer of the next payments; null restores the cancelled answer. */
	public static void setResult(String answer) {
		result = answer == null ? CANCELLED : answer;
	}

	/**
	 * Ignores orderInfo and returns the set answer without paying.
	 */
	public String pay(String orderInfo) {
		return result;
	}
}
