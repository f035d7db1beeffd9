/*
 * UI-thread step run after a failed download: sets the item button to a retry message when the
 * view is attached, and shows a short toast with the app title.
 */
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
				thread.progressView.app.getTitle() + " 下载异常", Toast.LENGTH_SHORT).show();
	}
}
