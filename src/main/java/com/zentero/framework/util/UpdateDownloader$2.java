package com.zentero.framework.util;

class UpdateDownloader$2 extends Thread {
	final UpdateDownloader downloader;

	UpdateDownloader$2(UpdateDownloader paramUpdateDownloader) {
		this.downloader = paramUpdateDownloader;
	}

	@Override
	public void run() {
		// Block until another thread notifies the lock, then resume on the handler's thread
		synchronized (UpdateDownloader.lock) {
			try {
				UpdateDownloader.lock.wait();
			} catch (InterruptedException localInterruptedException) {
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
