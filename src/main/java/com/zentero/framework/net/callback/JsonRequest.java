/*
 * Lets a caller send a GET for a JSON object and hear the outcome on the main thread through a
 * Listener. send uses a handler that stays silent on cancel; sendCancelable uses one that reports
 * -1. cancel only has an effect if it is called before the result is delivered.
 */
package com.zentero.framework.net.callback;

import org.json.JSONObject;

import com.zentero.framework.net.NetRequest;

/**
 * GET requests whose answer is a JSON object. The listener hears 1 with the object, 5 for a body
 * that is not a JSON object, a failure code (at most 5) or, for a cancelable request, -1.
 */
public class JsonRequest {
	public interface Listener {
		void onResult(int code, JSONObject json);
	}

	public static class Request {
		/**
		 * Package-visible so the handlers can reach it.
		 */
		final Listener listener;
		/**
		 * One NetRequest per Request; each send starts a new connection for the same URL.
		 */
		private final NetRequest request;

		public Request(String url, Listener listener) {
			this.listener = listener;
			this.request = new NetRequest(url);
		}

		public void send() {
			this.request.execute(new JsonStringHandler(this));
		}

		public void sendCancelable() {
			this.request.execute(new CancelableJsonStringHandler(this));
		}

		public void cancel() {
			this.request.cancel();
		}
	}
}
