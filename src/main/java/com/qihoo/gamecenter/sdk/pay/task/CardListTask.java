/*
 * Posts the user's qid, sig and time to /cards and hands the answer back on the main thread
 * through HttpTasks.ResultCallback. A successful answer is wrapped in CardListResult, which copies
 * the status and the raw entries of the cards array.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the bound credit cards (POST /cards). The callback gets the transport status, the message
 * and a CardListResult (null when the request failed).
 */
public class CardListTask {
	private Context context;
	private HttpTasks.ResultCallback callback;

	public CardListTask(Context context, HttpTasks.ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * params: qid, sig, time.
	 */
	public void execute(String... params) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("qid", params[0]);
		form.put("sig", params[1]);
		form.put("time", params[2]);
		HttpTasks.postAsync("/cards", form, new JsonResponseHandler() {
			@Override
			public void onResponse(int errCode, String msg, JSONObject json) {
				// json is null only when errCode is non-zero, so the result object is present
				// exactly when the request succeeded.
				CardListTask.this.callback.onResult(errCode, msg, json == null ? null : new CardListResult(json));
			}
		});
	}

	public static class CardListResult {
		private int status;
		private List cards = new ArrayList();

		CardListResult(JSONObject json) {
			// A missing status reads as 0.
			this.status = json.optInt("status");
			JSONArray array = json.optJSONArray("cards");
			// A missing or non-array cards field leaves the list empty.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Entries are kept as they are (JSONObject, string or number), without
					// conversion.
					this.cards.add(array.opt(i));
				}
			}
		}

		public int getStatus() {
			return this.status;
		}

		public List getCards() {
			// Returns the list itself, so changes made by the caller show in this result.
			return this.cards;
		}
	}
}
