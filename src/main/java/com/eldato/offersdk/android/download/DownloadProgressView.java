/*
 * A horizontal progress bar with a percent label that also holds the shared state of one apk
 * download. The constructor builds the views, derives the target path from the package name and
 * runs prepareDownload in the background. prepareDownload either asks the server for the length,
 * preallocates the file and stores new segments, or rebuilds the sizes from stored segments.
 * startDownload, restartDownload and resume (when no threads exist) start runners that spawn
 * DownloadThreads. Those threads read fileSize, filePath, handlers and the paused flag kept in
 * AdConfig.flagMap under the url, and add to downloadedBytes.
 */
package com.eldato.offersdk.android.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.DownloadInfo;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadProgressView extends RelativeLayout {

	private int pendingValue;
	ProgressBar progressBar;
	TextView percentText;
	Activity activity;
	/**
	 * Number of segments the file is split into; with 1, a single segment spans the whole file.
	 */
	private int threadCount = 1;
	String filePath;
	String url;
	/**
	 * Sum of the bytes written by all segment threads; it is atomic because each DownloadThread
	 * adds to it from its own thread.
	 */
	AtomicInteger downloadedBytes = new AtomicInteger();
	/**
	 * Total length in bytes, taken from Content-Length or summed from stored segments; it stays 0
	 * or -1 when no length was obtained, which makes every DownloadThread fail at once.
	 */
	int fileSize;
	/**
	 * Set true only at the end of prepareDownload; the start runners poll it before reading
	 * segments.
	 */
	boolean ready = false;
	OfferInfo app;
	/** 接收下载状态通知的回调 */
	Set<Handler> handlers = new HashSet<Handler>();
	/** 记录正在运行的线程 */
	List<DownloadThread> threads = new ArrayList<DownloadThread>();
	/**
	 * Byte ranges for each thread, either inserted into SstStore or loaded from it, keyed by the
	 * url.
	 */
	List<DownloadInfo> segments;

	@SuppressWarnings("deprecation")
	public DownloadProgressView(Context context, OfferInfo app, Handler handler) {
		super(context);
		// A null handler is skipped, so the set never holds null.
		if (handler != null)
			this.handlers.add(handler);
		// The bar is 117 by 5 units scaled by screen density, centred vertically at the left; the
		// percent text sits at the top right, pulled up slightly by the negative margin.
		LayoutParams barLayout = new LayoutParams(Utils
				.scaleValue(117, AdConfig.density), Utils.scaleValue(5,
				AdConfig.density));
		barLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		barLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(barLayout);

		percentText = new TextView(context);
		LayoutParams textLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		textLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		textLayout.topMargin = Utils.scaleValue(-2, AdConfig.density);
		percentText.setLayoutParams(textLayout);
		percentText.setTextSize(10);
		percentText.setGravity(Gravity.CENTER);
		percentText.setTextColor(Color.parseColor("#3e7bcc"));

		addView(progressBar);
		addView(percentText);
		// The context must be an Activity, because progress, toasts and completion are all posted
		// through runOnUiThread; any other context makes this cast throw.
		this.activity = (Activity) context;
		this.app = app;
		this.url = app.getDownloadUrl();
		this.filePath = Constants.sdkDirectory + apkFileName(app.getPackageName());

		// Preparation runs off the UI thread because it may open a network connection and resize
		// the file.
		new Thread(new StartDownloadTask(this)).start();
	}

	/**
	 * 生成下载目录下的 apk 文件名，名称中不允许包含目录分隔符
	 */
	private static String apkFileName(String packageName) {
		// Rejects names containing '/', '\\' or NUL so the result stays a single file name under
		// sdkDirectory; a null name passes and yields "null.apk".
		if (packageName != null
				&& (packageName.indexOf('/') >= 0 || packageName.indexOf('\\') >= 0 || packageName
						.indexOf('\0') >= 0)) {
			throw new IllegalArgumentException("invalid apk name: " + packageName);
		}
		return packageName + ".apk";
	}

	/**
	 * 开始下载任务
	 */
	public void startDownload() {
		new Thread(new StartDownloadRunner(this)).start();
	}

	public void setPendingValue(int pending) {
		this.pendingValue = pending;
	}

	/**
	 * 去除回调引用
	 */
	public void removeHandler(Handler handler) {
		AdLogger.write("remove handler: " + handler);
		this.handlers.remove(handler);
	}

	/**
	 * 下载之前的准备工作，获取已经下载的文件大小信息
	 */
	public void prepareDownload(String path) {
		// ready is cleared first, so the runners wait while the sizes are being rebuilt.
		ready = false;
		fileSize = 0;
		downloadedBytes.set(0);
		boolean isFirst = SstStore.getInstance().isNotDownloaded(path);
		if (isFirst) {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = (HttpURLConnection) new URL(this.url).openConnection();
				conn.setConnectTimeout(1000 * 10);
				conn.setRequestMethod("GET");
				// getContentLength returns -1 when the server sends no length; exceptions here are
				// only printed, which leaves fileSize at 0 or -1 for the segment split below.
				fileSize = conn.getContentLength();
				Log.d(Constants.versionLabel, "get filesize is "
						+ fileSize);
				File file = new File(this.filePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Opening with rwd and setting the length preallocates the file, so segments can
				// write at their own offsets in any order.
				raf = new RandomAccessFile(file, "rwd");
				raf.setLength(this.fileSize);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null)
						raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
			}

			// Example: fileSize 1000 with 3 threads gives range 333 and segments 0-332, 333-665
			// and 666-999; the last segment absorbs the remainder.
			int range = fileSize / threadCount;
			segments = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadCount - 1; i++) {
				DownloadInfo newDInfo = new DownloadInfo(i, i * range, (i + 1)
						* range - 1, 0, path);
				segments.add(newDInfo);
			}
			DownloadInfo newDInfo = new DownloadInfo(threadCount - 1,
					(threadCount - 1) * range, fileSize - 1, 0, path);
			segments.add(newDInfo);
			SstStore.getInstance().insertDownloadInfos(segments);
		} else {
			// On resume the totals are rebuilt from the stored segments: ranges 0-499 and 500-999
			// with 200 and 100 bytes done give fileSize 1000 and downloadedBytes 300.
			segments = SstStore.getInstance().queryDownloadInfos(path);
			Log.v("TAG", "not isFirst size=" + segments.size());
			for (DownloadInfo info : segments) {
				downloadedBytes.addAndGet(info.getCompleteSize());
				fileSize += (info.getEndPos() - info.getStartPos() + 1);
			}
		}
		// The UI task reads the fileSize and downloadedBytes set above, so it is posted only after
		// both are final.
		activity.runOnUiThread(new ProgressUpdateTask(this, path));
		ready = true;
	}

	public void restartDownload() {
		// Marks the url as downloading before the runner resets and restarts the segments.
		AdConfig.flagMap.put(this.url, Constants.stateDownloading);
		new Thread(new RestartDownloadRunner(this)).start();
	}

	/**
	 * 注册回调
	 */
	public void addHandler(Handler handler) {
		AdLogger.write("add handler: " + handler);
		this.handlers.add(handler);
	}

	/**
	 * Clears the thread list and the counters, then reruns preparation synchronously on the
	 * calling thread.
	 */
	protected void reset() {
		threads.clear();
		fileSize = 0;
		downloadedBytes.set(0);
		prepareDownload(url);
	}

	public void pause() {
		// Each thread checks this flag after its next buffer, saves its progress and waits on
		// itself until resume notifies it.
		AdConfig.flagMap.put(url, Constants.statePaused);
	}

	public void resume() {
		AdConfig.flagMap.put(url, Constants.stateDownloading);
		// With no threads yet, the segments are started fresh; otherwise each waiting thread is
		// woken under its own monitor, as notify requires.
		if (threads.isEmpty()) {
			startDownload();
		} else {
			// 让下载线程继续执行
			for (DownloadThread t : threads) {
				synchronized (t) {
					t.notify();
				}
			}
		}
	}

	/**
	 * 通知已注册的回调状态更新
	 */
	public void notifyHandlers() {
		// Message 1001 signals a state change (done or failed), whereas DownloadThread sends 1000
		// for progress.
		for (Handler h : handlers) {
			Message msg = new Message();
			msg.what = 1001;
			h.sendMessage(msg);
			AdLogger.write("通知状态更新 " + h);
		}
	}
}
