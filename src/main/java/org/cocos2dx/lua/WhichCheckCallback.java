/*
 * Reads the which value from the callback data; only "2" opens the system Wi-Fi settings, and any
 * other value is ignored.
 */
package org.cocos2dx.lua;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.app.util.ParamUtil;

class WhichCheckCallback implements IDispatcherCallback {

	final SdkManager manager;

	WhichCheckCallback(SdkManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFinished(String data) {
		String which = ParamUtil.getValue("which", data);
		if (which.equals("2")) // 弹出网络设置
		{
			AppActivity.instance.openWifiSettings();
		}
	}

}
