/*
 * Parses the body text as a JSON object on the main thread and passes the subclass's parseResponse
 * result to onSuccess; a parse failure goes to onFailed with ERROR_PARSE.
 */
package com.zentero.framework.net.handler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.zentero.framework.net.NetRequest;

/**
 * Reads the body as a JSON object and hands on what parseResponse makes of it. A body that is not
 * a JSON object fails with ERROR_PARSE.
 */
public abstract class JsonResponseHandler extends StringResponseHandler {
	@Override
	public void onResponse(Header[] headers, String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			onFailed(NetRequest.ERROR_PARSE);
			// Returning here means onSuccess is never called after a failure.
			return;
		}
		// parseResponse runs first, and its value, which may be null, is what onSuccess receives.
		onSuccess(headers, parseResponse(headers, json));
	}

	protected abstract Object parseResponse(Header[] headers, JSONObject json);

	public abstract void onSuccess(Header[] headers, Object parsed);
}
