/*
 * Maps error codes to the user-facing messages stored in the enum constants; get and getString
 * both return that same text.
 */
package com.qihoo.gamecenter.sdk.common.res;

public class ResourceStrings {

	public enum ErrorCodes {
		order_num_achieve_fail("获取订单号失败，请重试"),
		retry_for_recharge_order("充值未完成，请重新充值");

		final String text;

		ErrorCodes(String text) {
			this.text = text;
		}
	}

	public static String getString(ErrorCodes code) {
		return code.text;
	}

	public static String get(ErrorCodes code) {
		return getString(code);
	}
}
