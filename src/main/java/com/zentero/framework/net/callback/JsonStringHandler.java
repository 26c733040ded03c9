/*
 * Takes the body text from StringResponseHandler, parses it as a JSON object and reports to the
 * request's listener on the main thread. Success gives code 1 with the object; every failure gives
 * a code with null data.
 */
package com.zentero.framework.net.callback;

import com.zentero.framework.net.NetRequest;
import com.zentero.framework.net.handler.StringResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards a string response to the request's listener as a parsed JSON object or a result code.
 */
class JsonStringHandler extends StringResponseHandler {
	/**
	 * Gives access to the listener; the cancelable subclass uses it too.
	 */
	final JsonRequest.Request request;

	JsonStringHandler(JsonRequest.Request request) {
		this.request = request;
	}

	@Override
	public void onResponse(Header[] headers, String body) {
		try {
			// A body that is not a valid JSON object is reported as code 5 with no data.
			JSONObject json = new JSONObject(body);
			// Code 1 marks success, and the parsed object is passed on as it is.
			this.request.listener.onResult(1, json);
		} catch (JSONException e) {
			this.request.listener.onResult(NetRequest.ERROR_PARSE, null);
		}
	}

	@Override
	public void onFailed(int code) {
		// Failure codes above 5 are clamped to 5, the same code used for parse errors.
		if (code > NetRequest.ERROR_PARSE)
			code = NetRequest.ERROR_PARSE;
		// With the codes NetRequest sends, 10 and 11, the listener always hears 5, so network,
		// status and parse failures look the same to it.
		this.request.listener.onResult(code, null);
	}
}
