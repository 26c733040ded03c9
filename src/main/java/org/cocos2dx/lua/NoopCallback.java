/*
 * Dispatcher callback that ignores its result; the held manager is never read here.
 */
package org.cocos2dx.lua;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class NoopCallback implements IDispatcherCallback {

	final SdkManager manager;

	NoopCallback(SdkManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFinished(String arg0) {
	}
}
