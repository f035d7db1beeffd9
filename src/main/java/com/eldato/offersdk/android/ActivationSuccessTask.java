/*
 * Runs on the UI thread after the server confirms an activation. It shows the reward toast, adds
 * the reward to the coin balance stored in shared preferences, and notifies the registered
 * listener if there is one.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.eldato.offersdk.android.util.Constants;

final class ActivationSuccessTask implements Runnable {
	private ActivationTask activation;
	
	ActivationSuccessTask(ActivationTask activation) {
		this.activation = activation;
	}

	@Override
	public final void run() {
		// The reward is the offer price parsed as an Integer, multiplied by scoreRatio and
		// truncated by the int cast; a price of 10 with a ratio of 2 gives 20. A non-numeric price
		// makes Integer.valueOf throw NumberFormatException.
		String jifenText = "激活成功, 恭喜您获取"
				+ (int) ((Integer.valueOf(activation.offer.getPrice()) * AdConfig.scoreRatio)) + " "
				+ AdConfig.currency;
		if (AdConfig.isTest == 1) {
			jifenText +="【测试模式下不计费】";
		}
		Toast.makeText(activation.context, jifenText, Toast.LENGTH_LONG).show();
		
		SharedPreferences preferences = activation.context.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE);
		// A missing balance counts as 0, so the first reward becomes the whole balance.
		int preCount = preferences.getInt(Constants.jinbiKey, 0);
		int adIjifenCount = (int) (Integer.valueOf(activation.offer.getPrice()) * AdConfig.scoreRatio);
		int postCount = preCount + adIjifenCount;
		preferences.edit().putInt(Constants.jinbiKey, postCount).commit();

		if (EldatoOfferManager.getListener() != null) {
			// The listener receives the raw price and the ratio, not the computed reward, so it
			// must apply the ratio itself.
			EldatoOfferManager.getListener().onReceiveJifen(AdConfig.currency, Integer.valueOf(activation.offer.getPrice()), AdConfig.scoreRatio);
		}
	}
}
