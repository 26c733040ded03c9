/*
 * Cancels the pending user-info task when its dialog is cancelled; with a null task, cancelling
 * does nothing.
 */
package org.cocos2dx.lua;

import android.content.DialogInterface;

import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;

class UserInfoCancelListener implements DialogInterface.OnCancelListener {

	final QihooUserInfoTask task;
	final SdkManager manager;

	UserInfoCancelListener(SdkManager manager, QihooUserInfoTask task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (task != null) {
			task.doCancel();
		}
	}

}
