/*
 * Shared settings for the SDK: a version label, storage paths on external storage, request
 * parameter names, short report keys, numeric event, action and download-state codes, preference
 * names, a proxy URL and two number formats. Most fields are public static but not final, so any
 * code can reassign them at runtime and every later reader sees the new value.
 */
package com.eldato.offersdk.android.util;

import android.os.Environment;

import java.text.DecimalFormat;

public final class Constants {

	private static String version = "2.0.5";

	/**
	 * Built once when the class loads, so a later change to version does not change this label.
	 */
	public static final String versionLabel = "acme offer sdk: " + version;

	/**
	 * Both paths are computed once at class load from the external storage directory at that
	 * moment, by appending a suffix to its string form.
	 */
	public static String sdkDirectory = Environment.getExternalStorageDirectory() + "/eldato/";

	public static String iconDirectory = Environment.getExternalStorageDirectory()
			+ "/eldato/icon/";

	public static String paramAction = "action";
	public static String paramDeviceId = "device_id";
	public static String paramMac = "mac";
	public static String paramAppId = "app_id";
	public static String paramStart = "start";
	public static String paramLimit = "limit";
	public static String paramOfferId = "offer_id";
	public static String paramToken = "token";
	public static String paramServerTime = "server_time";
	public static String paramData = "data";
	public static String paramTime = "t";

	public static String proxyUrl = "https://proxy.acme-offers.example/jfq/";

	/**
	 * sizeFormat always shows two decimals, so 1.5 becomes "1.50" and 1234.567 becomes "1234.57";
	 * dataSizeFormat drops the fraction and rounds, so 12.6 becomes "13".
	 */
	public static DecimalFormat sizeFormat = new DecimalFormat("##0.00");
	public static DecimalFormat dataSizeFormat = new DecimalFormat("##0");

	public static String keyDe = "de";
	public static String keyType = "ty";
	public static String keyNetwork = "ne";
	public static String keyDeviceVersion = "dv";
	public static String keyPhone = "ph";
	public static String keyOs = "os";
	public static String keyResolution = "re";
	public static String keySim = "si";
	public static String keyCountry = "co";
	public static String keyDisplay = "di";
	public static String keyLanguage = "la";
	public static String keySession = "se";
	public static String keyApp = "ap";
	public static String keyAd = "ad";
	public static String keyAction = "ac";
	public static String keyAt = "at";
	public static String keyTe = "te";
	public static String keyPosition = "po";
	public static String keySerial = "sn";
	public static String keyChannel = "ch";
	public static String keyVersion = "ve";
	public static String keySystem = "sy";
	public static String keyPackage = "pac";
	public static String keyBsd = "bsd";
	public static String keyCellId = "cid";
	public static String keyLac = "lac";
	public static String keyManufacturer = "mfr";
	public static String keyFi = "fi";
	public static String keyPort = "po";
	public static String keyDid = "did";
	public static String keyAid = "aid";

	public static int systemCode = 3;
	public static int adTypeBanner = 3;
	public static int adTypeWall = 4;

	/**
	 * The event codes run from 1 to 8 with no gaps; the download-state codes further down run from
	 * 1 to 4.
	 */
	public static int eventList = 1;
	public static int eventDisplay = 2;
	public static int eventDownloadOpen = 3;
	public static int eventDownloadStart = 4;
	public static int eventDownloadFinish = 5;
	public static int eventInstallStart = 6;
	public static int eventInstallFinish = 7;
	public static int eventOpen = 8;

	public static int actionList = 1;
	public static int actionActivate = 2;

	/**
	 * CrashReporter reads debugModeKey from the preference file with this name.
	 */
	public static String jifenConfigName = "jifen_config";

	public static String jinbiKey = "jinbi";

	public static String intervalKey = "eldato_interval";

	public static String appKeyName = "appkey";

	public static String firstTimeKey = "first_time";
	
	public static String debugModeKey = "debug_mode";

	public static int stateDownloading = 1;
	public static int statePaused = 2;
	public static int stateFailed = 3;
	public static int stateDownloaded = 4;

	public static String testMode = "TEST";
}
