/*
 * Bridges the request started by checkUpdate to the downloader's shared state. parseResponse hands
 * the JSON to the downloader's parser, and onSuccess passes the result to handleInfo, which stores
 * it and sets WAIT_DOWNLOAD. With no client callback the download then starts at once. Failures
 * set UNDO and go to whichever callback is present.
 */
package com.zentero.framework.util;

import com.zentero.framework.net.handler.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles the update-check response. It parses the response into UpdateInfo, then either asks the
 * client or starts the download.
 */
class UpdateCheckHandler extends JsonResponseHandler {
	final UpdateDownloader downloader;

	UpdateCheckHandler(UpdateDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	protected Object parseResponse(Header[] headers, JSONObject json) {
		return parse(headers, json);
	}

	public void handleInfo(Header[] headers,
			UpdateDownloader.UpdateInfo info) {
		// State and info are set before the client is told, so a client that calls startDownload
		// inside onUpdateAvailable finds info in place.
		this.downloader.state = UpdateDownloader.UpdateState.WAIT_DOWNLOAD;
		this.downloader.info = info;
		// With a client callback, the client decides whether to download. Without one, the
		// download starts at once.
		if (this.downloader.clientCallback != null) {
			this.downloader.clientCallback.onUpdateAvailable(info.version,
					info.description, info);
			return;
		}
		this.downloader.startDownload();
	}

	protected UpdateDownloader.UpdateInfo parse(
			Header[] headers, JSONObject json) {
		return this.downloader.parser.parse(headers, json);
	}

	@Override
	public void onFailed(int code) {
		this.downloader.state = UpdateDownloader.UpdateState.UNDO;
		// Failures go to the client callback if one is set, otherwise to the download callback as
		// index 0. Having neither throws.
		if (this.downloader.clientCallback != null) {
			this.downloader.clientCallback.onCheckFailed(code);
			return;
		}
		if (this.downloader.downloadCallback == null)
			throw new UnsupportedOperationException(
					"必须要设定ClientUpdateDownloadCallback");
		// The download callback sees the same index 0 here that the first file's download uses.
		this.downloader.downloadCallback.onDownloadFailed(0, code);
	}

	@Override
	public void onSuccess(Header[] headers, Object parsed) {
		// The cast relies on parseResponse returning the parser's UpdateInfo.
		handleInfo(headers,
				(UpdateDownloader.UpdateInfo) parsed);
	}
}
