/*
 * Static entry point of the SDK, and init() must run first. It validates the arguments, chooses
 * the proxy from the stored env and snapshots installed apps on the first launch. It also sets up
 * crash reporting, device info and a receiver for newly added packages, and loads the stored
 * interval and download URLs. Points live in the SharedPreferences file named by
 * Constants.jifenConfigName under jinbiKey. getPoints and costPoint read that file through the
 * context saved by init, while addExtraPointsManually takes its own context. release() unregisters
 * the receiver and uploads once more.
 */
package com.eldato.offersdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.CrashReporter;
import com.eldato.offersdk.android.util.UptimeCounter;

/**
 * 积分墙统一管理类
 */
public class EldatoOfferManager {

    private static PackageInstallReceiver receiver;
    private static Context appContext;
    /**
     * init() clears this when ctx or a 32-character appkey is missing, and showEldatoOffer refuses
     * to open the wall while it is false.
     */
    private static boolean initialized = true;
    private static EldatoOfferListener listener;

    /**
     * 获取用户的积分信息。
     */
    public static int getPoints() {
        SharedPreferences config = appContext.getSharedPreferences(Constants.jifenConfigName, 0);
        int jinbi = config.getInt(Constants.jinbiKey, 0);
        return AdConfig.disabled ? 999999999 : jinbi;
    }

    /**
     * 手动增加积分，返回增加后的积分数量
     */
    public static int addExtraPointsManually(Context ctx, int jf) {
        SharedPreferences config = ctx.getSharedPreferences(Constants.jifenConfigName, 0);
        int jb = config.getInt(Constants.jinbiKey, 0);
        // For example, a stored 50 plus a jf of 20 saves and returns 70.
        jb += jf;
        config.edit().putInt(Constants.jinbiKey, jb).commit();
        return jb;
    }

    /**
     * 花费积分，供应用使用
     * 这个方法应该由有经验的java开发者来进行调用。
     *
     * @param jifen 一次性使用的积分数量。
     * @return 所需积分足够时，返回目前积分数量，否则返回-1
     */
    public static int costPoint(int jifen) {
        // While disabled, storage is not touched.
        if (AdConfig.disabled) return 999999999;
        SharedPreferences config = appContext.getSharedPreferences(Constants.jifenConfigName, 0);
        int jb = config.getInt(Constants.jinbiKey, 0);
        int j = jb - jifen;
        // For example, a balance of 30 and a cost of 50 give -20, so -1 is returned and nothing is
        // written, while a cost of 20 saves and returns 10.
        if (j < 0) {
            return -1;
        }
        config.edit().putInt(Constants.jinbiKey, j).commit();

        return j;
    }


    /**
     * 读取当前配置的服务器环境，默认为PROD
     */
    public static String getEnv(Context context) {
        SharedPreferences config = context.getSharedPreferences(Constants.jifenConfigName, 0);

        return config.getString("env", "PROD");
    }

    /**
     * SDK初始化
     *
     * @param ctx    上下文环境
     * @param appkey 开发者配置的appkey
     */
    public static void init(Context ctx, String appkey) {
        if (ctx == null || appkey == null || appkey.length() != 32) {
            AdLogger.write("传入参数有误： context: " + ctx + ", appkey: " + appkey);
            initialized = false;
        } else {
            initialized = true;
        }

        String env = getEnv(ctx);
        // Only the test env changes Constants.proxyUrl, and any other stored value leaves it as it
        // was.
        if (env.equals(Constants.testMode)) {
            Constants.proxyUrl = "https://proxy-beta.example/jfq/";
        }

        AdConfig.density = ctx.getResources().getDisplayMetrics().density;

        //判断是否第一次调用
        SharedPreferences config = ctx.getSharedPreferences(Constants.jifenConfigName, 0);
        // The flag is stored as true after the first launch, so saveInstalledApps() runs only once
        // per install's preferences.
        boolean isFirstCall = config.getBoolean(Constants.firstTimeKey, false);
        // SstStore is initialised before saveInstalledApps() may use it.
        SstStore.getInstance().init(ctx);
        if (!isFirstCall) {
            SstStore.getInstance().saveInstalledApps();
            config.edit().putBoolean(Constants.firstTimeKey, true).commit();
        }

        AdConfig.debug = config.getBoolean(Constants.debugModeKey, false);
        AdConfig.packageName = ctx.getPackageName();

        AdLogger.write("============初始化开始================");
        AdLogger.write("appkey: " + appkey);

        CrashReporter.setAppContext(ctx);
        UptimeCounter.getInstance();

        // getPoints and costPoint depend on this context, so they need init() to have run.
        appContext = ctx;
        DeviceInfo.getInstance().init(ctx, appkey);

        receiver = new PackageInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        intentFilter.addDataScheme("package");
        ctx.registerReceiver(receiver, intentFilter);


        ReportScheduler.uploadSst(ctx);

        // This overwrites any earlier interval with the stored one, or 0 when none is stored.
        // EldatoAdView fills in its own value only when this is 0, so init() has to precede
        // creating the banner for the stored value to apply.
        AdConfig.adIntervalSeconds = config.getInt(Constants.intervalKey, 0);

        config.edit().putString(Constants.appKeyName, appkey).commit();


        SstStore.getInstance().loadDownloadUrls();
        AdLogger.write("============初始化结束================");
    }

    /**
     * 设置积分回调监听
     */
    public static void setListener(EldatoOfferListener listener) {
        EldatoOfferManager.listener = listener;
    }

    public static EldatoOfferListener getListener() {
        return listener;
    }

    /**
     * 显示下载推荐积分墙
     *
     * @param ctx 上下文环境
     */
    public static void showEldatoOffer(Context ctx) {
        if (AdConfig.disabled) {
            Toast.makeText(ctx, "功能开发中", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!initialized) {
            Toast.makeText(ctx, "参数传入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ctx, EldatoOfferActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * 资源释放
     */
    public static void release() {
        AdLogger.write("示例sdk安全退出");

        // Before init(), appContext is null and release does nothing.
        if (appContext != null) {
            // a second release finds the receiver already unregistered
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
            }
            receiver = null;
            ReportScheduler.uploadSst(appContext);
        }
    }

}
