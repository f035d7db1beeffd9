package com.eldato.offersdk.android.download;

import android.text.Html;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

final class FailureTask implements Runnable {
	private DownloadThread thread;

	FailureTask(DownloadThread thread) {
		this.thread = thread;
	}

	public final void run() {
		if (thread.progressView.getParent() != null) {
			Button button = (Button) ((RelativeLayout) thread.progressView
					.getParent()).findViewById(OfferItemView.buttonId);
			button.setText(Html.fromHtml("下载文件失败，请重试"));
		}
		Toast.makeText(
				thread.progressView.activity,
				new StringBuilder(String.valueOf(
						thread.progressView.app.getTitle())).append(
						" 下载异常").toString(), Toast.LENGTH_SHORT).show();
	}
}
