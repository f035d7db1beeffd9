/*
 * Queues analytics reports and uploads on one single-thread scheduled executor, so each ReportTask
 * and SstUploadTask runs off the caller's thread, one at a time, in submit order with no delay.
 * Every report path ends in scheduleReport, which fixes an offer, list position, ad type and event
 * type into a ReportTask; lastReportTime is shared with ReportTask to throttle uploads.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.OfferSlot;
import com.eldato.offersdk.android.util.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ReportScheduler {

	private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	/**
	 * Starts at 0, so the first report after process start always triggers an upload.
	 */
	static long lastReportTime = 0;
	
	/**
	 * context may be null, as ReportTask passes it, which makes SstUploadTask send only the stored
	 * records without the api block or response parsing.
	 */
	public static void uploadSst(Context context) {
		SstUploadTask task = new SstUploadTask(context);
		executor.schedule(task, 0, TimeUnit.SECONDS);
	}
	
	public static void reportDisplay(OfferInfo offer) {
		reportWithStatus(offer, Constants.adTypeBanner, Constants.eventDisplay);
	}

	/**
	 * Uses the slot's position for the offer's package name, or 0 when no slot is pending.
	 */
	private static void reportWithStatus(OfferInfo offer, int adType,
			int eventType) {
		OfferSlot offerSlot = AdConfig.pendingMap.get(offer.getPackageName());
		int position = 0;
		if (offerSlot != null) {
			position = offerSlot.getPosition();
		}
		scheduleReport(offer, position, adType, eventType);
	}

	private static void scheduleReport(OfferInfo offer, int position,
			int adType, int eventType) {
		ReportTask task = new ReportTask(offer, position, adType,
				eventType);
		executor.schedule(task, 0, TimeUnit.SECONDS);
	}
	
	/**
	 * Positions count from 0 in iteration order, e.g. three offers are reported at positions 0, 1
	 * and 2; elements that are not OfferInfo throw ClassCastException.
	 */
	public static void reportDisplayList(List offers) {
		int count = 0;
		Iterator it = offers.iterator();
		while (it.hasNext()) {
			OfferInfo offer = (OfferInfo) it.next();
			scheduleReport(offer, count, Constants.adTypeBanner,
					Constants.eventList);
			count++;
		}
	}

	/**
	 * Same as reportDisplayList but for the wall ad type and starting at offset, e.g. offset 20
	 * gives positions 20, 21 and so on.
	 */
	public static void reportDisplayListOffset(List offers, int offset) {
		int count = offset;
		Iterator it = offers.iterator();
		while (it.hasNext()) {
			OfferInfo offer = (OfferInfo) it.next();
			scheduleReport(offer, count, Constants.adTypeWall,
					Constants.eventList);
			count++;
		}
	}	
	
	public static void reportDownloadOpen(OfferInfo offer) {
		// Throws NullPointerException if no pending slot is stored for the package name.
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventDownloadOpen);
	}

	public static void reportDisplayOffset(List offers, int offset) {
		int count = offset;
		Iterator it = offers.iterator();
		while (it.hasNext()) {
			OfferInfo offer = (OfferInfo) it.next();
			scheduleReport(offer, count, Constants.adTypeWall,
					Constants.eventDisplay);
			count++;
		}
	}	

	/**
	 * Like reportDownloadOpen, this and the later event methods read the ad type from the pending
	 * slot and then look the slot up again for the position.
	 */
	public static void reportDownloadStart(OfferInfo offer) {
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventDownloadStart);
	}

	public static void reportDownloadFinish(OfferInfo offer) {
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventDownloadFinish);
	}

	public static void reportInstallStart(OfferInfo offer) {
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventInstallStart);
	}

	public static void reportInstallFinish(OfferInfo offer) {
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventInstallFinish);
	}

	public static void reportOpen(OfferInfo offer) {
		int zone = AdConfig.pendingMap.get(offer.getPackageName())
				.getAdType();
		reportWithStatus(offer, zone, Constants.eventOpen);
	}
	
}
