/*
 * Removes the loading footer on the UI thread when a later page returns no offers.
 */
package com.eldato.offersdk.android;

final class RemoveFooterTask implements Runnable{
	private AppListLoader loader;
	
	RemoveFooterTask(AppListLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.activity.listView.removeFooterView(loader.activity.loadingFooter);
	}
}
