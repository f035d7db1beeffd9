/*
 * Retries loading after a failure: it swaps the failure footer for the loading footer and
 * schedules an AppListLoader on the activity's shared executor after 100 ms.
 */
package com.eldato.offersdk.android;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.concurrent.TimeUnit;

final class FooterClickListener implements OnClickListener {
	private EldatoOfferActivity activity;
	
	FooterClickListener(EldatoOfferActivity eldatoOfferActivity) {
		this.activity = eldatoOfferActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.listView.removeFooterView(activity.failFooter);
		activity.listView.addFooterView(activity.loadingFooter);
		EldatoOfferActivity.executor.schedule(new AppListLoader(activity), 100, TimeUnit.MILLISECONDS);
	}

}
