// Stand-in for the iapppay SDK's IAppPay (the iapppay app is not rebuilt): answers "cancelled" unless a test sets the answer.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
	private static int resultCode = 2;
	private static String signValue = null;
	private static String resultInfo = "支付取消";
	private static String lastParams;

	/** Sets the answer of the next payments. */
	public static void setResult(int code, String sign, String info) {
		resultCode = code;
		signValue = sign;
		resultInfo = info;
	}

	public static String getLastParams() {
		return lastParams;
	}

	/**
	 * Ignores type and posts the preset answer to the UI thread without opening the SDK's payment
	 * screen.
	 */
	public static void startPay(Activity activity, String params, final IPayResultCallback callback, int type) {
		lastParams = params;
		final int code = resultCode;
		final String sign = signValue;
		final String info = resultInfo;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, sign, info);
			}
		});
	}
}
