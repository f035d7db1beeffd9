/*
 * Converts a Throwable to its printed stack trace text and, when the debug flag is set in the
 * preferences of the stored context, starts a background ErrorMailTask to mail the report.
 * setAppContext must be called first, because until then reportError returns without doing
 * anything.
 */
package com.eldato.offersdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class CrashReporter {

	static Context appContext;

	/**
	 * Returns an empty string if printing the trace fails, since the exception is swallowed and
	 * the initial value is kept.
	 */
	public static String stackTraceToString(Throwable ex) {
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		String stackTrace = "";

		try {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos, true);
			ex.printStackTrace(ps);
			ps.flush();
			baos.flush();
			stackTrace = baos.toString();

		} catch (Exception exc) {

		} finally {
			if (ps != null) {
				ps.close();
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ioe) {
				}
			}
		}

		return stackTrace;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void reportError(String tag, Throwable error) {
		if (appContext == null) {
			return;
		}

		SharedPreferences jifenSpf = appContext.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE);
		// The flag defaults to false, so a missing preference means no report is sent.
		boolean bDebug = jifenSpf.getBoolean(Constants.debugModeKey, false);
		if (bDebug) {
			new Thread(new ErrorMailTask(tag, error)).start();
		}
	}
}
