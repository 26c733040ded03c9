/*
 * Tests MobilePwdVerifier.verifyPassword with QcoinUtil answering from a canned status and reply,
 * with no server involved. The callback appends "start;" and then the result code plus any
 * plain-text message to log, which is read after one idle of the main looper.
 */
package com.qihoo.gamecenter.sdk.pay.verify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.zentero.qcoinpay.QcoinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobilePwdVerifierTest {
	String log;
	PayApi.PayCallback cb = new PayApi.PayCallback() {
		public void onStart() {
			log += "start;";
		}

		public void onPayResult(PayApi.PayResultCode c, String id, String m) {
			// Messages that start with "{" are left out, so raw JSON replies don't enter log and
			// only the code and plain-text messages are compared.
			log += c + (m.startsWith("{") ? "" : m);
		}
	};

	String verify(Intent intent, int status, String reply) {
		QcoinUtil.setReply(status, reply);
		log = "";
		new MobilePwdVerifier(RuntimeEnvironment.getApplication()).verifyPassword(intent, cb);
		// The test reads log straight after this single idle, so the result is expected once the
		// tasks posted to the main looper have run.
		shadowOf(Looper.getMainLooper()).idle();
		return log;
	}

	static Intent intent(String pwd, String qid) {
		return new Intent().putExtra("pay_pwd", pwd).putExtra("qihoo_user_id", qid);
	}

	@Test
	public void verifyPasswordGivesToken() {
		assertEquals("start;VERIFY_MOBILE_PAY_PWD_SUCCESS t", verify(intent("1", "q"), 200, "{'errno':0,'token':' t'}"));
	}

	@Test
	public void verifyAnswers() {
		// A missing intent, an empty password or a null user id are expected to fail silently,
		// without even onStart.
		assertEquals("", verify(null, 200, "{}"));
		assertEquals("", verify(intent("", "q"), 200, "{}"));
		assertEquals("", verify(intent("1", null), 200, "{}"));
		// Each rule has the errno in its digits and the expected code in its letters:
		// "2545MOBILE_PAY_PWD_ERROR" sends errno 2545 and expects "start;MOBILE_PAY_PWD_ERROR",
		// while "1011" and "2506" expect onStart and no result.
		String[] rules = {"1008QT_INVALID", "2537NO_MOBILE_PAY_PWD", "2545MOBILE_PAY_PWD_ERROR", "2544MOBILE_PAY_PWD_ERROR_LOCK", "1011", "2506", "9LOCERROR"};
		for (String rule : rules) {
			assertEquals("start;" + rule.replaceAll("\\d", ""), verify(intent("1", "q"), 200, "{'errno':" + rule.replaceAll("\\D", "") + "}"));
		}
		// A non-200 status is expected to give LOCERROR with the raw body as message, plus a
		// toast.
		assertEquals("start;LOCERRORdown", verify(intent("1", "q"), 503, "down"));
		assertEquals("网络环境不通", ShadowToast.getTextOfLatestToast());
	}
}
