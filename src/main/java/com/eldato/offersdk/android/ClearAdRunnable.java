/*
 * Empties the banner of the given AdRotateTask when posted to the view's handler.
 */
package com.eldato.offersdk.android;

final class ClearAdRunnable implements Runnable {
    private AdRotateTask task;

    ClearAdRunnable(AdRotateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.adView.removeAllViews();
    }
}
