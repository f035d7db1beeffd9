/*
 * Toggles a debug flag stored in shared preferences when a view is tapped rapidly. The tap streak
 * is tracked in the activity's tapCount and lastTapTime fields. Each toggle updates the
 * preference, AdConfig.debug and the status title together.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.eldato.offersdk.android.util.Constants;

import java.util.Calendar;

// Seven taps, each within 300 ms of the previous one, toggle the debug mode.
final class DebugToggleListener implements OnClickListener {
	private EldatoOfferActivity activity;
	
	DebugToggleListener(EldatoOfferActivity eldatoOfferActivity) {
		this.activity = eldatoOfferActivity;
	}

	@Override
	public final void onClick(View v) {
		// The first tap ever, when lastTapTime is still 0, starts the count. A later tap either
		// extends the streak or restarts it at 1, so taps at 0, 250, 500, 750, 1000, 1250 and 1500
		// ms reach 7.
		if (activity.lastTapTime == 0) {
			++ activity.tapCount;
		}else {
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			if (currentTime - activity.lastTapTime < 300) {
				activity.tapCount ++;
			}else {
				activity.tapCount  = 1;
			}
		}
		
		Calendar calendar = Calendar.getInstance();	
		activity.lastTapTime = calendar.getTimeInMillis();
		
		if (activity.tapCount >= 7) {
			// The counter resets so the next toggle needs a fresh streak of seven.
			activity.tapCount = 0;
			SharedPreferences preferences = activity.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE);
			boolean isDebugMode = preferences.getBoolean(Constants.debugModeKey, false);
			if (!isDebugMode) {
				Toast.makeText(activity, "开启debug模式", Toast.LENGTH_LONG).show();
				preferences.edit().putBoolean(Constants.debugModeKey, true).commit();
				AdConfig.debug = true;
				activity.statusText.setText(AdConfig.title + "(debug)");
			}else {
				Toast.makeText(activity, "关闭debug模式", Toast.LENGTH_LONG).show();
				preferences.edit().putBoolean(Constants.debugModeKey, false).commit();
				AdConfig.debug = false;
				activity.statusText.setText(AdConfig.title);
			}
		}
	}

}
