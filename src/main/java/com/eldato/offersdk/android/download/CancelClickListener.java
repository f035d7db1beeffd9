package com.eldato.offersdk.android.download;

import android.content.DialogInterface;
import android.util.Log;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private CancelClickListener(OfferClickListener owner) {
	}

	CancelClickListener(OfferClickListener owner, byte unused) {
		this(owner);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("====", "IsNegativeButton");
		dialog.cancel();
	}
}
