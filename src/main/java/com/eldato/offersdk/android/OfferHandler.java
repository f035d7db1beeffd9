/*
 * Swaps the offer list's footer on the handler's thread. Message 100 replaces the loading footer
 * with the failure footer and 101 with the empty footer, while other codes change nothing before
 * Handler's default handling.
 */
package com.eldato.offersdk.android;

import android.os.Handler;
import android.os.Message;

final class OfferHandler extends Handler {
    private EldatoOfferActivity activity;

    OfferHandler(EldatoOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        switch (msg.what) {
            case 100:
                activity.listView.removeFooterView(activity.loadingFooter);
                activity.listView.addFooterView(activity.failFooter);
                break;
            case 101:
                activity.listView.removeFooterView(activity.loadingFooter);
                activity.listView.addFooterView(activity.emptyFooter);
                break;
        }
        super.handleMessage(msg);
    }
}
