/*
 * Singleton over two private preference files: one holds a boolean flag and the launch counter
 * under separate keys, and the other holds a second boolean flag. getInstance opens both files on
 * its first call, and every accessor, including the static getCishu, depends on that call having
 * happened.
 */
package com.zenvidex.mame4all;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingIsFirst {
	private static SettingIsFirst settingisfirst = null;

	private boolean isFirst;
	private boolean isJh;
	private static  SharedPreferences sp;
	private static  SharedPreferences isJh_sp;
	private static final String FILENAME = "cbb401701";
	private static final String ISJH = "cbbi401701";
	private static final String CISHU = "cbbdddd";
	/**
	 * The context is not kept; getInstance uses it only to open the preference files.
	 */
	private SettingIsFirst(Context context) {
	}

	public static synchronized SettingIsFirst getInstance(Context context) {
		if (sp == null)
			sp = context.getSharedPreferences(FILENAME,
					Context.MODE_PRIVATE);
		if (isJh_sp == null)
			isJh_sp = context.getSharedPreferences(ISJH,
					Context.MODE_PRIVATE);
		if (settingisfirst == null)
			settingisfirst = new SettingIsFirst(context);
		return settingisfirst;
	}

	public boolean isFirst() {
		// Reads the stored value, defaulting to true before anything is written; the isFirst field
		// is not consulted.
		return sp.getBoolean(FILENAME, true);
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FILENAME, this.isFirst);
		editor.commit();
	}

    public boolean isJh() {
		return isJh_sp.getBoolean(ISJH, false);
    }

    public void setJh(boolean isJh) {
		this.isJh = isJh;
		SharedPreferences.Editor editor = isJh_sp.edit();
		editor.putBoolean(ISJH, this.isJh);
		editor.commit();
    }

	public static int getCishu() {
		// Returns 0 until setCishu first runs.
		return sp.getInt(CISHU, 0);
	}

	public void setCishu() {
		SharedPreferences.Editor editor = sp.edit();
		// Reads, increments and commits the value, so 0 becomes 1 and then 2; commit writes
		// synchronously before returning.
		int cishu=sp.getInt(CISHU, 0);
		cishu++;
		editor.putInt(CISHU, cishu);
		editor.commit();
	}
}
