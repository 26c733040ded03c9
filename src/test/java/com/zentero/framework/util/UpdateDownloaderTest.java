/*
 * Drives UpdateDownloader against a LocalServer, with the test itself acting as both callbacks.
 * Each event is recorded as a string in heard, so a test checks the whole sequence with one list
 * comparison. Tests queue server replies, call checkUpdate and then poll with LocalServer.waitFor
 * until the expected event or state appears.
 */
package com.zentero.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dm.cyzz.qihu.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest implements UpdateDownloader.ClientUpdateDownloadCallback,
		UpdateDownloader.DownloadCallback {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final List<String> heard = new ArrayList<>();
	private final LocalServer server;
	private final UpdateDownloader downloader;

	public UpdateDownloaderTest() throws Exception {
		server = new LocalServer();
		// dir.getRoot() is read inside the parser, not here, because the TemporaryFolder rule
		// creates its folder only after the test instance is built, and getRoot throws before
		// that.
		downloader = new UpdateDownloader(server.url("/check"), (headers, json) -> {
			// A LinkedHashMap keeps insertion order, which fixes the indexes the callbacks report:
			// 0 is a/1.bin and 1 is 2.bin.
			Map<File, String> files = new LinkedHashMap<>();
			files.put(new File(dir.getRoot(), "a/1.bin"), server.url("/1"));
			files.put(new File(dir.getRoot(), "2.bin"), server.url("/2"));
			return new UpdateDownloader.UpdateInfo(json.optString("v"), json.optString("d"), files);
		});
	}

	public void onUpdateAvailable(String version, String description, UpdateDownloader.UpdateInfo info) {
		heard.add("offer " + version + " " + description);
	}

	public void onCheckFailed(int code) {
		heard.add("check " + code);
	}

	public void onFileDownloaded(int index, File file) {
		heard.add("file " + index + " " + file.getName());
	}

	public void onProgress(int index, float percent) {
		heard.add(index + ":" + percent);
	}

	public void onDownloadFailed(int index, int code) {
		heard.add("failed " + index + " " + code);
	}

	@After
	public void close() {
		server.close();
	}

	private String content(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir.getRoot(), name).toPath()));
	}

	@Test
	public void checkOffersUpdateOrStartsDownload() throws Exception {
		server.reply("/check", 200, "{\"v\":\"1.2\",\"d\":\"new\"}").reply("/1", 200, "abc").reply("/2", 200, "xy");
		downloader.setClientCallback(this);
		downloader.checkUpdate();
		LocalServer.waitFor(() -> heard.size() == 1);
		assertEquals(UpdateDownloader.UpdateState.WAIT_DOWNLOAD, downloader.getState());
		// With only the download callback set, the same check goes on to download both files
		// instead of stopping at an offer.
		downloader.setClientCallback(null);
		downloader.setDownloadCallback(this);
		downloader.checkUpdate();
		LocalServer.waitFor(() -> downloader.getState() == UpdateDownloader.UpdateState.DONE);
		assertEquals("[offer 1.2 new, 0:100.0, file 0 1.bin, 1:100.0, file 1 2.bin]", heard.toString());
		assertEquals("xy", content("2.bin"));
	}

	@Test
	public void failedCheckGoesToTheCallbackSet() throws Exception {
		server.reply("/check", 500, "").reply("/check", 200, "[]");
		downloader.checkUpdate();
		// No callback is set yet, so nobody hears this check; waitFor on a condition that never
		// holds throws UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> LocalServer.waitFor(() -> false));
		downloader.setDownloadCallback(this);
		downloader.checkUpdate();
		LocalServer.waitFor(() -> heard.size() == 1);
		// The download callback is still set, yet this failure goes only to onCheckFailed, so the
		// client callback takes precedence.
		downloader.setClientCallback(this);
		downloader.checkUpdate();
		LocalServer.waitFor(() -> heard.size() == 2);
		assertEquals("[failed 0 5, check 5]", heard.toString());
		assertEquals(UpdateDownloader.UpdateState.UNDO, downloader.getState());
	}

	@Test
	public void brokenFileIsResumedOnceThenFailureWaitsForNetwork() throws Exception {
		server.handle("/1", (request, exchange) -> {
			// Promises 10 bytes but sends 4 and then breaks, so progress stops at 4 of 10, which
			// is the 40.0 in the expected list.
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("0123".getBytes());
			exchange.getResponseBody().flush();
			throw new java.io.IOException("cut");
		}).handle("/1", (request, exchange) -> {
			// The resumed request must ask for the bytes after the 4 already on disk; header names
			// are looked up in lower case.
			boolean resume = "bytes=4-".equals(request.headers.get("range"));
			LocalServer.send(exchange, resume ? 206 : 200, (resume ? "456789" : "0123456789").getBytes());
		}).reply("/2", 404, "").reply("/2", 200, "xy");
		server.reply("/check", 200, "{}");
		downloader.setDownloadCallback(this);
		downloader.checkUpdate();
		LocalServer.waitFor(() -> heard.contains("failed 1 11"));
		assertEquals("bytes=4-", server.requests.get(2).headers.get("range"));
		// Request 2 is the resume. The 404 on /2 then fails file 1 with code 11, and no further
		// event follows.
		assertEquals("[0:40.0, 0:100.0, file 0 1.bin, failed 1 11]", heard.toString());
		assertEquals("0123456789", content("a/1.bin"));
		assertEquals(UpdateDownloader.UpdateState.WAIT_DOWNLOAD, downloader.getState());
		// onNetworkAvailable is called on every poll until the download finishes; the retried /2
		// then gets the second queued reply, xy.
		LocalServer.waitFor(() -> {
			UpdateDownloader.onNetworkAvailable();
			return downloader.getState() == UpdateDownloader.UpdateState.DONE;
		});
		assertEquals("xy", content("2.bin"));
	}
}
