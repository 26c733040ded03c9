package com.zentero.framework.net.callback;

import com.zentero.framework.net.handler.StringResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards a string response to the request's listener as a parsed JSON object or a result code.
 */
class JsonRequest$Request$1 extends StringResponseHandler {
	final JsonRequest.Request request;

	JsonRequest$Request$1(JsonRequest.Request paramRequest) {
		this.request = paramRequest;
	}

	@Override
	public void onResponse(Header[] paramArrayOfHeader, String paramString) {
		try {
			// A body that is not a valid JSON object is reported as code 5 with no data.
			JSONObject localJSONObject = new JSONObject(paramString);
			this.request.listener.onResult(1, localJSONObject);
		} catch (JSONException localJSONException) {
			this.request.listener.onResult(5, null);
		}
	}

	@Override
	public void onFailed(int paramInt) {
		// Failure codes above 5 are clamped to 5, the same code used for parse errors.
		if (paramInt > 5)
			paramInt = 5;
		this.request.listener.onResult(paramInt, null);
	}
}
