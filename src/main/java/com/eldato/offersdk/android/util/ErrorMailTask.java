/*
 * Runs on a new thread started by CrashReporter.reportError. It builds an HTML mail body from the
 * category, device details from DeviceInfo, the error message and the stack trace, sends it
 * through Mail, and shows a Toast that tells whether the send worked. The stored CrashReporter
 * context supplies the Toast.
 */
package com.eldato.offersdk.android.util;

import android.os.Looper;
import android.widget.Toast;

import com.gangtiexia.service.Mail;
import com.eldato.offersdk.android.data.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ErrorMailTask implements Runnable {

	private String category;

	private Throwable error;

	public ErrorMailTask(String category, Throwable error) {
		this.category = category;
		this.error = error;
	}

	@Override
	public void run() {
		try {
			// A Toast can only be made on a thread that has a Looper, so one is prepared here for
			// this worker thread.
			Looper.prepare();
			Mail m = new Mail("noreply@mail.example", "PASSWORD_PLACEHOLDER");
			String[] toArr = { "developer1@mail.example", "developer2@mail.example",
					"developer3@mail.example", "developer4@mail.example",
					"developer5@mail.example", "developer6@mail.example" };
			m.setTo(toArr);
			m.setFrom("sdk@mail.example");
			m.setSubject("Acme积分墙SDK - Unkown exception "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			StringBuilder content = new StringBuilder();
			content.append("Category: " + category + "<br/><br/>");
			content.append("报错环境: ").append(DeviceInfo.getInstance().manufacturer)
					.append(", ").append(DeviceInfo.getInstance().softwareVersion).append(", ")
					.append(DeviceInfo.getInstance().osVersion).append(", ")
					.append(DeviceInfo.getInstance().screenResolution).append(", ")
					.append(DeviceInfo.getInstance().phoneType).append("<br/><br/>");
			// If getMessage returns null, StringBuilder appends the text "null".
			content.append("Summary: ").append(error.getMessage()).append("<br/><br/>");
			content.append("Details: ").append("<br/>").append(
					CrashReporter.stackTraceToString(error));
			m.setBody(content.toString());

			boolean bSent = m.send();

			if (bSent && CrashReporter.appContext != null) {
				Toast.makeText(CrashReporter.appContext, "发现未知Exception，错误报告已经发送", Toast.LENGTH_LONG)
						.show();
			} else if (CrashReporter.appContext != null) {
				Toast.makeText(CrashReporter.appContext, "错误报告未发送成功", Toast.LENGTH_LONG).show();
			}
		} catch (Throwable exc) {
			Toast.makeText(CrashReporter.appContext, "错误报告邮件未成功发送", Toast.LENGTH_LONG).show();
		}
		// 退出消息循环，线程随之结束
		Looper.myLooper().quit();
		// Because quit was called first, loop returns instead of blocking.
		Looper.loop();
	}
}
