package com.eldato.offersdk.android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.eldato.offersdk.android.download.OfferItemView;

import java.util.Timer;

/**
 * banner积分墙类
 */
public class EldatoAdView extends RelativeLayout {

    Context context;

    // the following members are used in the animation tasks
    int rotateCount = -1;
    OfferItemView currentItem;
    public Animation currentAnimation;
    int appIndex;//下一个 要显示的下标
    float touchStartX;
    boolean screenOn = true;
    boolean visible = true;
    boolean hasShown = false;
    public Timer timer = new Timer();
    public Handler handler = new Handler();


    public EldatoAdView(Context context, int animationIntervalSeconds) {
        super(context);
        initAd(context, animationIntervalSeconds);

    }

    /**
     * The attrs argument is not passed to super, and the interval defaults to 30 seconds.
     */
    public EldatoAdView(Context context, AttributeSet attrs) {
        super(context);
        initAd(context, 30);
    }


    /**
     * The intervalSeconds argument is used only when no interval has been stored yet, so a value from
     * init() wins over the constructor argument.
     */
    private void initAd(Context context, int intervalSeconds) {
        if (AdConfig.adIntervalSeconds == 0) {
            AdConfig.adIntervalSeconds = intervalSeconds;
        }
        // rotateCount is advanced before each modulo, so starting at interval*1000-1 gives the
        // first forward index of (interval*1000) % count. With an interval of 30 and 7 offers,
        // that is 30000 % 7 = 5.
        rotateCount = (AdConfig.adIntervalSeconds * 1000) - 1;
        this.context = context;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first rotation runs at once, then it repeats every adIntervalSeconds seconds; for
        // example, 30 gives a period of 30000 ms. A Timer cancelled at an earlier detach takes no
        // more tasks, so each attach starts a new one; the one it replaces is cancelled, which
        // also ends the unused thread of the Timer made with the view.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new AdRotateTask(this, false), 0, AdConfig.adIntervalSeconds * 1000);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer accepts no more tasks, so any later rotation needs a new Timer, as the
        // swipe listener and the next attach create.
        timer.cancel();
    }


}
