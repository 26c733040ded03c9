/*
 * Handles the login result. A failed response, or one with no parsable token, sets params
 * login=failure and sends event 3001 LoginDataRefesh. Otherwise the token is stored on the manager
 * and user info is fetched.
 */
package org.cocos2dx.lua;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class LoginResultCallback implements IDispatcherCallback {

	final SdkManager manager;

	LoginResultCallback(SdkManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFinished(String data) {
		if (manager.isLoginFailed(data)) {
			SdkManager.params.put("login", "failure");
			AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
			return;
		}

		manager.accessToken = manager.parseAccessToken(data);
		if (!TextUtils.isEmpty(manager.accessToken)) {
			manager.fetchUserInfo();
		}
		else {
			SdkManager.params.put("login", "failure");
			AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
		}
	}

}
