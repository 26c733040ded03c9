/*
 * Drives AlipayPayment.startPayment end to end: the order request goes to a LocalServer whose
 * /order reply is set per call, PayTask returns a canned Alipay answer, and the callback's code
 * and order id are compared as "code|id". The server base reaches the payment code through the
 * HttpTasks.SERVER system property, which is cleared after each test together with the canned
 * PayTask result.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dm.cyzz.qihu.LocalServer;
import com.qihoo.gamecenter.sdk.common.net.HttpTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {
	static final String ORDER = "{'code':'success','paydata':'p','order_id':'A1'}";
	LocalServer server;
	/**
	 * Volatile because the server thread reads it while the test thread writes it.
	 */
	volatile String answer;
	String result;

	@Before
	public void setUp() throws Exception {
		// A null answer makes /order reply 500 with the body "null", the case that orderAnswers
		// expects to end in LOCERROR.
		server = new LocalServer().handle("/order", (r, ex) -> LocalServer.send(ex, answer == null ? 500 : 200, (answer + "").getBytes("UTF-8")));
		System.setProperty(HttpTasks.SERVER, server.url(""));
	}

	@After
	public void tearDown() {
		server.close();
		System.clearProperty(HttpTasks.SERVER);
		PayTask.setResult(null);
	}

	/**
	 * Clears result first, so waitFor only returns once this call's callback has fired.
	 */
	String pay(String order, String alipay) {
		answer = order;
		PayTask.setResult(alipay);
		result = null;
		new AlipayPayment().startPayment(Robolectric.setupActivity(Activity.class), "d", (c, id, m) -> result = c + "|" + id);
		LocalServer.waitFor(() -> result != null);
		return result;
	}

	@Test
	public void startPaymentPaysWithAlipay() {
		assertEquals("SUCCESS|A1", pay(ORDER, "resultStatus={9000};memo={};result={success=\"true\"}"));
		// The second argument of startPayment is expected to be posted as the form field data.
		assertEquals("data=d", server.requests.get(0).body);
	}

	@Test
	public void alipayAnswers() {
		assertEquals("ONGOING|A1", pay(ORDER, "resultStatus={8000};memo={}"));
		// Status 9000 without a success result is expected to count as FAILURE, and so are a null
		// or empty PayTask answer.
		assertEquals("FAILURE|", pay(ORDER, "resultStatus={9000};memo={}"));
		assertEquals("FAILURE|", pay(ORDER, null));
		assertEquals("FAILURE|", pay(ORDER, ""));
	}

	@Test
	public void orderAnswers() {
		// An error_code 0 reply carrying an order_id is expected to finish as SUCCESS even though
		// PayTask has no result set.
		assertEquals("SUCCESS|A2", pay("{'error_code':0,'order_id':'A2'}", null));
		assertEquals("ORDER_FAILURE|", pay("{'error_code':0}", null));
		assertEquals("ORDER_FAILURE|", pay("{'error_code':4009909}", null));
		assertEquals("TOKEN_INVALID|", pay("{'error_code':4010202}", null));
		assertEquals("QT_INVALID|", pay("{'error_code':4009914}", null));
		assertEquals("ORDER_FAILURE|", pay("{'code':'fail','paydata':'p'}", null));
		// A failed code still gives FAILURE rather than ORDER_FAILURE when an order_id is present,
		// compared with the line above.
		assertEquals("FAILURE|", pay("{'code':'fail','paydata':'p','order_id':'A3'}", null));
		assertEquals("ORDER_FAILURE|", pay("{'x':1}", null));
		assertEquals("LOCERROR|", pay(null, null));
	}
}
