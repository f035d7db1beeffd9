/*
 * Builds one SstObject analytics record from values captured at construction plus device data from
 * DeviceInfo, stores it through SstStore, and may then ask ReportScheduler for an upload. It runs
 * on ReportScheduler's executor, and the upload it schedules runs there after it.
 */
package com.eldato.offersdk.android.download;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.SstObject;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.UptimeCounter;

import java.util.Calendar;

final class ReportTask implements Runnable {

	private int offerId;
	private String advId;
	private int position;
	private int adType;
	private int eventType;
	
	public ReportTask(OfferInfo offer, int position, int adType, int eventType){
		// The offer id is parsed here, on the caller's thread, so a non-numeric id throws
		// NumberFormatException before anything is queued.
		this.offerId = Integer.valueOf(offer.getOfferId());
		this.advId = offer.getAdvId();
		this.position = position;
		this.adType = adType;
		this.eventType = eventType;
	}
	
	@Override
	public void run() {
		SstObject sstObject = new SstObject();
		// Action and event time come from two separate reads of the uptime counter, so they can
		// differ slightly.
		sstObject.setActionTime(OfferClient.currentTimestamp(UptimeCounter.getInstance().getCount()));
		sstObject.setActionType(eventType);
		sstObject.setAdType(adType);
		sstObject.setAppKey(DeviceInfo.getInstance().getAppKey());
		sstObject.setChannelId(DeviceInfo.getInstance().channelId);
		sstObject.setEventTime(OfferClient.currentTimestamp(UptimeCounter.getInstance().getCount()));
		sstObject.setOfferId(offerId);
		sstObject.setPhoneNumber(DeviceInfo.getInstance().phoneNumber);
		sstObject.setPosition(position);
		sstObject.setSessionId(DeviceInfo.getInstance().uuid);
		sstObject.setTestMode(AdConfig.isTest);
		sstObject.setVersionCode(DeviceInfo.getInstance().versionCode);
		sstObject.setDeveloperId(String.valueOf(AdConfig.developerId));
		sstObject.setAdUserId(advId);
		SstStore.getInstance().insertRecord(sstObject);
		
		AdLogger.write(sstObject.toString());		
		
		// Uploads at most once per 300,000 ms (5 minutes), except events of Constants.eventOpen,
		// which upload at once.
		if (Calendar.getInstance().getTimeInMillis() - ReportScheduler.lastReportTime >= 300000 
				|| eventType == Constants.eventOpen){
			// Resetting the timestamp before queueing means reports arriving in the next 5 minutes
			// only store their records.
			ReportScheduler.lastReportTime = Calendar.getInstance().getTimeInMillis();
			ReportScheduler.uploadSst(null);
		}
	}
	
}
