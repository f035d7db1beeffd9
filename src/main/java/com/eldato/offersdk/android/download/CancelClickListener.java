/*
 * Dismisses the offer dialog when its negative button is pressed, logging the press; the owner
 * argument is ignored.
 */
package com.eldato.offersdk.android.download;

import android.content.DialogInterface;
import android.util.Log;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(OfferClickListener owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("====", "IsNegativeButton");
		dialog.cancel();
	}
}
