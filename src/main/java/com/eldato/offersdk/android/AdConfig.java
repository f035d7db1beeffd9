package com.eldato.offersdk.android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds process-wide static state that is shared by the wall, the banner and the rotation tasks.
 */
public final class AdConfig {// app缓存数据

    public static Map cacheMap = new HashMap();
    public static Map cache = new HashMap();

    public static Map pendingMap = new HashMap();
    public static Set seenSet = new HashSet();

    public static String appKey;
    public static double scoreRatio;
    public static int count;

    public static double density;

    /**
     * 应用列表的缓存时间，单位是毫秒
     */
    public static long cacheDuration = 30 * 60 * 1000; // 半小时 in ms
    public static long fetchTime;

    public static String packageName;

    /**
     * 全局共享参数
     */
    public static long lastTime;
    public static int appIndex;
    /**
     * 0 means unset; EldatoAdView then fills in its constructor value.
     */
    public static int adIntervalSeconds;
    public static String title = "";
    /**
     * When true, the point APIs return 999999999 and the banner is cleared.
     */
    public static boolean disabled = false;

    public static boolean debug = false;

    public static Map statusMap = new HashMap();
    /**
     * 是否执行数据的标志
     */
    public static Map flagMap = new HashMap();


}
