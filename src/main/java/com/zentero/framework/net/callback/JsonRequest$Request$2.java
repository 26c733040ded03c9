package com.zentero.framework.net.callback;

import com.zentero.framework.net.handler.StringResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like the other string handler, but it also reports cancellation to the listener.
 */
class JsonRequest$Request$2 extends StringResponseHandler {
	final JsonRequest.Request request;

	JsonRequest$Request$2(JsonRequest.Request paramRequest) {
		this.request = paramRequest;
	}

	@Override
	public void onResponse(Header[] paramArrayOfHeader, String paramString) {
		try {
			JSONObject localJSONObject = new JSONObject(paramString);
			this.request.listener.onResult(1, localJSONObject);
		} catch (JSONException localJSONException) {
			// A body that is not a valid JSON object is reported as code 5 with no data.
			this.request.listener.onResult(5, null);
		}
	}

	@Override
	public void onCancel() {
		// Cancellation is reported as code -1 with no data.
		this.request.listener.onResult(-1, null);
	}

	@Override
	public void onFailed(int paramInt) {
		// Failure codes above 5 are clamped to 5, matching the parse-error code.
		if (paramInt > 5)
			paramInt = 5;
		this.request.listener.onResult(paramInt, null);
	}
}
