/*
 * Handles one file request for UpdateDownloader and reports each progress step, each finished file
 * and each failure code to its downloadCallback. Success calls downloadFile for index + 1, so
 * files are fetched strictly one after another until the index passes the map's size. A network
 * error on a first attempt calls downloadFile for the same index with retried set. Any other
 * failure sets WAIT_DOWNLOAD and starts a RetryThread.
 */
package com.zentero.framework.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.Header;

import com.zentero.framework.net.NetRequest;
import com.zentero.framework.net.handler.FileResponseHandler;

/**
 * Downloads one file of the update. It chains to the next index on success and retries once on
 * error 10.
 */
class FileDownloadHandler extends FileResponseHandler {
	final UpdateDownloader downloader;
	private final int index;
	/**
	 * True on the second attempt, so a repeated network error falls through to reporting instead
	 * of retrying again.
	 */
	private final boolean retried;
	private final File targetFile;

	FileDownloadHandler(UpdateDownloader downloader,
			File file, boolean resume,
			NetRequest request, int index, boolean retried,
			File targetFile) throws IOException {
		super(file, resume, request);
		this.downloader = downloader;
		this.index = index;
		this.retried = retried;
		this.targetFile = targetFile;
	}

	@Override
	public void onFileReceived(Header[] headers, File file) {
		// The callback hears of the finished file before the next file's request begins.
		this.downloader.downloadCallback.onFileDownloaded(this.index, file);
		// Each finished file starts the next index, with its retry flag reset.
		this.downloader.downloadFile(this.index + 1, false);
	}

	@Override
	public void onDownloadProgress(int done, int total) {
		// Percent rounded half-up to two decimals. For example, 1 of 3 bytes gives 33.33. The
		// result is then clamped to 0..100.
		float percent = new BigDecimal((float) done / total * 100.0F).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();
		this.downloader.downloadCallback.onProgress(this.index,
				Math.max(0.0F, Math.min(100.0F, percent)));
	}

	@Override
	public void onFailed(int code) {
		// Error 10 gets exactly one retry of the same index, and only when the target file has a
		// download entry.
		if ((code == NetRequest.ERROR_NETWORK) && (!this.retried)
				&& (this.downloader.info.downloads.get(this.targetFile) != null)) {
			this.downloader.downloadFile(this.index, true);
			return;
		}
		this.downloader.downloadCallback.onDownloadFailed(this.index, code);
		// Other failures are reported, the state goes back to WAIT_DOWNLOAD, and a later attempt
		// is scheduled.
		this.downloader.state = UpdateDownloader.UpdateState.WAIT_DOWNLOAD;
		this.downloader.retryLater();
	}
}
