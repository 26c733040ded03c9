/*
 * Checks a real-name status response. When error_code is 0 and the first entry of content.ret has
 * status 0, the manager opens the profile with the value given at construction. Every other
 * outcome does nothing.
 */
package org.cocos2dx.lua;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatusCheckCallback implements IDispatcherCallback {

	final String value;
	final SdkManager manager;

	StatusCheckCallback(SdkManager manager, String value) {
		this.manager = manager;
		this.value = value;
	}

	@Override
	public void onFinished(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				// error_code 状态码 0
				// 请求数据成功，其他的为失败
				int error_code = jsonRes.optInt("error_code");
				switch (error_code) {
				case 0:
					// content字段数据
					JSONObject content = jsonRes.getJSONObject("content");
					if (null == content)
						break;
					JSONArray ret = content.getJSONArray("ret");
					if (null == ret)
						break;
					// An empty ret array leaves nothing to check, so handling ends here.
					if (ret.length() <= 0)
						break;
					JSONObject json = ret.getJSONObject(0);
					// status 实名状态 0 未实名认证 1 已实名认证
					int status = json.optInt("status");
					switch (status) {
					case 0:
						manager.openProfile(value);
						break;
					case 1:
						break;
					default:
						break;
					}
					break;
				case -1:
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Non-JSON data or a missing content or ret key ends here; the exception is
				// printed and no profile is opened.
				e.printStackTrace();
			}
		}
	}

}
