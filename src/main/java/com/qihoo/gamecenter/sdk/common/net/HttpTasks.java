/*
 * Sends form-encoded POST requests to the pay server and parses each answer as a JSON object. post
 * does the work on the calling thread and throws on a network failure, a bad HTTP status or a bad
 * body. postAsync runs post on a new thread, turns those failures into codes -1 and -2 with a
 * message, and hands the outcome to a JsonResponseHandler on the main thread. The server base URL
 * is read from a system property on every call, so changing it affects later requests only.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the pay server, whose base URL is the system property {@link #SERVER}.
 */
public class HttpTasks {
	/**
	 * Name of the system property holding the server base URL; the request path is appended to its
	 * value as it stands.
	 */
	public static final String SERVER = "qihoo.pay.server";
	private static final String DEFAULT_SERVER = "http://api.example";

	/**
	 * Result callback used by the card-list and pay-query tasks: a transport status, a message and
	 * a parsed result object.
	 */
	public interface ResultCallback {
		void onResult(int status, String msg, Object obj);
	}

	/**
	 * {@link #post} on a background thread; the handler gets (0, "", JSON) or (non-zero, message,
	 * null) on the main thread.
	 */
	public static void postAsync(final String path, final Map<String, String> params, final JsonResponseHandler handler) {
		// Bound to the main looper, so the handler always runs on the main thread, whatever thread
		// calls postAsync.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// These values describe success; they stay 0, "" and the parsed JSON unless one of
				// the catches overwrites them.
				int code = 0;
				String msg = "";
				JSONObject json = null;
				try {
					json = post(path, params);
				} catch (IOException e) {
					// Covers connection failures, timeouts and non-2xx statuses, because post
					// turns a bad status into an IOException.
					code = -1;
					msg = "网络异常，请稍后重试";
				} catch (JSONException e) {
					// The server answered 2xx, but the body is not a JSON object.
					code = -2;
					msg = "服务器返回数据异常";
				}
				// Copied into final locals so that the main-thread Runnable can capture them.
				final int errCode = code;
				final String errMsg = msg;
				final JSONObject result = json;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onResponse(errCode, errMsg, result);
					}
				});
			}
		}.start();
	}

	/**
	 * Form POST to the pay server on the calling thread; the answer is parsed as a JSON object.
	 */
	public static JSONObject post(String path, Map<String, String> params) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		// A null map sends an empty body.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined with '&' in the map's iteration order; for example {a=1, b=x y}
				// gives a=1&b=x+y.
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty value, for example "key=".
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(SERVER, DEFAULT_SERVER) + path).openConnection();
		try {
			// Both the connect and the read give up after 15 seconds by throwing an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Sends the body and waits for the status line.
			int status = conn.getResponseCode();
			// Any status outside 200..299 becomes an IOException, for example "HTTP 404", so
			// callers see it as a network error.
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8 before parsing; a JSON array or
			// plain text throws JSONException.
			return new JSONObject(buffer.toString("UTF-8"));
		} finally {
			// Runs on every path, including exceptions, so the connection is always released.
			conn.disconnect();
		}
	}
}
