/*
 * Runs a loopback HTTP server for tests that records every request and answers each exact path
 * from its own queue of handlers, plus a helper that drives Robolectric's main looper until a
 * condition holds. Tests queue handlers with reply or handle, give the code under test a base from
 * url, then read requests to see what was sent. serve runs on the server's threads, so the handler
 * map is guarded by the instance lock and the request list is synchronized. close stops the server
 * at once, and later connections to its port fail.
 */
package com.dm.cyzz.qihu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The test servers' stand-in: an HTTP server on 127.0.0.1 that answers each path with the replies queued for it, in order, the last one repeating. */
public final class LocalServer implements AutoCloseable {

	/** One request as the server saw it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, String> headers = new HashMap<>();
		public final String body;

		Request(HttpExchange exchange, String body) {
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getPath();
			this.query = exchange.getRequestURI().getRawQuery();
			// Header names are lowercased so lookups don't depend on the client's casing, and a
			// repeated header keeps only its first value; the query stays raw, not URL-decoded.
			exchange.getRequestHeaders().forEach((key, values) -> headers.put(key.toLowerCase(), values.get(0)));
			this.body = body;
		}
	}

	/** Answers one request; the default answer sends status and body. */
	public interface Handler {
		void handle(Request request, HttpExchange exchange) throws IOException;
	}

	/**
	 * Filled from server threads and read from the test thread, hence the synchronized wrapper;
	 * requests that end in 404 are recorded too.
	 */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Routing is by exact path, with no prefix matching; each path has its own FIFO queue of
	 * handlers.
	 */
	private final Map<String, Deque<Handler>> replies = new HashMap<>();
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, read back in url; backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context catches every path, so all routing happens in serve.
		server.createContext("/", this::serve);
		server.start();
	}

	/**
	 * The path is appended as given, so url("") yields the bare base that the tests put into
	 * HttpTasks.SERVER.
	 */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public LocalServer reply(String path, int status, String body) {
		return reply(path, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public LocalServer reply(String path, int status, byte[] body) {
		return handle(path, (request, exchange) -> send(exchange, status, body));
	}

	/**
	 * Handlers queue in call order: after reply("/cards", 200, a).reply("/cards", 500, ""), the
	 * first request gets a and every later one gets 500.
	 */
	public synchronized LocalServer handle(String path, Handler handler) {
		replies.computeIfAbsent(path, key -> new ArrayDeque<>()).add(handler);
		return this;
	}

	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// HttpExchange reads -1 as "no body", whereas 0 would announce a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			// The whole body is read before any handler runs, then decoded as UTF-8 into
			// Request.body.
			in.transferTo(body);
		}
		Request request = new Request(exchange, body.toString(StandardCharsets.UTF_8.name()));
		requests.add(request);
		Handler handler;
		synchronized (this) {
			Deque<Handler> queue = replies.get(request.path);
			// With several handlers queued the head is removed; the last one is only peeked, so it
			// answers every request that follows.
			handler = queue == null ? null : queue.size() > 1 ? queue.poll() : queue.peek();
		}
		if (handler == null) {
			// A path with nothing queued gets an empty 404.
			send(exchange, 404, new byte[0]);
		} else {
			handler.handle(request, exchange);
		}
		// Closing here ends the exchange even when a handler never wrote a response.
		exchange.close();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked on the calling thread every 10 ms, and the main looper is idled
		// in between so callbacks posted by background work get to run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs tasks posted alongside the one that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
