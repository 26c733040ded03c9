/*
 * Receives fetched user info, dismisses the progress dialog and writes the login outcome into the
 * static SdkManager.params map. It then sends event 3001 LoginDataRefesh whether login succeeded
 * or failed.
 */
package org.cocos2dx.lua;

import android.app.ProgressDialog;

import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoListener;

class UserInfoListener implements QihooUserInfoListener {

	final ProgressDialog dialog;
	final SdkManager manager;

	UserInfoListener(SdkManager manager, ProgressDialog dialog) {
		this.manager = manager;
		this.dialog = dialog;}

	@Override
	public void onGotUserInfo(final QihooUserInfo info) {
		dialog.dismiss();
		// Only non-null, valid info counts as success. uid is written empty, and the token is read
		// from manager.accessToken, so that field must be set before the fetch.
		if (info != null && info.isValid()) {
			SdkManager.params.put("login", "success");
			SdkManager.params.put("uid", "");
			SdkManager.params.put("loginType", "from_360");
			SdkManager.params.put("user_name", info.getName());
			SdkManager.params.put("token", manager.accessToken);
			AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
		}
		else {
			SdkManager.params.put("login", "failure");
			AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
		}
	}

}
