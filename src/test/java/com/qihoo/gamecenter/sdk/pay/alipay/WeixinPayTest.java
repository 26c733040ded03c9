/*
 * Tests WeixinPay.requestOrder against a LocalServer /order reply, where the order's paydata names
 * the channel that handles payment: IAppPay for IPAY_WEIXIN, or activities started from the
 * activity for the HEEPAY channels. Callback results are compared as "code|id", and IAppPay's
 * canned result is reset after each test so tests don't inherit it.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dm.cyzz.qihu.LocalServer;
import com.iapppay.sdk.main.IAppPay;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.net.HttpTasks;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest {
	LocalServer server;
	/**
	 * One activity per test, so intents started by several calls queue on the same shadow and are
	 * read back in order.
	 */
	Activity act = Robolectric.setupActivity(Activity.class);
	volatile String answer;
	String result;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer().handle("/order", (r, ex) -> LocalServer.send(ex, answer == null ? 500 : 200, (answer + "").getBytes("UTF-8")));
		System.setProperty(HttpTasks.SERVER, server.url(""));
	}

	@After
	public void tearDown() {
		server.close();
		System.clearProperty(HttpTasks.SERVER);
		IAppPay.setResult(2, null, "支付取消");
	}

	String order(String order) {
		answer = order;
		result = null;
		new WeixinPay().requestOrder(act, "d", (c, id, m) -> result = c + "|" + id);
		LocalServer.waitFor(() -> result != null);
		return result;
	}

	String pay(String channel) {
		// paydata is itself a JSON string nested in the order, and its channel_type decides the
		// payment path; bank_trade_code T1 is the value expected to reach IAppPay as transid.
		return order("{'code':'S','order_id':'W1','paydata':\"{'channel_type':'" + channel + "','bank_trade_code':'T1','url':'http://w'}\"}");
	}

	@Test
	public void requestOrderPaysWithIAppPay() {
		// IAppPay result code 4 is expected to leave the payment ONGOING with the order id W1.
		IAppPay.setResult(4, null, "");
		assertEquals("ONGOING|W1", pay("IPAY_WEIXIN"));
		assertEquals("transid=T1&appid=YOUR_IAPPPAY_APP_ID", IAppPay.getLastParams());
	}

	@Test
	public void signatureCheckRefusesOthers() throws Exception {
		// Signs "{}" with a freshly generated RSA key, so the signature can never match the key
		// the payment code checks against; RSA, no result at all, and MD5 signtype must all give
		// FAILURE.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(gen.generateKeyPair().getPrivate());
		s.update("{}".getBytes("UTF-8"));
		// transdata %7B%7D is the URL-encoded "{}" that was signed, and the Base64 signature is
		// URL-encoded in the same way.
		String sign = "transdata=%7B%7D&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8") + "&signtype=";
		for (String value : new String[] {sign + "RSA", null, sign + "MD5"}) {
			IAppPay.setResult(0, value, "");
			assertEquals("FAILURE|", pay("IPAY_WEIXIN"));
		}
	}

	@Test
	public void heepayChannels() {
		assertEquals("ONGOING|W1", pay("HEEPAY_WEIXIN"));
		// HEEPAY_WEIXIN is expected to start WelcomeActivity for a result.
		assertEquals(WelcomeActivity.class.getName(), shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("ONGOING|W1", pay("HEEPAY_WEIXIN_WAP"));
		// The WAP channel is expected to set weixin_pay_wap... the weixin_wap_pay flag in the
		// qihoo_sdk preferences and start a page whose function_code is 263.
		assertTrue(act.getSharedPreferences("qihoo_sdk", 0).getBoolean("weixin_wap_pay", false));
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(263, page.getIntExtra("function_code", 0));
		// With no active network, openWeixinPage is expected to show the network toast checked
		// below.
		shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WeixinPay.openWeixinPage(act, false, "http://w");
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAnswers() {
		assertEquals("SUCCESS|W2", order("{'error_code':0,'order_id':'W2'}"));
		// Any non-zero error_code other than the two mapped below is expected to become
		// ORDER_FAILURE.
		assertEquals("ORDER_FAILURE|", order("{'error_code':400}"));
		assertEquals("TOKEN_INVALID|", order("{'error_code':4010201}"));
		assertEquals("QT_INVALID|", order("{'error_code':4009911}"));
		assertEquals("ORDER_FAILURE|", order("{'code':'F','paydata':'p'}"));
		assertEquals("ORDER_FAILURE|", order("{'x':1}"));
		assertEquals("LOCERROR|", order(null));
	}
}
