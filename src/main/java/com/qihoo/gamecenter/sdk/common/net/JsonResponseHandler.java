/*
 * Receives the outcome of HttpTasks.postAsync on the main thread; json is null whenever errCode is
 * non-zero.
 */
package com.qihoo.gamecenter.sdk.common.net;

import org.json.JSONObject;

/**
 * Answer of a pay-server request: errCode 0 with the JSON, or a local error code and message.
 */
public interface JsonResponseHandler {
	void onResponse(int errCode, String msg, JSONObject json);
}
