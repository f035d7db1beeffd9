/*
 * Sets the status title on the UI thread, appending "(debug)" while AdConfig.debug is on, the same
 * text DebugToggleListener sets.
 */
package com.eldato.offersdk.android;

final class UpdateStatusTask implements Runnable{
	private AppListLoader loader;
	
	UpdateStatusTask(AppListLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (AdConfig.debug) {
			loader.activity.statusText.setText(AdConfig.title + "(debug)");
		}else {
			loader.activity.statusText.setText(AdConfig.title);
		}
	}
}
