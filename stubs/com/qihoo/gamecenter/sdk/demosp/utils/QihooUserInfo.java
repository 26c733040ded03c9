// Stand-in for the 360 SDK demo's user info (the demo is not rebuilt): the id and name from the user-info server's JSON answer.
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooUserInfo {

	private String id;
	private String name;

	static QihooUserInfo parseJson(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		QihooUserInfo info = new QihooUserInfo();
		info.id = obj.optString("id");
		info.name = obj.optString("name");
		return info;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public String getName() {
		return name;
	}
}
