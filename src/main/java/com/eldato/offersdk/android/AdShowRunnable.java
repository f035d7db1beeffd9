/*
 * Builds and shows the banner item for the offer at adView.appIndex, and the rotate tasks post it
 * to the view's handler. It wraps the offer in an OfferItemView with a slide animation chosen by
 * direction and attaches swipe and click listeners. It then drops the older children, reports the
 * display and marks the banner as shown.
 */
package com.eldato.offersdk.android;

import android.util.Log;
import android.widget.RelativeLayout;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.download.OfferClickListener;
import com.eldato.offersdk.android.download.OfferClient;
import com.eldato.offersdk.android.download.OfferItemView;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.Utils;

final class AdShowRunnable implements Runnable {

    private EldatoAdView adView;
    private int direction = 0;//向左还是向右
    public AdShowRunnable(EldatoAdView adView, int dir) {
        this.adView = adView;
        direction = dir;
    }

    @Override
    public final void run() {
        final OfferInfo offerInfo = DownloadQueue.getInstance().getOffer(adView.appIndex);//获取appinfo数据
        // When the slot is empty nothing changes and hasShown keeps its value.
        if (offerInfo != null) {
            adView.currentItem = new OfferItemView(adView.context, null, offerInfo, 0, Constants.adTypeBanner);

            OfferClient client = new OfferClient();
            // direction is 1 when posted by AdRotateTask and 2 when posted by AdRotateBackTask.
            adView.currentAnimation = client.createSlideAnimation(direction,
                    AdConfig.density);

            // The item takes the full width and 65 density-scaled units of height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Utils.scaleValue(65, AdConfig.density));

            adView.currentItem.setLayoutParams(layoutParams);
            adView.currentItem.setAnimation(adView.currentAnimation);
            adView.currentItem.setOnTouchListener(new AdSwipeListener(adView));
            adView.currentItem.setOnClickListener(new OfferClickListener(adView.context, DownloadQueue.getInstance().getOffer(adView.appIndex), adView.appIndex, Constants.adTypeBanner, adView.currentItem, null, true));//获取点击事件对象
            adView.currentItem.updateActionButton(adView.context, offerInfo, 0,Constants.adTypeBanner);
            adView.addView(adView.currentItem);
            int count = adView.getChildCount();
            // The new item is appended before removal, so index 0 always holds an older child.
            // With one old item, count is 2, and one removal leaves only the new item.
            for (int i = 0; i < count - 1; i++) {
                if (adView.getChildAt(0) != null) {
                    adView.removeViewAt(0);
                }
            }

            Log.d(Constants.versionLabel, "app index: " + adView.appIndex);
            ReportScheduler.reportDisplay(offerInfo);

            // AdRotateTask reads this to decide whether the download-state check applies.
            adView.hasShown = true;
        }
    }
}
