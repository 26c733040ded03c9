/*
 * Runs one GET request on a new thread, splitting the work between that worker and the main
 * thread. On the worker, the handler's handleResponse reads the body and returns a step; a non-2xx
 * status or an IOException yields an onFailed step instead. That step is posted to the main
 * thread, where a cancel made before it runs replaces it with onCancel.
 */
package com.zentero.framework.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * One GET request over HttpURLConnection. It runs on its own thread and hands the result to its
 * handler on the main thread.
 */
public class NetRequest {
	/** The body is not what the handler expects (a JSON object). */
	public static final int ERROR_PARSE = 5;
	/** No connection, or the connection broke off. */
	public static final int ERROR_NETWORK = 10;
	/** The server answered with a status other than 2xx. */
	public static final int ERROR_STATUS = 11;
	/** The target file could not be prepared. */
	public static final int ERROR_FILE = 12;

	/** Reads a response on the request's thread; the step it returns runs on the main thread. */
	public abstract static class ResponseHandler {
		/**
		 * Runs on the worker with the live stream and must read all it needs before returning,
		 * because the connection is closed right after; the Runnable it returns runs on the main
		 * thread, and an IOException thrown here is reported as ERROR_NETWORK.
		 */
		protected abstract Runnable handleResponse(int status, Header[] headers, long length,
				InputStream in) throws IOException;

		/**
		 * Called on the main thread with one of the ERROR_ codes.
		 */
		public abstract void onFailed(int code);

		/**
		 * By default cancellation is ignored, so such a handler hears nothing at all after cancel.
		 */
		public void onCancel() {
		}
	}

	private final String url;
	/**
	 * Set headers before execute; the worker thread reads this map when it opens the connection.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Bound to the main looper, so every result step runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because cancel may be called from any thread while the flag is read on the main
	 * thread.
	 */
	private volatile boolean cancelled;

	public NetRequest(String url) {
		this.url = url;
	}

	public void setHeader(String name, String value) {
		this.headers.put(name, value);
	}

	/**
	 * Each call starts a separate thread and a separate connection to the same URL.
	 */
	public void execute(ResponseHandler responseHandler) {
		new Thread(() -> run(responseHandler)).start();
	}

	/** The handler hears onCancel instead of its result. */
	public void cancel() {
		// Only raises the flag: the request and handleResponse still run to the end, and the flag
		// is checked when the step reaches the main thread.
		this.cancelled = true;
	}

	private void run(ResponseHandler responseHandler) {
		Runnable result;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(this.url).openConnection();
			for (Map.Entry<String, String> header : this.headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			// Sends the request and waits for the status line; failures throw IOException.
			int status = connection.getResponseCode();
			// Integer division picks the status class: 206 / 100 = 2 passes, 304 / 100 = 3 fails
			// with ERROR_STATUS.
			if (status / 100 != 2)
				result = () -> responseHandler.onFailed(ERROR_STATUS);
			else
				result = responseHandler.handleResponse(status, headersOf(connection),
						connection.getContentLength(), connection.getInputStream());
		} catch (IOException e) {
			// Covers both connection errors and IOExceptions thrown by handleResponse while it
			// reads.
			result = () -> responseHandler.onFailed(ERROR_NETWORK);
		} finally {
			// The body was already read inside handleResponse, so disconnecting here does not cut
			// the handler off.
			if (connection != null)
				connection.disconnect();
		}
		// An effectively final copy, so the lambda can capture it.
		Runnable step = result;
		// Cancellation is checked here, so cancel wins only if it is called before this runnable
		// runs.
		this.handler.post(() -> {
			if (this.cancelled)
				responseHandler.onCancel();
			else
				step.run();
		});
	}

	/**
	 * Flattens the header map into one Header per value, so a header sent twice yields two
	 * entries.
	 */
	private static Header[] headersOf(HttpURLConnection connection) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key; it is skipped.
			if (field.getKey() == null)
				continue;
			for (String value : field.getValue())
				list.add(new BasicHeader(field.getKey(), value));
		}
		return list.toArray(new Header[list.size()]);
	}
}
