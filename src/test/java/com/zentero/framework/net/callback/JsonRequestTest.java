/*
 * Tests JsonRequest.Request against LocalServer: each request's listener appends "code json" to
 * results, and the looper is run until a given count of answers has arrived, so the expected list
 * also fixes the order of answers.
 */
package com.zentero.framework.net.callback;

import static org.junit.Assert.assertEquals;

import com.dm.cyzz.qihu.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
	private final List<String> results = new ArrayList<>();

	private JsonRequest.Request request(String url) {
		return new JsonRequest.Request(url, (code, json) -> results.add(code + " " + json));
	}

	@Test
	public void jsonAnswerReachesListener() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// Three paths cover a JSON body, a non-JSON body and an empty 404.
			server.reply("/ok", 200, "{\"a\":1}").reply("/text", 200, "hello").reply("/gone", 404, "");
			request(server.url("/ok")).send();
			LocalServer.waitFor(() -> results.size() == 1);
			request(server.url("/text")).send();
			LocalServer.waitFor(() -> results.size() == 2);
			request(server.url("/gone")).send();
			LocalServer.waitFor(() -> results.size() == 3);
			JsonRequest.Request cancelled = request(server.url("/ok"));
			cancelled.sendCancelable();
			cancelled.cancel();
			LocalServer.waitFor(() -> results.size() == 4);
			// Per the expected list, valid JSON gives code 1 with the parsed object, both text and
			// 404 give 5 with null, and a cancelled sendCancelable still reports -1.
			assertEquals("[1 {\"a\":1}, 5 null, 5 null, -1 null]", results.toString());
		}
	}

	@Test
	public void unreachableServerAndSilentCancel() throws Exception {
		LocalServer server = new LocalServer();
		String url = server.url("/x");
		// After close nothing listens on the port, so the URL points at an unreachable server,
		// which sendCancelable is expected to report as 5.
		server.close();
		request(url).sendCancelable();
		LocalServer.waitFor(() -> results.size() == 1);
		JsonRequest.Request plain = request(url);
		plain.send();
		// Cancelling a request sent with send is expected to suppress even its failure report; the
		// sleep gives the background attempt time to finish, and waitFor(() -> true) just idles
		// the looper once.
		plain.cancel();
		Thread.sleep(300);
		LocalServer.waitFor(() -> true);
		assertEquals("[5 null]", results.toString());
	}
}
