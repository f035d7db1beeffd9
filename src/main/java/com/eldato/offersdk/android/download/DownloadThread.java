/*
 * Downloads one byte range of the apk into the shared file using an HTTP Range request, starting
 * after the bytes already completed. Each buffer read is written at the current offset, added to
 * the view's shared counter and reported to the handlers and the progress bar. When the paused
 * flag is set, the thread saves its progress and blocks until resume notifies it. If the shared
 * count exceeds fileSize, or any exception occurs, the stored progress is deleted and the failure
 * is shown. If the count equals fileSize, the url is marked downloaded and installation is
 * triggered.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.CrashReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public final class DownloadThread extends Thread {
	private int threadId;
	private int startPos;
	private int endPos;
	/**
	 * Bytes of this range already on disk; adding it to startPos gives both the Range start and
	 * the seek position.
	 */
	private int compeleteSize;
	private String urlstr;
	DownloadProgressView progressView;

	public DownloadThread(DownloadProgressView progressView, int threadId,
			int startPos, int endPos, int compeleteSize, String urlStr) {
		super();
		this.progressView = progressView;
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.urlstr = urlStr;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		RandomAccessFile threadFile = null;
		InputStream inStream = null;
		try {
			// 没有取得文件大小（网络异常或服务器没有给出长度）时分段无效，直接按下载失败处理
			if (progressView.fileSize <= 0) {
				throw new IOException("unknown file size: " + progressView.fileSize);
			}
			URL url = new URL(this.urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 10);
			conn.setRequestMethod("GET");
			// 设置分段下载的头信息， 告诉服务器分段下载的范围 指定文件写入位置,从positon往后的字节
			conn.setRequestProperty("Range", "bytes="
					+ (startPos + compeleteSize) + "-" + endPos);
			threadFile = new RandomAccessFile(progressView.filePath, "rwd");
			// Example: startPos 500, compeleteSize 120 and endPos 999 request bytes=620-999 and
			// write from offset 620.
			threadFile.seek(startPos + compeleteSize);
			inStream = conn.getInputStream();

			// Each thread posts this task; every one sets the bar's maximum to the same shared
			// fileSize.
			progressView.activity.runOnUiThread(new MaxUpdateTask(this));

			byte[] buffer = new byte[10240];
			int offset = 0;

			PowerManager pm = (PowerManager) progressView.activity
					.getSystemService(Context.POWER_SERVICE);

			while ((offset = inStream.read(buffer)) != -1) {
				long start = Calendar.getInstance().getTimeInMillis();
				threadFile.write(buffer, 0, offset);
				this.compeleteSize += offset;
				progressView.downloadedBytes.addAndGet(offset);

				// Progress messages (1000) are sent only while the screen is on and this view is
				// not shown.
				if (pm.isScreenOn() && !progressView.isShown()) {
					for (Handler h : progressView.handlers) {
						Message msg = new Message();
						msg.what = 1000;
						h.sendMessage(msg);
						AdLogger.write("通知更新 " + h + " -- app: "
								+ progressView.app.getTitle());
					}
				}

				// Progress is saved to SstStore before waiting; the thread then blocks on its own
				// monitor until resume calls notify.
				if (AdConfig.flagMap.get(this.urlstr) == Constants.statePaused) {
					SstStore.getInstance().updateCompleteSize(this.threadId,
							this.compeleteSize, this.urlstr);
					synchronized (this) {
						this.wait();
					}
				}

				// A shared total above fileSize is handled as a failure: stored progress is
				// dropped, the bar is reset and the handlers are told.
				if (progressView.downloadedBytes.get() <= progressView.fileSize) {
					progressView.activity
							.runOnUiThread(new UpdateProgressTask(this));
					long end = Calendar.getInstance().getTimeInMillis();
					AdLogger.write("download speed: " + buffer.length
							/ (double) (end - start) + "k/s");
				} else {
					handleFailure();
					AdLogger.write("异常下载信息\n： " + this.toString()
							+ "downLoadFileSize: "
							+ String.valueOf(progressView.downloadedBytes)
							+ "filesize: " + progressView.fileSize);
					progressView.activity.runOnUiThread(new ResetProgressTask(
							this));
					// notify listeners
					progressView.notifyHandlers();

					break;
				}
			}

			// This runs both when the stream ends and after the loop breaks.
			SstStore.getInstance().updateCompleteSize(this.threadId,
					this.compeleteSize, this.urlstr);

			// Completion is judged on the shared total rather than on this segment, so with
			// several segments it fires in a thread that ends after all bytes have been counted.
			if (progressView.downloadedBytes.get() == progressView.fileSize) {
				AdConfig.flagMap.put(this.urlstr, Constants.stateDownloaded);
				// 下载完成上报
				ReportScheduler.reportInstallStart(progressView.app);
				progressView.notifyHandlers();
				progressView.activity.runOnUiThread(new CompleteTask(this));
			}
		} catch (Exception e) {
			// Any error, including an unknown size or a network failure, goes through the same
			// failure path as an oversized total.
			handleFailure();
			CrashReporter.reportError("download apk with exception", e);
			progressView.notifyHandlers();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (threadFile != null)
					threadFile.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载失败的情况下清除临时进度文件
	 */
	private void handleFailure() {
		// Removes the stored segment progress for this url, marks it failed and reports it; the UI
		// update is posted to the main thread.
		SstStore.getInstance().deleteDownloadInfo(this.urlstr);
		AdConfig.flagMap.put(this.urlstr, Constants.stateFailed);
		ReportScheduler.reportDownloadFinish(progressView.app);

		progressView.activity.runOnUiThread(new FailureTask(this));
	}

	@Override
	public final String toString() {
		return "DownloadThread [threadId=" + threadId + ", startPos="
				+ startPos + ", endPos=" + endPos + ", compeleteSize="
				+ compeleteSize + ", urlstr=" + urlstr + "]";
	}

}
