/*
 * Turns every extra of the pay intent into a form field, posts them as a coin order and hands the
 * answer to the caller's handler on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Places a 360 coin order (POST /coin_order with the pay intent's extras).
 */
public class OrderTask {
	private Activity activity;
	private Intent payIntent;

	public OrderTask(Activity activity, Intent payIntent) {
		this.activity = activity;
		this.payIntent = payIntent;
	}

	public void request(JsonResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		Bundle extras = this.payIntent.getExtras();
		// An intent without extras sends an empty form.
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Each value is turned into text, so a null extra is sent as "null" and an int 100
				// as "100".
				params.put(key, String.valueOf(extras.get(key)));
			}
		}
		// Starts the request and returns at once.
		HttpTasks.postAsync("/coin_order", params, handler);
	}
}
