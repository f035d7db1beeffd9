/*
 * Handles package-added broadcasts. When the installed package matches a pending offer, it marks
 * the offer seen, removes it from the download queue and reports the install. Unless the app was
 * installed before, it also shows the offer tip and starts an ActivationTask.
 * waitForPackageForeground is then called from that task's thread and polls the running tasks
 * until the app shows up.
 */
package com.eldato.offersdk.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.OfferSlot;
import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.download.TipToast;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PackageInstallReceiver extends BroadcastReceiver {
	/**
	 * A single thread runs activation tasks one at a time, so a task still waiting for its app
	 * delays every later one.
	 */
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Polls every 2 s with no timeout until the package is the top activity of one of the first 10
	 * tasks from getRunningTasks. With a positive active delay of d seconds, it makes d/2+1 more
	 * checks 2 s apart; d = 30 gives 16 checks, about 32 s. Any check that misses the package
	 * shows ConditionUnmetTask and returns false. A delay of 0 or less returns true at once.
	 */
	final boolean waitForPackageForeground(String targetPkgName, Context context, OfferInfo offer) {
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		
		boolean result = false;
		
		while(true) {
			boolean isTopTask = false;
			for(ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(10)) {
				String pkgName = taskInfo.topActivity.getPackageName();
				if (targetPkgName.equals(pkgName)) {
					isTopTask = true;
					if (offer.getActiveDelay() > 0) {
						((Activity) context).runOnUiThread(new ShowHtmlToastTask(context, offer));
						// the app has to stay among the running tasks at every check, one check each 2 s
						int maxChecks = offer.getActiveDelay() / 2;
						boolean flag = true;
						for (int i = 0; i <= maxChecks; i++) {
							try {
								// An interrupt is printed and ignored, so polling continues.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							boolean isInActiveTime = false;
							for(ActivityManager.RunningTaskInfo taskInfo1 : am.getRunningTasks(10)) {
								String pkgName1 = taskInfo1.topActivity.getPackageName();
								if (targetPkgName.equals(pkgName1)) {
									isInActiveTime = true;
									break;
								}
							}
							
							if (!isInActiveTime) {
								((Activity) context).runOnUiThread(new ConditionUnmetTask(context));
								flag = false;
								break;
							}
						}
						
						result = flag;
					} else {
						result = true;
					}
					break;
				}
			}
			
			if (isTopTask) {
				break;
			}else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The scheme-specific part of a package URI such as package:com.example.app is the
				// package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				OfferSlot slot =  AdConfig.pendingMap.get(packageName);
				
				OfferInfo offer = slot == null ? null : slot.getOfferInfo();
				if (offer != null) {
					if (offer.getPackageName().equals(packageName)) {
						AdConfig.seenSet.add(offer.getOfferId());
						
						// An app already recorded as installed gets a toast and no activation
						// task, so it can earn no second reward.
						if (SstStore.getInstance().isInstalledApp(packageName)) {
							Toast.makeText(context, "亲，您已经安装过该应用。", Toast.LENGTH_LONG).show();
						}else {
							TipToast toast = new TipToast(context, offer.getDescription(), 30);
							// The cast requires the receiving context to be an Activity; any other
							// context throws, and the catch below absorbs it.
							toast.showTip((Activity) context);
							
							scheduler.schedule(
									new ActivationTask(this, packageName, context, offer),
									0, TimeUnit.SECONDS);
						}
						
						if (offer != null) {
							DownloadQueue.getInstance().removeOffer(packageName);
							ReportScheduler.reportInstallFinish(offer);
							
				 			// In test mode the app is not recorded as installed, so installing it
				 			// again triggers another activation.
				 			if (AdConfig.isTest != 1) {
								SstStore.getInstance().insertInstalledApp(offer.getPackageName());
								SstStore.getInstance().deleteDownloadInfo(offer.getDownloadUrl());
				 			}
						}
					}
					AdLogger.write("监听到 " + offer.getTitle() + " 安装完成");
				}
			}
		}catch(Throwable t) {
			// Errors are printed and swallowed so a failure never propagates out of the broadcast.
			t.printStackTrace();
		}
	}
}
