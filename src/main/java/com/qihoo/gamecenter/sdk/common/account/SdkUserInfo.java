/*
 * Holds the signed-in account's two login cookies in one static array that each set replaces whole
 * and each get copies.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * The signed-in account's login cookies (Q and T, each with its two-character prefix).
 */
public class SdkUserInfo {
	private static String[] loginCookies = new String[2];

	public static void setLoginCookies(String q, String t) {
		loginCookies = new String[] {q, t};
	}

	public static String[] getLoginCookies() {
		// A copy is returned, so callers cannot change the stored cookies; before the first set
		// both entries are null.
		return loginCookies.clone();
	}
}
