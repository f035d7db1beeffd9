/*
 * Runs prepareDownload off the UI thread, since it may open a network connection and resize the
 * file.
 */
package com.eldato.offersdk.android.download;

/**
 * 开始下载前准备
 */
final class StartDownloadTask implements Runnable {
	private DownloadProgressView progressView;

	StartDownloadTask(DownloadProgressView progressView) {
		this.progressView = progressView;
	}

	public final void run() {
		progressView.prepareDownload(progressView.url);
	}
}
