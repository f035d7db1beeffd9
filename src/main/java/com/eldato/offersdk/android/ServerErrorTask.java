/*
 * Shows a long server-error toast on the UI thread when anything in ActivationTask's request path
 * throws.
 */
package com.eldato.offersdk.android;

import android.widget.Toast;

final class ServerErrorTask implements Runnable {
	private ActivationTask activation;
	
	ServerErrorTask(ActivationTask activation) {
		this.activation = activation;
	}
	
	@Override
	public final void run() {
		Toast.makeText(activation.context, "服务器异常", Toast.LENGTH_LONG).show();
	}
}
