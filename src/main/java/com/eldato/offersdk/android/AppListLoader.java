/*
 * Loads the next chunk of offers on a background executor and hands the resulting PageState to
 * UpdateListTask and UpdateStatusTask on the UI thread. It either requests offers from the server
 * or reuses the offers cached in DownloadQueue. Whenever a result exists, the finally block writes
 * the paging state (page index, finished flag, page count) back to the activity and the queue.
 */
package com.eldato.offersdk.android;

import com.eldato.offersdk.android.data.PageState;
import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.download.OfferClient;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.util.CrashReporter;
import com.eldato.offersdk.android.util.Utils;

import java.util.Calendar;

final class AppListLoader implements Runnable {
	final EldatoOfferActivity activity;
	
	AppListLoader(EldatoOfferActivity eldatoOfferActivity) {
		this.activity = eldatoOfferActivity;
	}

	/**
	 * Set here and read later by the UI tasks posted below, after run has returned.
	 */
	PageState result;

	@Override
	public final void run() {
		try {
			// The cases are tried in order: an expired cache or an empty queue reloads from offset
			// 0 and replaces the queue. If no cached offers lie beyond the current row count, the
			// next 50 are requested and appended; otherwise the whole cached list is used.
			if (DownloadQueue.getInstance().isCacheExpired()) {
				result = OfferClient.requestOffers(activity, 0, 50);
				AdLogger.write("Time out");
				AdLogger.write("Time out，　currentPage: " + "0");

				if (result == null || Utils.isEmpty(result.getItems())) {
					// An empty first page sends message 101 to the activity instead of updating
					// the list.
					activity.sendHandlerMessage(101);
					return;
				}
				AdLogger.write("Time out，　result length: " + result.getItems().size());
				
				Calendar calendar = Calendar.getInstance();
				long startTime = calendar.getTimeInMillis();
				
				DownloadQueue.getInstance().setOffers(result.getItems(), activity);
				ReportScheduler.reportDisplayListOffset(result.getItems(), 0);
				
				calendar = Calendar.getInstance();
				long endTime = calendar.getTimeInMillis();
				AdLogger.write("@@@@loading time: " + (endTime - startTime) + "ms");
			} else if (DownloadQueue.getInstance().isEmpty()) {
				result = OfferClient.requestOffers(activity, 0, 50);
				AdLogger.write("Empty cache");
				AdLogger.write("Empty cache，　currentPage: 50");

				if (result == null || Utils.isEmpty(result.getItems())) {
					activity.sendHandlerMessage(101);
					return;
				}
				AdLogger.write("Empty cache，　result length: " + result.getItems().size());
				
				DownloadQueue.getInstance().setOffers(result.getItems(), activity);
				ReportScheduler.reportDisplayListOffset(result.getItems(), 0);
			} else if (Utils.isEmpty(DownloadQueue.getInstance().getOffersRange(
					activity.adapter.getCount(),
					activity.adapter.getCount()
							+ 50))) {
				// The offset is the adapter's row count, so with 50 rows shown this asks for items
				// starting at 50.
				result = OfferClient.requestOffers(activity,
						activity.adapter.getCount(), 50);
				AdLogger.write("subpage search empty");
				AdLogger.write("subpage search empty，　request page: "
						+ activity.currentPage);

				if (result == null || Utils.isEmpty(result.getItems())) {
					// An empty later page only removes the loading footer; rows already shown
					// stay.
					activity.runOnUiThread(new RemoveFooterTask(this));
					return;
				}
				AdLogger.write("subpage search empty，　result length: "
						+ result.getItems().size());
				
				DownloadQueue.getInstance().addOffers(result.getItems(), activity);
				ReportScheduler.reportDisplayListOffset(result.getItems(), activity.adapter.getCount());
			} else {
				AdLogger.write("List from cache");
				result = new PageState();
				result.setPageCount(DownloadQueue.getInstance().getPageSize());
				result.setItems(DownloadQueue.getInstance().getOffers());
				result.setPageIndex(DownloadQueue.getInstance().getPage());
				result.setFinished(DownloadQueue.getInstance().isClosed());
			}
			
			activity.runOnUiThread(new UpdateListTask(this));
			activity.runOnUiThread(new UpdateStatusTask(this));
		} catch (Throwable e) {
			// Any failure sends message 100 and reports the error.
			activity.sendHandlerMessage(100);
			CrashReporter.reportError("get app list failed", e);
		}finally {
			// finally also runs after the early returns, so a non-null but empty result still
			// updates the paging state.
			if (result != null) {
				activity.currentPage = result.getPageIndex();
				DownloadQueue.getInstance().setPage(result.getPageIndex());
				DownloadQueue.getInstance().setClosed(result.isFinished());
				DownloadQueue.getInstance().setPageSize(result.getPageCount());
			}
		}
	}
}
