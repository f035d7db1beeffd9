/*
 * Turns horizontal swipes on a banner item into rotations. A press stops the rotation timer. A
 * release more than 20 pixels right runs AdRotateBackTask and more than 20 left runs AdRotateTask,
 * each on its own thread. The release then schedules a new AdRotateTask on a new Timer.
 */
package com.eldato.offersdk.android;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.offersdk.android.util.CrashReporter;

import java.util.Timer;

final class AdSwipeListener implements View.OnTouchListener {
    private EldatoAdView adView;

    AdSwipeListener(EldatoAdView adView) {
        this.adView = adView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cancelling the Timer makes it unusable, so ACTION_UP or ACTION_CANCEL always
                // creates a new one.
                adView.timer.cancel();
                adView.touchStartX = event.getX();
                adView.currentItem.showPressedState();
                // Returning false lets the view's own handling see the press, so a tap can still
                // reach the click listener.
                return false;
            } else if ((event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) && adView.touchStartX != 0) {
                // A touchStartX of 0 means no press was recorded. For example, down at x=100 and
                // up at x=130 gives +30, a step back, while up at x=110 gives +10, no swipe.
                boolean slide = false;
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // the parent took the gesture over: no swipe, only the timer is restarted
                } else if (event.getX() - adView.touchStartX > 20) {
                    // slide right, back
                    new Thread(new AdRotateBackTask(adView, true)).start();
                    slide = true;
                } else if (event.getX() - adView.touchStartX < -20) {
                    // slide left, next
                    new Thread(new AdRotateTask(adView, true)).start();
                    slide = true;
                }
                try {
                    adView.currentItem.showNormalState();
                    adView.touchStartX = 0;
                    adView.timer = new Timer();
                    // Delay and period are both the interval, so after a release the next timed
                    // step waits a full interval.
                    adView.timer.schedule(new AdRotateTask(adView, false), AdConfig.adIntervalSeconds * 1000,
                            AdConfig.adIntervalSeconds * 1000);
                } catch (Exception e) {
                    CrashReporter.reportError("滑动积分banner异常", e);
                }
                // True after a swipe consumes the release so no click fires, while false passes a
                // plain tap on to the click listener.
                return slide;
            }
        } catch (Exception e) {
            CrashReporter.reportError("滑动积分banner异常", e);
        }
        return true;
    }

}
