// Stand-in for the 360 coin SDK's reply handler: onSuccess routes a reply with errno 0 to onSuccessed, any other to onFailed.
package com.zentero.qcoinpay;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class QcoinBaseResponseHandler {

	public void onSuccess(Header[] headers, Object response) {
		JSONObject json = (JSONObject) response;
		String errno = json.optString("errno");
		if ("0".equals(errno)) {
			onSuccessed(json);
		} else {
			onFailed(errno, json.optString("errmsg"), json.toString());
		}
	}

	public abstract void onSuccessed(JSONObject json);

	public abstract void onFailed(String errno, String error, String responseString);

	public abstract void onNetWorkError(int statusCode, String responseString);
}
