/*
 * Posts pay data as an order and hands the server's answer to the stored handler on the main
 * thread.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Places an order with the pay server (POST /order, the pay data as "data").
 */
class OrderRequestTask {
	Activity activity;
	JsonResponseHandler handler;

	OrderRequestTask(Activity activity, JsonResponseHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Each call starts a new request; the data is sent as the single form field "data", and a null
	 * data is sent empty.
	 */
	void execute(String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		HttpTasks.postAsync("/order", params, this.handler);
	}
}
