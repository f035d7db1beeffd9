/*
 * Shows a long toast that server verification failed; it is posted when the activation response
 * code is not 200.
 */
package com.eldato.offersdk.android;

import android.widget.Toast;

final class ServerVerifyFailTask implements Runnable{
	private ActivationTask activation;
	
	ServerVerifyFailTask(ActivationTask activation) {
		this.activation = activation;
	}

	@Override
	public final void run() {
		Toast.makeText(activation.context, "服务器验证失败", Toast.LENGTH_LONG).show();
	}
}
