package com.zentero.framework.net.callback;

import com.zentero.framework.net.NetRequest;
import com.zentero.framework.net.handler.StringResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like the other string handler, but it also reports cancellation to the listener.
 */
class CancelableJsonStringHandler extends StringResponseHandler {
	final JsonRequest.Request request;

	CancelableJsonStringHandler(JsonRequest.Request request) {
		this.request = request;
	}

	@Override
	public void onResponse(Header[] headers, String body) {
		try {
			JSONObject json = new JSONObject(body);
			this.request.listener.onResult(1, json);
		} catch (JSONException e) {
			// A body that is not a valid JSON object is reported as code 5 with no data.
			this.request.listener.onResult(NetRequest.ERROR_PARSE, null);
		}
	}

	@Override
	public void onCancel() {
		// Cancellation is reported as code -1 with no data.
		this.request.listener.onResult(-1, null);
	}

	@Override
	public void onFailed(int code) {
		// Failure codes above 5 are clamped to 5, matching the parse-error code.
		if (code > NetRequest.ERROR_PARSE)
			code = NetRequest.ERROR_PARSE;
		this.request.listener.onResult(code, null);
	}
}
