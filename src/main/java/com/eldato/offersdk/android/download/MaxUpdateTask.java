/*
 * Posted to the UI thread to set the progress bar's maximum to the shared fileSize.
 */
package com.eldato.offersdk.android.download;

/**
 * 更新进度条界面
 */
final class MaxUpdateTask implements Runnable {
	private DownloadThread thread;

	MaxUpdateTask(DownloadThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.progressView.progressBar.setMax(thread.progressView.fileSize);
	}
}
