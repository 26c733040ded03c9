/*
 * Reads the entire response body into memory on the worker thread, decodes it as UTF-8, and
 * returns a step that calls onResponse on the main thread.
 */
package com.zentero.framework.net.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

import com.zentero.framework.net.NetRequest;

/**
 * Reads the whole body as UTF-8 text.
 */
public abstract class StringResponseHandler extends NetRequest.ResponseHandler {
	@Override
	protected Runnable handleResponse(int status, Header[] headers, long length, InputStream in)
			throws IOException {
		// Reads until the stream ends, whatever length was announced, so a body without
		// Content-Length works too.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		String body = out.toString("UTF-8");
		// Only the decoded string crosses to the main thread; the connection is closed by then.
		return () -> onResponse(headers, body);
	}

	public abstract void onResponse(Header[] headers, String body);
}
