/*
 * Maps login message keys to fixed user-facing texts stored in the enum constants.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

public class LoginStrings {

	public enum StringKey {
		network_not_connected("网络未连接，请检查网络设置");

		final String text;

		StringKey(String text) {
			this.text = text;
		}
	}

	public static String get(StringKey key) {
		return key.text;
	}
}
