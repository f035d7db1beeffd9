/*
 * Feeds the offer wall list from AdConfig.cacheMap, keyed by row position, while UpdateListTask
 * raises count as it appends entries. A new row builds an OfferItemView whose child views are kept
 * in an ItemViews tag. A recycled row reuses that tag and is rebound to the offer at its new
 * position.
 */
package com.eldato.offersdk.android;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.download.ItemViews;
import com.eldato.offersdk.android.download.OfferClickListener;
import com.eldato.offersdk.android.download.OfferItemView;
import com.eldato.offersdk.android.util.Constants;

final class AppListAdapter  extends BaseAdapter {
	private EldatoOfferActivity activity;
	  /**
	   * Row count. UpdateListTask increments it while filling cacheMap, so keys 0 to count-1 must
	   * exist there before the list redraws.
	   */
	  int count = 0;

	public AppListAdapter(EldatoOfferActivity eldatoOfferActivity) {
		this.activity = eldatoOfferActivity;
	}
	
	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself rather than the offer; callers must look the offer up in
		// cacheMap.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		OfferInfo offer = AdConfig.cacheMap.get(position);
		if (convertView == null) {
			ItemViews views = new ItemViews();
			OfferItemView itemView = new OfferItemView(activity, views, offer, position, Constants.adTypeWall);
			itemView.setOnClickListener(new OfferClickListener(
					activity, AdConfig.cacheMap.get(position), position, Constants.adTypeWall, views.itemView,
							null, true));
			itemView.setTag(views);
			itemView.updateActionButton(activity, offer, position, Constants.adTypeWall);
			
			return itemView;
		}else {
			// On the recycled path the text, icon, listener and action button are all reset, so no
			// state from the row's previous offer remains.
			ItemViews views = (ItemViews)convertView.getTag();
			
			views.iconView.setBackgroundDrawable(AdConfig.cache.get(offer.getOfferId()));
			
			views.titleView.setText(offer.getTitle());
			StringBuilder builder = new StringBuilder();
			// Sizes are bytes divided by 1,000,000, so 25,400,000 bytes becomes 25.4 before
			// sizeFormat is applied.
			builder.append(Constants.sizeFormat.format(offer.getSize() / 1000000F) + " M");
			if (offer.getDataSize() > 0) {
				// The data-package line is added only for a positive data size; it is joined with
				// <br/> because the text goes through Html.fromHtml.
				builder.append("<br/>资源包 " + Constants.dataSizeFormat.format(offer.getDataSize() / 1000000F) + " M");
			}
			views.sizeView.setText(Html.fromHtml(builder.toString()));
			// The listener is replaced on each rebind so a click acts on the offer now at this
			// position.
			convertView.setOnClickListener(new OfferClickListener(
					activity, AdConfig.cacheMap.get(position), position, Constants.adTypeWall, views.itemView,
							null, true));
			
			views.itemView.updateActionButton(activity, offer, position, Constants.adTypeWall);
			return convertView;
		}
	}
}
