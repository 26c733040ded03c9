/*
 * Drives SdkManager through AppActivity message codes, with a LocalServer answering the user-info
 * request. send() posts a code and returns the last intent handed to Matrix, and answer() feeds a
 * JSON reply to Matrix's last callback. The resulting Lua calls are read from the shared bridge
 * list. login() chains send and answer and then polls until the game hears LoginDataRefesh.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dm.cyzz.qihu.LocalServer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
	/**
	 * A successful SDK login answer, errno 0 with access token tk; the token later shows up in the
	 * user query and in the pay intent.
	 */
	static final String TOKEN = "{\"errno\":0,\"data\":{\"access_token\":\"tk\"}}";
	LocalServer server;
	List<String> calls = Cocos2dxLuaJavaBridge.calls();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		// Points the user-info request at the local server; tearDown clears it again so that no
		// override remains.
		System.setProperty(QihooUserInfoTask.SERVER, server.url(""));
		Robolectric.buildActivity(AppActivity.class).setup();
		// Static flags, set to true here so that every test starts allowed to log in and refresh.
		SdkManager.loginAllowed = SdkManager.refreshAllowed = true;
		calls.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty(QihooUserInfoTask.SERVER);
		server.close();
	}

	Intent send(int what, String obj) {
		AppActivity.sendMessage(what, obj);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the previous intent when the message sends nothing to the SDK, which the
		// assertSame checks rely on.
		return Matrix.getLastIntent();
	}

	void answer(String json) {
		Matrix.getLastCallback().onFinished(json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void login(int what) {
		send(what, null);
		answer(TOKEN);
		LocalServer.waitFor(() -> calls.contains("3001:LoginDataRefesh"));
	}

	@Test
	public void loginFetchesUserAndTellsGame() {
		server.reply("/user/me", 200, "{\"id\":\"7\",\"name\":\"玩家\"}");
		Intent intent = send(1036, null);
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(257, intent.getIntExtra("function_code", 0));
		Matrix.getLastCallback().onFinished(TOKEN);
		// A progress dialog covers the user fetch that follows the token and closes once the game
		// is told.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LocalServer.waitFor(() -> calls.contains("3001:LoginDataRefesh"));
		assertFalse(dialog.isShowing());
		// The user query carries the token from the SDK answer together with the app key.
		assertEquals("access_token=tk&app_key=" + Matrix.getAppKey(null), server.requests.get(0).query);
		String json = SdkManager.getInstance().toJsonParams();
		for (String s : new String[] {"\"login\":\"success\"", "\"user_name\":\"玩家\"", "\"token\":\"tk\"", "\"loginType\":\"from_360\"", "\"app_id\":1297305671"})
			assertTrue(json, json.contains(s));
	}

	@Test
	public void accountCenterLogsIn() {
		server.reply("/user/me", 200, "{\"id\":\"7\"}");
		login(1037);
		assertEquals(258, Matrix.getLastIntent().getIntExtra("function_code", 0));
		assertEquals("success", SdkManager.params.get("login"));
	}

	@Test
	public void logoutClearsParams() {
		server.reply("/user/me", 200, "{\"id\":\"7\"}");
		login(1036);
		send(1035, null);
		assertTrue(SdkManager.params.isEmpty());
	}

	@Test
	public void loginFailures() {
		// An error, a missing errno, and errno 0 with no token all fail at the SDK step, each with
		// exactly one LoginDataRefesh.
		for (String sdk : new String[] {"{\"errno\":-1}", "{}", "{\"errno\":0}"}) {
			calls.clear();
			send(1036, null);
			answer(sdk);
			assertEquals("failure", SdkManager.params.get("login"));
			assertEquals(List.of("3001:LoginDataRefesh"), calls);
		}
		// Queued in turn for the three logins below: an empty id, a body that is not JSON, and
		// HTTP 500 each fail the user step.
		server.reply("/user/me", 200, "{\"id\":\"\"}").reply("/user/me", 200, "oops").reply("/user/me", 500, "");
		for (int i = 0; i < 3; i++) {
			calls.clear();
			login(1036);
			assertEquals("failure", SdkManager.params.get("login"));
		}
	}

	@Test
	public void cancellingProgressCancelsRequest() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// Holds back the user reply until released, so the dialog can be cancelled while the
		// request is in flight.
		server.handle("/user/me", (r, ex) -> {
			try { release.await(); } catch (InterruptedException e) { }
			LocalServer.send(ex, 200, "{\"id\":\"7\"}".getBytes());
		});
		send(1036, null);
		answer(TOKEN);
		LocalServer.waitFor(() -> server.requests.size() == 1);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		// Gives the late reply time to come back; after idling, neither the game nor params may
		// show any trace of it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.isEmpty());
		assertNull(SdkManager.params.get("login"));
	}

	@Test
	public void payGoesToSdkAndReportsResult() {
		server.reply("/user/me", 200, "{\"id\":\"7\"}");
		login(1036);
		Intent pay = send(1024, "{\"appUserId\":\"u1\",\"sdkUserId\":\"s1\",\"price\":6,\"proName\":\"钻石\",\"proId\":\"p1\",\"roleId\":\"r1\",\"memo\":\"m\",\"orderId\":\"o1\"}");
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		// A price of 6 gives an amount of "600", a factor of 100; the rate is "10" here.
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("10", pay.getStringExtra("rate"));
		assertEquals("tk", pay.getStringExtra("access_token"));
		// qihoo_user_id comes from sdkUserId and app_order_id from orderId; the remaining fields
		// are not checked.
		assertEquals("s1", pay.getStringExtra("qihoo_user_id"));
		assertEquals("o1", pay.getStringExtra("app_order_id"));
		assertEquals("http://api.example/app_pay/S360_callback.aspx", pay.getStringExtra("notify_uri"));
		assertEquals(AppActivity.instance.getString(com.dm.cyzz.qihu.R.string.app_name), pay.getStringExtra("app_name"));
		calls.clear();
		answer("{\"error_code\":0}");
		assertEquals(List.of("3001:OnSuccess"), calls);
	}

	@Test
	public void payResultCodes() {
		server.reply("/user/me", 200, "{\"id\":\"7\"}");
		String[][] cases = {{"{\"error_code\":-1}", "OnGiveUp"}, {"{\"error_code\":1}", "OnFailure"},
				{"{\"error_code\":99}", "OnFailure"}, {"", "OnFailure"}, {"x", "OnFailure"}, {"{\"error_code\":-2}", ""}};
		for (String[] c : cases) {
			send(1024, "{\"price\":1}");
			calls.clear();
			answer(c[0]);
			assertEquals(c[1].isEmpty() ? List.of() : List.of("3001:" + c[1]), calls);
		}
		// After either of these codes, the next pay never reaches the SDK (the last intent is
		// unchanged) and only asks the game to refresh its login; a new login lifts this, as the
		// final pay shows.
		for (String code : new String[] {"4010201", "4009911"}) {
			send(1024, "{\"price\":1}");
			calls.clear();
			answer("{\"error_code\":" + code + "}");
			assertEquals(List.of("3001:OnFailure", "3001:LoginDataRefesh"), calls);
			Intent last = Matrix.getLastIntent();
			calls.clear();
			assertSame(last, send(1024, "{\"price\":1}"));
			assertEquals(List.of("3001:LoginDataRefesh"), calls);
			calls.clear();
			login(1036);
		}
		assertEquals(1025, send(1024, "{\"price\":1}").getIntExtra("function_code", 0));
	}

	@Test
	public void verifyLoginOpensProfileWhenNotVerified() {
		Intent check = send(2014, "q1");
		assertEquals(2052, check.getIntExtra("function_code", 0));
		assertEquals("q1", check.getStringExtra("qihoo_user_id"));
		// status 1 leaves the last intent unchanged; status 0 then opens function 260 for the same
		// user.
		answer("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}");
		assertSame(check, Matrix.getLastIntent());
		answer("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		assertEquals(260, Matrix.getLastIntent().getIntExtra("function_code", 0));
		assertEquals("q1", Matrix.getLastIntent().getStringExtra("qihoo_user_id"));
	}

	@Test
	public void realNameVerifyOpensNetworkSettingsOnWhich2() {
		AppActivity.realNameVerify();
		assertEquals(2050, Matrix.getLastIntent().getIntExtra("function_code", 0));
		answer("{\"which\":\"1\"}");
		// Neither which 1 nor a non-JSON answer shows a dialog.
		answer("not json");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		answer("{\"which\":\"2\"}");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void reportDataGoesNoFurther() {
		// A baseline intent, so that assertSame can show that neither report reached the SDK.
		Intent last = send(1036, null);
		send(2048, "{\"submitType\":\"Other\",\"eventId\":\"e\",\"roleId\":\"r\"}");
		send(2048, "bad");
		assertSame(last, Matrix.getLastIntent());
		assertTrue(calls.isEmpty());
	}
}
