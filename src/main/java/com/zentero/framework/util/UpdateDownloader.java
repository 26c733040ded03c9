/*
 * Holds the state shared by the check and download handlers: the parsed UpdateInfo, two callbacks
 * and an UpdateState. The state moves to CHECKING on checkUpdate, WAIT_DOWNLOAD after a good
 * check, DOWNLOADING on startDownload and DONE once the last index passes. startDownload needs a
 * successful check first, because downloadFile reads info. Each file is handled by a
 * FileDownloadHandler that calls downloadFile for the next index. A failure parks a RetryThread on
 * the static lock, which onNetworkAvailable releases.
 */
package com.zentero.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import com.zentero.framework.net.NetRequest;

/**
 * Checks an address for an update, then downloads its files one after another. A failed download
 * starts again once onNetworkAvailable() is called.
 */
public class UpdateDownloader {
	public enum UpdateState {
		UNDO, CHECKING, WAIT_DOWNLOAD, DOWNLOADING, DONE
	}

	public static class UpdateInfo {
		public final String version;
		public final String description;
		/** Each target file with its address, downloaded in the map's order. */
		public final Map<File, String> downloads;

		public UpdateInfo(String version, String description, Map<File, String> downloads) {
			this.version = version;
			this.description = description;
			this.downloads = downloads;
		}
	}

	public interface UpdateParser {
		UpdateInfo parse(Header[] headers, JSONObject json);
	}

	public interface ClientUpdateDownloadCallback {
		void onUpdateAvailable(String version, String description, UpdateInfo info);

		void onCheckFailed(int code);
	}

	public interface DownloadCallback {
		void onFileDownloaded(int index, File file);

		void onProgress(int index, float percent);

		void onDownloadFailed(int index, int code);
	}

	/**
	 * Static, so one onNetworkAvailable call wakes the retry threads of every downloader at once.
	 */
	static final Object lock = new Object();

	private final String url;
	final UpdateParser parser;
	/**
	 * Bound to the main looper, so a startDownload posted from a RetryThread runs on the main
	 * thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	UpdateState state = UpdateState.UNDO;
	UpdateInfo info;
	ClientUpdateDownloadCallback clientCallback;
	DownloadCallback downloadCallback;

	public UpdateDownloader(String url, UpdateParser parser) {
		this.url = url;
		this.parser = parser;
	}

	public void setClientCallback(ClientUpdateDownloadCallback clientCallback) {
		this.clientCallback = clientCallback;
	}

	public void setDownloadCallback(DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public UpdateState getState() {
		return this.state;
	}

	public void checkUpdate() {
		this.state = UpdateState.CHECKING;
		new NetRequest(this.url).execute(new UpdateCheckHandler(this));
	}

	public void startDownload() {
		this.state = UpdateState.DOWNLOADING;
		downloadFile(0, false);
	}

	/** The caller's word that the network is back: downloads waiting for it start again. */
	public static void onNetworkAvailable() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	void downloadFile(int index, boolean retried) {
		// An empty map finishes at once: index 0 is not below size 0, so the state goes straight
		// to DONE.
		if (index >= this.info.downloads.size()) {
			this.state = UpdateState.DONE;
			return;
		}
		// The list is rebuilt for every file, so index i picks the map's i-th entry each time
		// while the map stays unchanged.
		Map.Entry<File, String> entry = new ArrayList<Map.Entry<File, String>>(
				this.info.downloads.entrySet()).get(index);
		NetRequest request = new NetRequest(entry.getValue());
		try {
			// retried is passed twice: as the base handler's resume argument and as the handler's
			// own retried field.
			request.execute(new FileDownloadHandler(this, entry.getKey(), retried, request, index,
					retried, entry.getKey()));
		} catch (IOException e) {
			this.downloadCallback.onDownloadFailed(index, NetRequest.ERROR_FILE);
			this.state = UpdateState.WAIT_DOWNLOAD;
			retryLater();
		}
	}

	void retryLater() {
		new RetryThread(this).start();
	}
}
