/*
 * Tests CoinPayLauncher.requestOrder against a LocalServer /coin_order reply, with the
 * qcoin_pwd_switch preference chosen per call. Callback results are compared as "code|id"; on a
 * full answer, QcoinActivity is expected to be started for a result with the returned token.
 */
package com.qihoo.gamecenter.sdk.pay.coin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dm.cyzz.qihu.LocalServer;
import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.zentero.qcoinpay.QcoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CoinPayLauncherTest {
	LocalServer server;
	Activity act = Robolectric.setupActivity(Activity.class);
	volatile String answer;
	String result;

	@Before
	public void setUp() throws Exception {
		// A null answer makes the server reply 500 with body "null", which is expected as
		// LOCERROR.
		server = new LocalServer().handle("/coin_order", (r, ex) -> LocalServer.send(ex, answer == null ? 500 : 200, (answer + "").getBytes("UTF-8")));
		System.setProperty(HttpTasks.SERVER, server.url(""));
	}

	@After
	public void tearDown() {
		server.close();
		System.clearProperty(HttpTasks.SERVER);
	}

	String order(int qcoinPwd, String order) {
		// commit writes the switch synchronously, so it is in place before requestOrder reads the
		// preferences.
		act.getSharedPreferences("qihoo_sdk", 0).edit().putInt("qcoin_pwd_switch", qcoinPwd).commit();
		answer = order;
		result = null;
		// The intent's amount extra is expected to be posted as the form field amount=6.
		new CoinPayLauncher(act, new Intent().putExtra("amount", "6"), (c, id, m) -> result = c + "|" + id).requestOrder();
		LocalServer.waitFor(() -> result != null);
		return result;
	}

	@Test
	public void requestOrderOpensQcoin() {
		// With the switch on, a record holding token and seckey is expected to give ONGOING and
		// open QcoinActivity with request code 2.
		assertEquals("ONGOING|C1", order(1, "{'error_code':0,'order_id':'C1','record':{'token':'t','seckey':'s'}}"));
		assertEquals("amount=6", server.requests.get(0).body);
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		assertEquals(QcoinActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("t", started.intent.getStringExtra("token"));
	}

	@Test
	public void orderAnswers() {
		// A record lacking seckey is expected to be refused as ORDER_FAILURE.
		assertEquals("ORDER_FAILURE|", order(1, "{'error_code':0,'order_id':'C1','record':{'token':'t'}}"));
		assertEquals("SUCCESS|C2", order(1, "{'error_code':0,'order_id':'C2'}"));
		// The same reply, error_code 0 with no order_id, is expected to give FAILURE with the
		// switch on but ORDER_FAILURE with it off, see the assert with switch 0 below.
		assertEquals("FAILURE|", order(1, "{'error_code':0}"));
		assertEquals("TOKEN_INVALID|", order(1, "{'error_code':4010201}"));
		assertEquals("LOCERROR|", order(1, null));
		assertEquals("SUCCESS|C3", order(0, "{'error_code':0,'order_id':'C3'}"));
		assertEquals("ORDER_FAILURE|", order(0, "{'error_code':0}"));
		assertEquals("QT_INVALID|", order(0, "{'error_code':4009913}"));
		assertEquals("LOCERROR|", order(0, null));
	}
}
