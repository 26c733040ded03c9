/*
 * Posts qid, sig and flag to /pay_query and hands the answer back on the main thread through
 * HttpTasks.ResultCallback, wrapping a successful answer in PayQueryResult. Each execute starts
 * one independent request.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pay server for a payment's result (POST /pay_query). The callback gets the transport
 * status, the message and a PayQueryResult (null when the request failed).
 */
public class PayQueryTask {
	private Context context;
	private HttpTasks.ResultCallback callback;

	public PayQueryTask(Context context, HttpTasks.ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * params: qid, sig, flag ("0", or "1" from the 4th poll on).
	 */
	public void execute(String... params) {
		// Fewer than three values throw ArrayIndexOutOfBoundsException before anything is sent.
		Map<String, String> form = new HashMap<String, String>();
		form.put("qid", params[0]);
		form.put("sig", params[1]);
		form.put("flag", params[2]);
		HttpTasks.postAsync("/pay_query", form, new JsonResponseHandler() {
			@Override
			public void onResponse(int errCode, String msg, JSONObject json) {
				// The result is null exactly when errCode is non-zero.
				PayQueryTask.this.callback.onResult(errCode, msg, json == null ? null : new PayQueryResult(json));
			}
		});
	}

	public static class PayQueryResult {
		private int status;
		private int errno;
		private String message;
		private boolean switchChannel;

		/**
		 * Missing fields fall back to 0, 0, "" and false; for example {"status":1} gives status 1,
		 * errno 0, an empty message and no channel switch.
		 */
		PayQueryResult(JSONObject json) {
			this.status = json.optInt("status");
			this.errno = json.optInt("errno");
			this.message = json.optString("msg");
			this.switchChannel = json.optBoolean("switch_channel");
		}

		public int getStatus() {
			return this.status;
		}

		public int getErrno() {
			return this.errno;
		}

		public String getMessage() {
			return this.message;
		}

		public boolean isSwitchChannel() {
			return this.switchChannel;
		}
	}
}
