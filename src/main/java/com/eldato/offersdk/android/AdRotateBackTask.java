/*
 * Moves the banner one offer backwards, and AdSwipeListener starts it on a new thread after a
 * rightward swipe. It shares rotateCount, appIndex and the visibility flags with AdRotateTask
 * through the EldatoAdView it holds, and it reads offers from the DownloadQueue singleton. The
 * chosen slot is shown by posting AdShowRunnable with direction 2 to the view's handler, or the
 * banner is emptied through ClearBackAdRunnable.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.os.PowerManager;

import com.eldato.offersdk.android.data.PageState;
import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.download.OfferClient;
import com.eldato.offersdk.android.download.ReportScheduler;

import java.util.TimerTask;

/**
 * 向后轮播任务：切换到上一条应用
 */
final class AdRotateBackTask extends TimerTask {
    EldatoAdView adView;

    private boolean skipFetch = false;

    public AdRotateBackTask(EldatoAdView adView, boolean b) {
        this.adView = adView;
        skipFetch = true;
    }

    @Override
    public final void run() {
        // The fetch asks for up to 50 offers from page 0, and only when skipFetch is false and the
        // cache is expired or empty.
        if (!skipFetch && (DownloadQueue.getInstance().isCacheExpired() || DownloadQueue.getInstance().isEmpty())) {// 非读缓存
            try {
                PageState result = OfferClient.requestOffers(adView.context, 0, 50);
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {//如果服务器返回了应用
                    ReportScheduler.reportDisplayList(result.getItems());
                    DownloadQueue.getInstance().setOffers(result.getItems(), adView.context);
                    DownloadQueue.getInstance().setPageSize(result.getPageCount());
                    DownloadQueue.getInstance().setCacheDuration(AdConfig.listTtl);
                } else {
                    // A null or empty reply stores no offers with page size 0, and the TTL is set
                    // in both branches.
                    DownloadQueue.getInstance().setOffers(null, adView.context);
                    DownloadQueue.getInstance().setPageSize(0);
                    DownloadQueue.getInstance().setCacheDuration(AdConfig.listTtl);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        PowerManager power = (PowerManager) adView.context.getSystemService(Context.POWER_SERVICE);
        // Only the screen state is refreshed here, and visible keeps the value the last
        // AdRotateTask run read from isShown().
        adView.screenOn = power.isScreenOn();

        int nextIndex = 0;
        int appCount = DownloadQueue.getInstance().getOfferCount();

        //如果应用数量大于0，并且手机展示条正在展示，并且手机还在点亮和没有锁
        if (appCount > 0 && adView.visible && adView.screenOn && !AdConfig.disabled) {
            // The count is re-read on each pass because the timer's AdRotateTask may replace the
            // queue meanwhile, and null slots are stepped over.
            while (true) {
                appCount = DownloadQueue.getInstance().getOfferCount();
                // Java's % can be negative: below 0, appCount is added so that stepping back from
                // the first offer goes on to the last one.
                if ((--adView.rotateCount) % appCount >= 0) { //向后滑
                    nextIndex = adView.rotateCount % appCount;
                } else {
                    // For example, with 5 offers and rotateCount going from 0 to -1, -1 % 5 is -1,
                    // so the index becomes 4.
                    nextIndex = adView.rotateCount % appCount + appCount;
                }
                if (DownloadQueue.getInstance().getOffer(nextIndex) != null) {//找到下一个下标不为空的app
                    break;
                }
            }

            adView.appIndex = nextIndex;


            adView.handler.post(new AdShowRunnable(adView, 2));
        } else if (AdConfig.disabled || appCount == 0) {
            // This is reached only when disabled or empty, and a hidden banner or dark screen with
            // offers present leaves the current item in place.
            adView.handler.post(new ClearBackAdRunnable(this));
        }


    }

}
