/*
 * Tests CreditConfig's static card cache and pay-result polling against LocalServer replies on
 * /cards and /pay_query. reset runs before each test because CreditConfig keeps its state in
 * statics, and result gathers each callback's status and message as a string.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dm.cyzz.qihu.LocalServer;
import com.qihoo.gamecenter.sdk.common.net.HttpTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreditConfigTest {
	LocalServer server;
	Context ctx = RuntimeEnvironment.getApplication();
	volatile String answer;
	String result;

	@Before
	public void setUp() throws Exception {
		// /cards answers once with two cards, then 500 for every later request, so a second fetch
		// meets a failing server.
		server = new LocalServer().handle("/pay_query", (r, ex) -> LocalServer.send(ex, 200, answer.getBytes("UTF-8")))
				.reply("/cards", 200, "{'status':0,'cards':['a','b']}").reply("/cards", 500, "");
		System.setProperty(HttpTasks.SERVER, server.url(""));
		CreditConfig.reset();
	}

	@After
	public void tearDown() {
		server.close();
		System.clearProperty(HttpTasks.SERVER);
	}

	@Test
	public void getBindCardsCachesCards() {
		// Both passes see two cards: the second fetch gets 500 and reports status -1 with the
		// cache kept, while isBindSuccess stays false.
		for (int i = 0; i < 2; i++) {
			result = null;
			CreditConfig.getBindCards(ctx, "q", "s", "t", (s, m, o) -> result = "" + s);
			LocalServer.waitFor(() -> result != null);
			assertEquals(2, CreditConfig.getCards().size());
		}
		assertEquals("-1", result);
		assertFalse(CreditConfig.isBindSuccess());
	}

	String query(String reply) {
		answer = reply;
		result = null;
		CreditConfig.queryPayResult(ctx, "q", "s", "t", (s, m, r) -> result = s + m);
		LocalServer.waitFor(() -> result != null);
		return result;
	}

	@Test
	public void queryPayResultPolls() {
		// errno 11 is expected to make queryPayResult poll: five requests in all, only the last
		// carrying flag=1, then status 2 with the message "wait".
		assertEquals("2wait", query("{'errno':11,'msg':'wait'}"));
		StringBuilder flags = new StringBuilder();
		server.requests.forEach(r -> flags.append(r.body.contains("flag=1") ? 1 : 0));
		assertEquals("00001", flags.toString());
	}

	@Test
	public void queryAnswers() {
		assertEquals("1x", query("{'errno':7,'msg':'x'}"));
		assertEquals("2x", query("{'errno':22,'msg':'x'}"));
		assertEquals("2x", query("{'status':1,'msg':'x'}"));
		// errno 0 with switch_channel true is expected to trigger a background card fetch, waited
		// for by cache size, whose body carries the sig and time arguments that were passed in.
		assertEquals("0ok", query("{'errno':0,'msg':'ok','switch_channel':true}"));
		LocalServer.waitFor(() -> CreditConfig.getCards().size() == 2);
		assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/cards") && r.body.contains("sig=s") && r.body.contains("time=t")));
	}
}
