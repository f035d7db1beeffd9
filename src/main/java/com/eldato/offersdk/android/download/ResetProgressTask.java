/*
 * Posted after an oversized download total: zeroes the bar and replaces the percentage with a
 * placeholder.
 */
package com.eldato.offersdk.android.download;

/**
 * 更新进度条界面
 */
final class ResetProgressTask implements Runnable {
	private DownloadThread thread;

	ResetProgressTask(DownloadThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.progressView.progressBar.setProgress(0);
		thread.progressView.percentText.setText("--");
	}
}
