/*
 * Shows a custom long toast with shaking text near the bottom of the screen, then, through
 * showTip, runs a DialogShower for the given activity 3,400 ms later.
 */
package com.eldato.offersdk.android.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TipToast extends Toast {

	private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	public TipToast(Context context, String text, int length) {
		super(context);
		// With a null context no custom view, position or duration is set.
		if (context != null) {
			RelativeLayout content = new RelativeLayout(context);
			content.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			content.setBackgroundColor(Color.BLACK);
			TextView textView = new TextView(context);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			textView.setText(Html.fromHtml(text));
			// 30 is in scaled pixels, the TextView default unit.
			textView.setTextSize(30f);
			textView.setGravity(Gravity.CENTER);
			content.addView(textView);
			// Shakes horizontally from -20 px to 0 in 90 ms steps; 9 repeats in REVERSE mode give
			// 10 runs, about 900 ms of back-and-forth motion.
			TranslateAnimation animation = new TranslateAnimation(-20f, 0, 0, 0);
			animation.setDuration(90);
			animation.setRepeatCount(9);
			animation.setRepeatMode(TranslateAnimation.REVERSE);
			textView.setAnimation(animation);
			animation.start();
			// The y offset of 70 is scaled by AdConfig.density and lifts the toast above the
			// bottom edge.
			this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Utils.scaleValue(70, AdConfig.density));
			this.setDuration(Toast.LENGTH_LONG);
			this.setView(content);
		}
	}

	public final void showTip(Activity activity) {
		this.show();
		// DialogShower runs 3,400 ms after showing, on a single-thread executor shared by all
		// tips.
		executor.schedule(new DialogShower(this, activity),3400, TimeUnit.MILLISECONDS);
	}
	
}
