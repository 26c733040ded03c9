// Stand-in for the 360 SDK demo's user-info listener (the demo is not rebuilt): answered with the user's info, or null on failure.
package com.qihoo.gamecenter.sdk.demosp.utils;

public interface QihooUserInfoListener {

	void onGotUserInfo(QihooUserInfo userInfo);
}
