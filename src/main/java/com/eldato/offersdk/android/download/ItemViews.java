/*
 * Holder for one offer row's views, filled by the OfferItemView constructor.
 */
package com.eldato.offersdk.android.download;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViews {

	public ImageView iconView;
	public TextView titleView, sizeView;
	public OfferItemView itemView;
}
