/*
 * Parks a new thread on the shared lock until UpdateDownloader.onNetworkAvailable notifies it. It
 * then posts startDownload to the main-looper handler, which begins again from index 0. Every
 * parked thread wakes on the same notify and posts its own start.
 */
package com.zentero.framework.util;

class RetryThread extends Thread {
	final UpdateDownloader downloader;

	RetryThread(UpdateDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		// Block until another thread notifies the lock, then resume on the handler's thread
		synchronized (UpdateDownloader.lock) {
			try {
				UpdateDownloader.lock.wait();
			} catch (InterruptedException e) {
			}
		}
		// startDownload runs on the handler's thread, even when the wait was interrupted.
		this.downloader.handler.post(new Runnable() {
			public void run() {
				downloader.startDownload();
			}
		});
	}
}
