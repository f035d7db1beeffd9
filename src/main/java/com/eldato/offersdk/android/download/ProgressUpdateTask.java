/*
 * Restores the bar and percent text from the totals computed by prepareDownload, and marks the url
 * downloaded when they show a full file.
 */
package com.eldato.offersdk.android.download;

import android.text.Html;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.util.Constants;

/**
 * 更换界面显示进度
 */
final class ProgressUpdateTask implements Runnable {
	private final String path;

	private DownloadProgressView progressView;

	ProgressUpdateTask(DownloadProgressView progressView, String path) {
		this.progressView = progressView;
		this.path = path;
	}

	public final void run() {
		// 初始化进度条状态
		progressView.progressBar.setMax(progressView.fileSize);
		progressView.progressBar.setProgress(progressView.downloadedBytes.get());
		// Example: 300 of 1000 bytes gives 30.0, shown as 30%.
		float p = ((float) progressView.downloadedBytes.get() / progressView.fileSize) * 100;
		progressView.percentText.setText(((int) p) + "%");

		// 已经下载完成
		if (p == 100f) {

			if (progressView.getParent() != null) {
				Button button = (Button) ((RelativeLayout) progressView
						.getParent()).findViewById(OfferItemView.buttonId);
				button.setText(Html.fromHtml("立即安装"));
			}
			// path, which callers pass as the url, is the flagMap key.
			AdConfig.flagMap.put(path, Constants.stateDownloaded);
		}
	}
}
