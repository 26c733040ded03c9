/*
 * Turns the payment page's JSON result into an event 3001 for the game: OnSuccess, OnGiveUp or
 * OnFailure. Two server codes also change the shared SdkManager flags and send LoginDataRefesh.
 */
package org.cocos2dx.lua;

import android.text.TextUtils;

import com.dm.cyzz.qihu.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

class PayResultCallback implements IDispatcherCallback {

	final SdkManager manager;

	PayResultCallback(SdkManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFinished(String arg0) {
		// An empty or null result means the page returned nothing, and it counts as a failure.
		if (TextUtils.isEmpty(arg0)) { // 充值页面未返回数据
			AppActivity.instance.sendEvent(3001, "OnFailure");
			return;
		}
		boolean isPaySuccess = false ;
		try {
			JSONObject jsonRes = new JSONObject(arg0);
			// error_code 状态码： 0 支付成功， -1 支付取消， 1 支付失败
			int error_code = jsonRes.optInt("error_code");
			switch (error_code) {
			// Code -2 sets loginAllowed and sends no event to the game.
			case -2:
				SdkManager.loginAllowed = true;
				String msg = jsonRes.optString("error_msg");
				AppActivity.instance.getString(R.string.pay_callback_toast, error_code, msg);
				break;
			// 0 成功
			case 0:
				isPaySuccess = true;
				AppActivity.instance.sendEvent(3001, "OnSuccess");
				break;
			// -1 取消
			case -1:
				AppActivity.instance.sendEvent(3001, "OnGiveUp");
				break;
			// 1 失败
			case 1:
				AppActivity.instance.sendEvent(3001, "OnFailure");
				break;
			// These two codes also flag the session: 4009911 clears refreshAllowed and 4010201
			// clears loginAllowed, then a login refresh is requested.
			case 4009911:
				SdkManager.refreshAllowed = false;
				AppActivity.instance.sendEvent(3001, "OnFailure");
				AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
				break;
			case 4010201:
				SdkManager.loginAllowed = false;
				AppActivity.instance.sendEvent(3001, "OnFailure");
				AppActivity.instance.sendEvent(3001, "LoginDataRefesh");
				break;
			// 其他
			default:
				AppActivity.instance.sendEvent(3001, "OnFailure");
				break;
			}
		} catch (JSONException e) {
			// Malformed JSON is reported to the game as a failure, the same as any unknown code.
			e.printStackTrace();
			AppActivity.instance.sendEvent(3001, "OnFailure");
		}
	}

}
