/*
 * Shows the offer description as a long toast, passed through Html.fromHtml so markup in it is
 * rendered. It is posted once the app is found while an active delay still has to pass.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import com.eldato.offersdk.android.data.OfferInfo;

final class ShowHtmlToastTask implements Runnable {
	private final Context context;
	private final OfferInfo offer;
	
	ShowHtmlToastTask(Context context, OfferInfo offer) {
		this.context = context;
		this.offer = offer;
	}

	@Override
	public final void run() {
		Toast.makeText(context, Html.fromHtml(offer.getDescription()),
				Toast.LENGTH_LONG).show();
	}
}
