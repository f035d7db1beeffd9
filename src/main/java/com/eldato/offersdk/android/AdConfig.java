/*
 * Process-wide static state that the banner, its tasks, the offer list and the manager all share.
 * It holds caches, server-supplied values, the screen density, the rotation interval, the disabled
 * and debug switches, and per-download-URL views and state flags.
 */
package com.eldato.offersdk.android;

import android.graphics.drawable.Drawable;

import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.OfferSlot;
import com.eldato.offersdk.android.download.DownloadProgressView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdConfig {// app缓存数据

    public static Map<Integer, OfferInfo> cacheMap = new HashMap<Integer, OfferInfo>();
    public static Map<String, Drawable> cache = new HashMap<String, Drawable>();

    public static Map<String, OfferSlot> pendingMap = new HashMap<String, OfferSlot>();
    public static Set<String> seenSet = new HashSet<String>();

    public static String currency;
    public static double scoreRatio;
    public static int developerId;

    /**
     * Set from display metrics by init(), or by the offer list's onResume while still 0, and
     * passed to Utils.scaleValue for sizes.
     */
    public static double density;

    /**
     * 应用列表的缓存时间，单位是毫秒
     */
    public static long cacheDuration = 30 * 60 * 1000; // 半小时 in ms
    /**
     * Both rotate tasks hand this to DownloadQueue.setCacheDuration after each fetch.
     */
    public static long listTtl;

    public static String packageName;

    /**
     * 全局共享参数
     */
    public static long serverTime;
    public static int isTest;
    /**
     * 0 means unset; EldatoAdView then fills in its constructor value.
     */
    public static int adIntervalSeconds;
    public static String title = "";
    /**
     * When true, the rotate tasks clear the banner, getPoints and costPoint report 999999999, and
     * showEldatoOffer only shows a toast.
     */
    public static boolean disabled = false;

    public static boolean debug = false;

    public static Map<String, DownloadProgressView> statusMap = new HashMap<String, DownloadProgressView>();
    /**
     * 是否执行数据的标志
     */
    public static Map<String, Integer> flagMap = new HashMap<String, Integer>();


}
