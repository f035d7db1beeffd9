package com.eldato.offersdk.android.download;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	private OfferClickListener owner;

	private DownloadClickListener(OfferClickListener owner) {
		this.owner = owner;
	}

	DownloadClickListener(OfferClickListener owner, byte unused) {
		this(owner);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.startDownload();
	}
}
