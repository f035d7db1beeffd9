/*
 * Positive-button handler for the offer dialog built in OfferClickListener; pressing it hands
 * control to the owner's startDownload.
 */
package com.eldato.offersdk.android.download;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	private OfferClickListener owner;

	DownloadClickListener(OfferClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.startDownload();
	}
}
