/*
 * Click handler for an offer item that starts, pauses, resumes, retries or installs that offer's
 * download. onClick first enforces the limit of three concurrent downloads, records an OfferSlot
 * in AdConfig.pendingMap and reports the open. If AdConfig.statusMap already holds a progress view
 * for the download URL, it acts on the state in AdConfig.flagMap; otherwise it starts a new
 * download directly or after a confirmation dialog. startDownload is the shared entry point, also
 * reached from DownloadClickListener, and it registers the new progress view and state so later
 * clicks find them.
 */
package com.eldato.offersdk.android.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.OfferSlot;
import com.eldato.offersdk.android.util.Constants;

public final class OfferClickListener implements View.OnClickListener {
	private Context context;
	private OfferInfo offer;
	private int position;
	private int adType;
	private Handler handler;
	private OfferItemView callback;
	/**
	 * Set only by the seven-argument constructor; when true, the first click shows a details
	 * dialog instead of downloading at once.
	 */
	private boolean useDialog;

	public OfferClickListener(Context theContext, OfferInfo offer, int position, int adType, OfferItemView callback, Handler h) {
		this.context = theContext;
		this.offer = offer;
		this.position = position;
		this.adType = adType;
		this.callback = callback;
		this.handler = h;
	}

	/**
	 * Always enables the dialog and clears the handler, whatever h and d hold.
	 */
	public OfferClickListener(Context theContext, OfferInfo offer, int position, int adType, OfferItemView callback, Handler h, boolean d) {
		this.context = theContext;
		this.offer = offer;
		this.position = position;
		this.adType = adType;
		this.callback = callback;
		this.useDialog = true;
		this.handler = null;
	}

	@Override
	public final void onClick(View theView) {
		// Downloads that already have a state are exempt here, so a running one can still be
		// paused while three are active.
		if (OfferClient.isDownloadLimitReached() && !AdConfig.flagMap.containsKey(offer.getDownloadUrl())) {
			Toast.makeText(context, "亲，最多同时下载三个应用哦", Toast.LENGTH_LONG).show();
			return;
		}

		OfferSlot slot = new OfferSlot();
		slot.setAdType(adType);
		slot.setPosition(position);
		slot.setOfferInfo(new OfferInfo(offer));
		// Keyed by package name, so a later click on the same package replaces the earlier slot.
		AdConfig.pendingMap.put(offer.getPackageName(), slot);
		ReportScheduler.reportDownloadOpen(slot.getOfferInfo());
		DownloadProgressView downloadProgressView = AdConfig.statusMap.get(offer.getDownloadUrl());
		if (downloadProgressView != null) {
			// Paused and failed downloads re-check the limit because isDownloadLimitReached does
			// not count them while they are in these states.
			if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateDownloading) {
				downloadProgressView.pause();
				callback.actionButton.setText("点击继续下载");
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.statePaused) {
				if (OfferClient.isDownloadLimitReached()) {
					Toast.makeText(context, "亲，最多同时下载三个应用哦", Toast.LENGTH_LONG).show();
					return;
				} else {
					callback.actionButton.setText("下载中");
					downloadProgressView.resume();
				}
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateFailed) {
				if (OfferClient.isDownloadLimitReached()) {
					Toast.makeText(context, "亲，最多同时下载三个应用哦", Toast.LENGTH_LONG).show();
					return;
				} else {
					callback.actionButton.setText("下载中");
					downloadProgressView.restartDownload();
				}
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateDownloaded) {
				OfferClient.installApk(context, offer.getPackageName() + ".apk");
			}
			// Runs for every existing progress view, whatever its state, including the install
			// case.
			downloadProgressView.notifyHandlers();
		} else {
			if (useDialog) {
				String title = slot.getOfferInfo().getTitle();
				String message = slot.getOfferInfo().getSummary();
				// The message is HTML: the summary, a blank line, then the description whose
				// bracket markup parseOfferResponse turned into tags.
				message = message + "<br/><br/>";
				message = message + slot.getOfferInfo().getDescription();
				RelativeLayout relativeLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayout.setLayoutParams(layoutParams);
				relativeLayout.setBackgroundColor(Color.BLACK);
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setLayoutParams(layoutParams);
				textView.setTextSize(15);
				textView.setTextColor(Color.WHITE);
				textView.setText(Html.fromHtml(message));
				relativeLayout.addView(textView);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(Drawable.createFromPath(slot.getOfferInfo().getIconPath()));
				builder.setView(relativeLayout);
				builder.setTitle(title);
				builder.setPositiveButton("下载", new DownloadClickListener(this));
				builder.setNegativeButton("取消", new CancelClickListener(this));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else if (!useDialog) {
				startDownload();
			}
		}
	}

	final void startDownload() {
		// Only banner ads get the handler; other ad types pass null.
		DownloadProgressView downloadProgressView = new DownloadProgressView(context, offer, adType == Constants.adTypeBanner ? handler : null);
		// State and view are stored before starting so that isDownloadLimitReached and the next
		// onClick already see this download.
		AdConfig.flagMap.put(offer.getDownloadUrl(), Constants.stateDownloading);
		AdConfig.statusMap.put(offer.getDownloadUrl(), downloadProgressView);
		ReportScheduler.reportDownloadStart(offer);
		downloadProgressView.startDownload();
		Toast.makeText(context, offer.getTitle() + " 下载开始", Toast.LENGTH_LONG).show();
		if (callback != null) {
			callback.attachProgressView(context, offer, adType);
			callback.actionButton.setText("下载中");
		}
	}
}
