package com.zentero.framework.util;

import com.zentero.framework.net.handler.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles the update-check response. It parses the response into UpdateInfo, then either asks the
 * client or starts the download.
 */
class UpdateDownloader$1 extends JsonResponseHandler {
	final UpdateDownloader downloader;

	UpdateDownloader$1(UpdateDownloader paramUpdateDownloader) {
		this.downloader = paramUpdateDownloader;
	}

	@Override
	protected Object parseResponse(Header[] headers, JSONObject jsonobject) {
		return parse(headers, jsonobject);
	}

	public void handleInfo(Header[] paramArrayOfHeader,
			UpdateDownloader.UpdateInfo paramUpdateInfo) {
		this.downloader.state = UpdateDownloader.UpdateState.WAIT_DOWNLOAD;
		this.downloader.info = paramUpdateInfo;
		// With a client callback, the client decides whether to download. Without one, the
		// download starts at once.
		if (this.downloader.clientCallback != null) {
			this.downloader.clientCallback.onUpdateAvailable(paramUpdateInfo.version,
					paramUpdateInfo.description, paramUpdateInfo);
			return;
		}
		this.downloader.startDownload();
	}

	protected UpdateDownloader.UpdateInfo parse(
			Header[] headers, JSONObject jsonObject) {
		return this.downloader.parser.parse(headers, jsonObject);
	}

	@Override
	public void onFailed(int paramInt) {
		this.downloader.state = UpdateDownloader.UpdateState.UNDO;
		// Failures go to the client callback if one is set, otherwise to the download callback as
		// index 0. Having neither throws.
		if (this.downloader.clientCallback != null) {
			this.downloader.clientCallback.onCheckFailed(paramInt);
			return;
		}
		if (this.downloader.downloadCallback == null)
			throw new UnsupportedOperationException(
					"必须要设定ClientUpdateDownloadCallback");
		this.downloader.downloadCallback.onDownloadFailed(0, paramInt);
	}

	@Override
	public void onSuccess(Header[] paramArrayOfHeader, Object paramObject) {
		// The cast relies on parseResponse returning the parser's UpdateInfo.
		handleInfo(paramArrayOfHeader,
				(UpdateDownloader.UpdateInfo) paramObject);
	}
}
