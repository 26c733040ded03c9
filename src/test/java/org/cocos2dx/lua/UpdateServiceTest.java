/*
 * Runs UpdateService the way AppActivity.downloadApk starts it. start() takes the service intent
 * Robolectric recorded and creates and starts the service by hand, and each test then waits for
 * the text of notification 0 to reach a finish or failure string. Files land in external storage,
 * in a folder named after the package plus .apk. An existing file is accepted, resumed with a
 * Range request or discarded, judged by the MD5 given.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dm.cyzz.qihu.LocalServer;
import com.dm.cyzz.qihu.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Digests of the contents "abc" and "abcdef", which the tests write or serve.
	 */
	static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";
	static final String ABCDEF_MD5 = "e80b5017098950fc58aad83c8c14978e";
	LocalServer server;
	UpdateService service;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		// Mounted storage is required; once it is removed, the service fails before making any
		// request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.close();
	}

	File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + ".apk/" + name);
	}

	String text() {
		return shadowOf(service.notificationManager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	String res(int id) {
		return service.getString(id);
	}

	void start(String name, String path, String md5) {
		AppActivity.downloadApk(name, server.url(path), md5);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric only records startService, so the service is created here and given startId
		// 1.
		service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}

	void waitText(String expected) {
		LocalServer.waitFor(() -> text().equals(expected));
	}

	@Test
	public void downloadsApkAndNotifies() throws Exception {
		server.reply("/a.apk", 200, "apk-bytes");
		start("a.apk", "/a.apk", "5eabd6e40f5a6050aea5561ee6377d16");
		Notification first = shadowOf(service.notificationManager).getNotification(0);
		assertEquals(res(R.string.download_tickerText), first.tickerText.toString());
		assertTrue(text().matches("(?s)" + res(R.string.download_ing_1) + "\na.apk : \\d+%"));
		waitText("a.apk : " + res(R.string.download_finish));
		assertEquals("apk-bytes", Files.readString(file("a.apk").toPath()));
		Intent open = shadowOf(shadowOf(service.notificationManager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(file("a.apk")), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}

	@Test
	public void alreadyDownloadedMakesNoRequest() throws Exception {
		file("b.apk").getParentFile().mkdirs();
		Files.writeString(file("b.apk").toPath(), "abc");
		start("b.apk", "/b.apk", ABC_MD5);
		waitText("b.apk : " + res(R.string.download_finish));
		assertTrue(server.requests.isEmpty());
	}

	void resume(String name, String old, int status, String body, int text) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.writeString(file(name).toPath(), old);
		server.reply("/" + name, status, body);
		start(name, "/" + name, ABCDEF_MD5);
		// Only the finish text is prefixed with "name : "; failure texts stand alone.
		waitText((text == R.string.download_finish ? name + " : " : "") + res(text));
	}

	@Test
	public void partialFileIsResumedAndChecked() throws Exception {
		resume("c.apk", "abc", 206, "def", R.string.download_finish);
		// Three bytes are already on disk, so the request asks from byte 3 and the 206 body is
		// appended.
		assertEquals("bytes=3-", server.requests.get(0).headers.get("range"));
		assertEquals("abcdef", Files.readString(file("c.apk").toPath()));
		// A 200 answer to a range request replaces the file with the full body.
		resume("e.apk", "abc", 200, "abcdef", R.string.download_finish);
		assertEquals("abcdef", Files.readString(file("e.apk").toPath()));
		// "xyz" plus "def" fails the digest, which gives the network failure text and deletes the
		// file.
		resume("f.apk", "xyz", 206, "def", R.string.download_network_faild);
		assertFalse(file("f.apk").exists());
	}

	@Test
	public void networkErrorsNotify() {
		server.handle("/broken", (r, ex) -> ex.close());
		for (String path : new String[] {"/missing", "/broken"}) {
			// Neither a path with no reply set nor a connection closed without a response yields a
			// file; both show the network failure text.
			start(path.substring(1), path, "0");
			waitText(res(R.string.download_network_faild));
		}
	}

	@Test
	public void noStorageOrBadNameFailsWithoutRequest() {
		// A name leading out of the folder is refused at once, so the text is checked without
		// waiting.
		start("../x.apk", "/x.apk", "0");
		assertEquals(res(R.string.download_craete_faild), text());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start("d.apk", "/d.apk", "0");
		assertEquals(res(R.string.download_craete_faild), text());
		assertTrue(server.requests.isEmpty());
	}
}
