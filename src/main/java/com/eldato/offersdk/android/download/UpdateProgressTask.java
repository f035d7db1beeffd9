/*
 * UI-thread refresh posted after each buffer a DownloadThread writes; shows the shared byte total
 * on the bar and as a percentage.
 */
package com.eldato.offersdk.android.download;

/**
 * 更新进度条界面
 */
final class UpdateProgressTask implements Runnable {
	private DownloadThread thread;
	UpdateProgressTask(DownloadThread thread) {
		this.thread = thread;
	}
	public final void run() {
		thread.progressView.progressBar.setProgress(thread.progressView.downloadedBytes.get());
		// Example: 2500 of 10000 bytes gives 25%.
		float p = (float)thread.progressView.downloadedBytes.get() / thread.progressView.fileSize * 100;
		thread.progressView.percentText.setText((int)p + "%");
	}
}
