/*
 * Starts downloading once preparation is done: polls ready every second, marks the url as
 * downloading and launches one DownloadThread per segment from its stored progress.
 */
package com.eldato.offersdk.android.download;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.DownloadInfo;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.CrashReporter;

final class StartDownloadRunner implements Runnable {
	private DownloadProgressView progressView;

	StartDownloadRunner(DownloadProgressView progressView) {
		this.progressView = progressView;
	}

	public final void run() {
		try {
			// 等待下载文件大小同步完成
			while (!progressView.ready) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (progressView.ready) {
					break;
				}
			}
			// 启动各分段的下载线程
			if (progressView.segments != null) {
				AdConfig.flagMap.put(progressView.url, Constants.stateDownloading);
				for (DownloadInfo info : progressView.segments) {
					DownloadThread t = new DownloadThread(progressView,
							info.getThreadId(), info.getStartPos(), info
									.getEndPos(), info.getCompleteSize(), info
									.getFilePath());
					t.start();
					// Added after start so that resume can later notify each waiting thread.
					progressView.threads.add(t);
				}
			}
		} catch (Exception e) {
			CrashReporter.reportError("download apk failed", e);
		}
	}
}
