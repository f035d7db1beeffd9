/*
 * Advances the banner to the next offer. EldatoAdView schedules it every adIntervalSeconds, and
 * AdSwipeListener runs it once on a new thread with skipFetch set after a leftward swipe. Each run
 * refreshes the visibility and screen state, refills DownloadQueue when the cache is expired or
 * empty, then steps rotateCount forward past null slots and posts AdShowRunnable with direction 1
 * to the view's handler. A timed run leaves the banner alone while the offer on screen is
 * downloading, and ClearAdRunnable empties it when the SDK is disabled or no offers exist.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.os.PowerManager;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.PageState;
import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.download.OfferClient;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.CrashReporter;

import java.util.TimerTask;

/**
 * 向前轮播任务：banner和屏幕都可见，且缓存过期或为空时才请求offers，然后切换到下一条
 */
final class AdRotateTask extends TimerTask {
    EldatoAdView adView;

    private boolean skipFetch = false;


    /**
     * 轮播任务的构造函数
     *
     * @param adView
     * @param b      是否跳过一次加载应用列表数据
     */
    public AdRotateTask(EldatoAdView adView, boolean b) {
        this.adView = adView;
        skipFetch = b;
    }

    @Override
    public final void run() {
        // Both flags are stored on the view, so AdRotateBackTask, which does not re-read
        // visibility, sees the latest values.
        adView.visible = adView.isShown();
        PowerManager power = (PowerManager) adView.context.getSystemService(Context.POWER_SERVICE);
        adView.screenOn = power.isScreenOn();


        // No request is made while the banner is hidden or the screen is off, even when the cache
        // has expired.
        if (!skipFetch && adView.visible && adView.screenOn && (DownloadQueue.getInstance().isCacheExpired() || DownloadQueue.getInstance().isEmpty())) {// 非读缓存
            try {
                int startPage = 0;
                int limit = 1000;
                PageState result = OfferClient.requestOffers(adView.context, startPage, limit);
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {//如果服务器返回了应用
                    ReportScheduler.reportDisplayList(result.getItems());
                    DownloadQueue.getInstance().setOffers(result.getItems(), adView.context);
                    DownloadQueue.getInstance().setPageSize(result.getPageCount());
                    DownloadQueue.getInstance().setCacheDuration(AdConfig.listTtl);
                    DownloadQueue.getInstance().setPage(1000);
                    // After this single request of up to 1000 offers the queue is marked closed,
                    // and EldatoOfferActivity asks for more pages only while isClosed() is false.
                    DownloadQueue.getInstance().setClosed(true);
                } else {
                    DownloadQueue.getInstance().setOffers(null, adView.context);
                    DownloadQueue.getInstance().setPageSize(0);
                    DownloadQueue.getInstance().setCacheDuration(AdConfig.listTtl);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                CrashReporter.reportError("get app list failed", t);
            }
        }
        OfferInfo currentOffer = DownloadQueue.getInstance().getOffer(adView.appIndex);
        // The timer does not rotate away from an offer whose flag state equals stateDownloading.
        if (!skipFetch && adView.hasShown && currentOffer != null) {//非滑动触发，且当前应用已经显示过
            String downloadUrl = currentOffer.getDownloadUrl();
            boolean enterReward = (AdConfig.flagMap.containsKey(downloadUrl) && AdConfig.flagMap.get(downloadUrl) == Constants.stateDownloading);
            if (enterReward) {
                return;
            }
        }

        int appCount = DownloadQueue.getInstance().getOfferCount();
        int lastIndex = adView.appIndex;


        int nextIndex = lastIndex;
        //如果应用数量大于0，并且手机展示条正在展示，并且手机还在点亮和没有锁
        if (appCount > 0 && adView.visible && adView.screenOn && !AdConfig.disabled) {
            while (true) {
                appCount = DownloadQueue.getInstance().getOfferCount();
                // For example, rotateCount 29999 (interval 30 s, from EldatoAdView) with 4 offers
                // becomes 30000, and 30000 % 4 = 0.
                nextIndex = (++adView.rotateCount) % appCount;//向前滑
                if (DownloadQueue.getInstance().getOffer(nextIndex) != null) {//找到下一个下标不为空的app
                    break;
                }
            }
            adView.appIndex = nextIndex;

            adView.handler.post(new AdShowRunnable(adView, 1));
        } else if (AdConfig.disabled || appCount == 0) {
            // This is reached only when disabled or empty, and offers with a hidden banner or dark
            // screen leave the view unchanged.
            adView.handler.post(new ClearAdRunnable(this));
        }
    }
}
