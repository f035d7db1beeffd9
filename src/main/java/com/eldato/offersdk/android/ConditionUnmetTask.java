/*
 * Shows a long toast saying the activation condition was not met; it is posted to the UI thread by
 * PackageInstallReceiver.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.widget.Toast;

final class ConditionUnmetTask implements Runnable {
	private final Context context;
	
	ConditionUnmetTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		Toast.makeText(context, "未满足激活条件", Toast.LENGTH_LONG).show();
	}
}
