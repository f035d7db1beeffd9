/*
 * Updates one offer row from messages: handleMessage reads the owning OfferItemView's
 * package-private fields and the shared AdConfig.flagMap and statusMap, keyed by the offer's
 * download URL, to attach a progress view or relabel the action button. OfferItemView creates one
 * handler per row and passes it to OfferClickListener and, for banner rows, to
 * DownloadProgressView.
 */
package com.eldato.offersdk.android.download;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.util.Constants;

final class OfferItemHandler extends Handler {

	private OfferItemView owner;

	OfferItemHandler(OfferItemView owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Attaches the progress view only if the row is visible, has a recorded state and progress
		// entry, and does not already hold a progress view; otherwise just passes the pending
		// ad type along.
		case 1000:
			if (owner.isShown() && owner.container != null && owner.offer != null
					&& AdConfig.flagMap.containsKey(owner.offer.getDownloadUrl())
					&& AdConfig.statusMap.get(owner.offer.getDownloadUrl()) != null
					&& owner.container.findViewById(OfferItemView.progressViewId) == null) {
				AdLogger.write("执行更新操作 " + this);
				owner.attachProgressView(owner.context, owner.offer,
						owner.adType);
			} else {
				if (owner.progressView != null)
					owner.progressView.setPendingValue(owner.adType);
			}
			break;
		// Without a flag entry the button falls back to the offer description; a flag value
		// outside the four known states leaves the current label untouched.
		case 1001:
			if (owner.offer != null) {
				if (AdConfig.flagMap.get(owner.offer.getDownloadUrl()) == null) 
					owner.actionButton.setText(Html.fromHtml(owner.offer.getDescription()));
				else {
					int status = AdConfig.flagMap.get(owner.offer.getDownloadUrl());
					AdLogger.write("执行更新操作 status:" + status + " " + this);
					if (status == Constants.stateDownloading)
						owner.actionButton.setText("下载中");
					else if (status == Constants.statePaused)
						owner.actionButton.setText("点击继续下载");
					else if (status == Constants.stateFailed)
						owner.actionButton.setText("下载文件失败，请重试");
					else if (status == Constants.stateDownloaded) 
						owner.actionButton.setText("立即安装");
				}
			}
		}
		// Every message, handled or not, still reaches the base Handler.
		super.handleMessage(msg);
	}

}
