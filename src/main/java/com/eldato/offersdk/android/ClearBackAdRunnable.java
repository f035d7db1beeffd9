/*
 * Empties the banner of the given AdRotateBackTask when posted to the view's handler.
 */
package com.eldato.offersdk.android;

final class ClearBackAdRunnable implements Runnable {
    private AdRotateBackTask task;

    ClearBackAdRunnable(AdRotateBackTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.adView.removeAllViews();
    }
}
