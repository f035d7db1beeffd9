/*
 * UI-thread step run after a download completes: relabels the offer item's button as an install
 * prompt, shows a long toast with the app title, then hands the apk file name to the installer.
 */
package com.eldato.offersdk.android.download;

import android.text.Html;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

final class CompleteTask implements Runnable {
	private DownloadThread thread;

	CompleteTask(DownloadThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// A detached view has no parent, so in that case only the toast and the install call run.
		if (thread.progressView.getParent() != null) {
			Button button = (Button) ((RelativeLayout) thread.progressView
					.getParent()).findViewById(OfferItemView.buttonId);
			button.setText(Html.fromHtml("立即安装"));
		}
		Toast.makeText(
				thread.progressView.activity,
				thread.progressView.app.getTitle() + " 下载完成", Toast.LENGTH_LONG).show();
		OfferClient.installApk(thread.progressView.activity, thread.progressView.app.getPackageName() + ".apk");
	}
}
