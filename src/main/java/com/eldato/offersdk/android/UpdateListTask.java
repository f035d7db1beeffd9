/*
 * On the UI thread, appends the loader's offers to AdConfig.cacheMap at consecutive positions
 * starting from the adapter's row count. It also caches each offer's icon drawable by offer id,
 * refreshes the adapter and reports the displayed offers. When the result is finished, the loading
 * footer is removed first.
 */
package com.eldato.offersdk.android;

import android.graphics.drawable.Drawable;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.log.AdLogger;

import java.util.List;

final class UpdateListTask implements Runnable{
	private AppListLoader loader;
	
	UpdateListTask(AppListLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (loader.result.isFinished()) {
			loader.activity.listView.removeFooterView(loader.activity.loadingFooter);
		}
		
		for (OfferInfo offer : (List<OfferInfo>)loader.result.getItems()) {
			// Post-increment places the first offer at the old count; with 50 rows and 20 offers
			// the keys are 50 to 69 and count ends at 70.
			AdConfig.cacheMap.put(loader.activity.adapter.count++, offer);
			AdConfig.cache.put(offer.getOfferId(),Drawable.createFromPath(offer.getIconPath()));			
		}
		
		loader.activity.adapter.notifyDataSetChanged();
		
		AdLogger.write("@@@server total size: " + loader.result.getPageCount());
		AdLogger.write("@@@listview size: " + loader.activity.adapter.count);
		
		ReportScheduler.reportDisplayOffset(loader.result.getItems(), loader.activity.adapter.count);
	}
}
