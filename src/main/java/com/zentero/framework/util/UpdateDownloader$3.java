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
class UpdateDownloader$3 extends FileResponseHandler {
	final UpdateDownloader downloader;
	private final int index;
	private final boolean retried;
	private final File targetFile;

	UpdateDownloader$3(UpdateDownloader paramUpdateDownloader,
			File paramFile1, boolean paramBoolean,
			NetRequest paramRequest, int paramInt, boolean paramBoolean1,
			File paramFile2) throws IOException {
		super(paramFile1, paramBoolean, paramRequest);
		this.downloader = paramUpdateDownloader;
		this.index = paramInt;
		this.retried = paramBoolean1;
		this.targetFile = paramFile2;
	}

	@Override
	public void onFileReceived(Header[] paramArrayOfHeader, File paramFile) {
		this.downloader.downloadCallback.onFileDownloaded(this.index, paramFile);
		// Each finished file starts the next index, with its retry flag reset.
		this.downloader.downloadFile(this.index + 1, false);
	}

	@Override
	public void onDownloadProgress(int paramInt1, int paramInt2) {
		// Percent rounded half-up to two decimals. For example, 1 of 3 bytes gives 33.33. The
		// result is then clamped to 0..100.
		float f = new BigDecimal((float) paramInt1 / paramInt2 * 100.0F).setScale(2,
				4).floatValue();
		this.downloader.downloadCallback.onProgress(this.index,
				Math.max(0.0F, Math.min(100.0F, f)));
	}

	@Override
	public void onFailed(int paramInt) {
		// Error 10 gets exactly one retry of the same index, and only when the target file has a
		// download entry.
		if ((paramInt == 10) && (!this.retried)
				&& (this.downloader.info.downloads.get(this.targetFile) != null)) {
			this.downloader.downloadFile(this.index, true);
			return;
		}
		this.downloader.downloadCallback.onDownloadFailed(this.index, paramInt);
		// Other failures are reported, the state goes back to WAIT_DOWNLOAD, and a later attempt
		// is scheduled.
		this.downloader.state = UpdateDownloader.UpdateState.WAIT_DOWNLOAD;
		this.downloader.retryLater();
	}
}
