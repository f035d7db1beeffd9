/*
 * Builds one offer list row: an icon, title, size text and action button laid over a background
 * image inside an inner RelativeLayout, plus an optional download progress view. Download state
 * lives in shared AdConfig maps keyed by download URL: flagMap holds the state that chooses the
 * button label, and statusMap holds one DownloadProgressView per URL that attachProgressView moves
 * into whichever row shows it. The constructor calls updateActionButton, which attaches the
 * progress view when a state exists; OfferItemHandler repeats that work on messages, and
 * onDetachedFromWindow unregisters the row's handler from the progress view.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.Utils;

public final class OfferItemView extends RelativeLayout {

	Context context;
	private ImageView backgroundView;
	/**
	 * Set after the first constructor call so the three asset drawables are read once and shared
	 * by every row.
	 */
	private static boolean resourcesLoaded;
	private static Drawable backgroundDrawable, pressedDrawable;
	private static Drawable buttonDrawable;

	private RelativeLayout.LayoutParams fullLayoutParams,
			iconLayoutParams, titleLayoutParams, sizeLayoutParams,
			buttonLayoutParams, progressLayoutParams;

	/**
	 * Child ids only need to be unique within one row's container; RelativeLayout rules such as
	 * RIGHT_OF and BELOW refer to them, so each child must get its id before layout.
	 */
	private static int iconViewId = 1, titleViewId = 2, sizeViewId = 3;
	static int buttonId = 4;
	/**
	 * Public because OfferItemHandler checks container.findViewById with it to tell whether a
	 * progress view is already attached.
	 */
	public static int progressViewId = 5;
	/**
	 * One handler per row, passed to every click listener and, for banner rows, to the progress
	 * view.
	 */
	private Handler handler = new OfferItemHandler(this);

	public Button actionButton;
	OfferInfo offer;
	/**
	 * Shared with other rows for the same download URL via AdConfig.statusMap; set only by
	 * attachProgressView.
	 */
	DownloadProgressView progressView;
	RelativeLayout container;
	int adType;

	/**
	 * position is passed through to the click listener; adType decides whether the handler is
	 * registered with the progress view and is handed to setPendingValue.
	 */
	public OfferItemView(final Context context, ItemViews views,
			final OfferInfo offer, final int position, final int adType) {
		super(context);
		this.context = context;
		this.offer = offer;
		this.adType = adType;

		// Every size below goes through Utils.scaleValue with AdConfig.density, e.g. the 50 by 50
		// icon and the 150 by 42 button.
		fullLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		iconLayoutParams = new RelativeLayout.LayoutParams(
				Utils.scaleValue(50, AdConfig.density), Utils.scaleValue(50, AdConfig.density));
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		iconLayoutParams.leftMargin = Utils.scaleValue(5, AdConfig.density);
		titleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
		titleLayoutParams.topMargin = Utils.scaleValue(10, AdConfig.density);
		titleLayoutParams.leftMargin = Utils.scaleValue(5, AdConfig.density);
		sizeLayoutParams = new RelativeLayout.LayoutParams(
				Utils.scaleValue(120, AdConfig.density), LayoutParams.WRAP_CONTENT);
		sizeLayoutParams
				.addRule(RelativeLayout.BELOW, titleViewId);
		sizeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
				iconViewId);
		sizeLayoutParams.topMargin = Utils.scaleValue(3, AdConfig.density);
		sizeLayoutParams.leftMargin = Utils.scaleValue(5, AdConfig.density);
		buttonLayoutParams = new RelativeLayout.LayoutParams(
				Utils.scaleValue(150, AdConfig.density), Utils.scaleValue(42, AdConfig.density));
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		buttonLayoutParams.rightMargin = Utils.scaleValue(10, AdConfig.density);
		buttonLayoutParams.topMargin = Utils.scaleValue(10, AdConfig.density);
		progressLayoutParams = new RelativeLayout.LayoutParams(
				Utils.scaleValue(145, AdConfig.density), LayoutParams.WRAP_CONTENT);
		// Places the progress bar under the action button, so it relies on the button carrying
		// buttonId.
		progressLayoutParams.addRule(RelativeLayout.BELOW, buttonId);
		progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		progressLayoutParams.rightMargin = Utils.scaleValue(14, AdConfig.density);
		progressLayoutParams.topMargin = Utils.scaleValue(0, AdConfig.density);

		if (!resourcesLoaded) {
			backgroundDrawable = Drawable.createFromStream(getClass()
					.getClassLoader().getResourceAsStream(
							"assets/eldato_bg.png"), "");
			pressedDrawable = Drawable.createFromStream(getClass()
					.getClassLoader().getResourceAsStream(
							"assets/eldato_bg_pressed.png"), "");
			buttonDrawable = Drawable.createFromStream(getClass()
					.getClassLoader().getResourceAsStream(
							"assets/eldato_button.png"), "");
			resourcesLoaded = true;
		}

		this.setBackgroundColor(Color.WHITE);
		// The row uses AbsListView.LayoutParams, the type a list parent expects for its children,
		// with the same 65 scaled height as the container.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, Utils.scaleValue(
				65, AdConfig.density))); // Set layout parameters

		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.scaleValue(65, AdConfig.density));
		container.setMinimumHeight(Utils.scaleValue(65, AdConfig.density));
		container.setLayoutParams(p);

		backgroundView = new ImageView(context);
		backgroundView.setLayoutParams(fullLayoutParams);
		// Shared static drawable, so showPressedState and showNormalState swap it without
		// reloading.
		backgroundView.setBackgroundDrawable(backgroundDrawable);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Create the icon
		ImageView iconView = new ImageView(context);
		iconView.setId(iconViewId);
		// A cached icon for the offer id wins; without one the drawable is read from the path
		// returned by getIconPath().
		iconView.setBackgroundDrawable(AdConfig.cache.get(offer.getOfferId()) == null ? Drawable
				.createFromPath(offer.getIconPath())
				: AdConfig.cache.get(offer.getOfferId()));
		iconView.setLayoutParams(iconLayoutParams);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Create the title
		TextView titleView = new TextView(context);
		titleView.setId(titleViewId);
		titleView.setText(offer.getTitle());
		titleView.setTextColor(Color.parseColor("#000000"));
		titleView.setTextSize(15);
		titleView.setLayoutParams(titleLayoutParams);

		// Create the size label
		TextView sizeView = new TextView(context);
		sizeView.setId(sizeViewId);
		StringBuilder sizeText = new StringBuilder();
		// Size is divided by 1,000,000 and shown as megabytes, e.g. 5,242,880 gives about 5.24 M
		// before formatting.
		sizeText.append(Constants.sizeFormat.format(offer.getSize() / 1000000f) + " M");
		// The second line appears only for a positive data size, also scaled by 1,000,000.
		if (offer.getDataSize() > 0.0f){
			sizeText.append("<br/>资源包 " + Constants.dataSizeFormat.format(offer.getDataSize() / 1000000f) + " M");
		}
		sizeView.setText(Html.fromHtml(sizeText.toString()));
		sizeView.setTextColor(Color.parseColor("#999999"));
		sizeView.setTextSize(12);
		sizeView.setLayoutParams(sizeLayoutParams);

		// Create the action button
		actionButton = new Button(context);
		actionButton.setId(buttonId);
		actionButton.setLayoutParams(buttonLayoutParams);
		actionButton.setTextSize(11);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		actionButton.setBackgroundDrawable(buttonDrawable);
		actionButton.setText(Html.fromHtml(offer.getDescription()));
		actionButton.setTypeface(Typeface.DEFAULT_BOLD);

		// Add views to view holder
		if (views != null) {
			views.iconView = iconView;
			views.titleView = titleView;
			views.sizeView = sizeView;
			views.itemView = this;
		}

		// Add child views to the container
		container.addView(backgroundView);
		container.addView(iconView);
		container.addView(titleView);
		container.addView(sizeView);
		container.addView(actionButton);
		// Must run after the button is in the container, because an attached progress view is laid
		// out BELOW buttonId.
		updateActionButton(context, offer, position, adType);

		// The handler is registered only when adType equals Constants.adTypeBanner and a progress view
		// exists by now.
		if (adType == Constants.adTypeBanner && progressView != null)
			progressView.addHandler(handler);

		this.addView(container); // Add container to main view
	}

	/**
	 * Only the background image changes; the button and text keep their look.
	 */
	public final void showPressedState() {
		backgroundView.setBackgroundDrawable(pressedDrawable);
	}

	/**
	 * Progress views are shared per download URL through AdConfig.statusMap, so one view is moved
	 * between rows rather than duplicated; it is detached from any former parent before being
	 * added here.
	 */
	public final void attachProgressView(Context context, OfferInfo offer,
			int adType) {
		// The row's own old progress view is removed first so the container never holds two
		// children with progressViewId.
		if (progressView != null)
			container.removeView(progressView);
		progressView = AdConfig.statusMap.get(offer.getDownloadUrl());
		if (progressView == null) {
			// A new progress view gets the handler only for rows whose ad type equals
			// Constants.adTypeBanner.
			progressView = new DownloadProgressView(context, offer,
					this.adType == Constants.adTypeBanner ? handler : null);
			AdConfig.statusMap.put(offer.getDownloadUrl(), progressView);
		} else {
			// The cast assumes the former parent is a RelativeLayout, which holds when that parent
			// is another row's container.
			if (progressView.getParent() != null)
				((RelativeLayout) progressView.getParent())
						.removeView(progressView);
		}
		// setPendingValue gets the adType argument, while the handler choice above uses the row's
		// own adType field.
		progressView.setId(progressViewId);
		progressView.setLayoutParams(progressLayoutParams);
		progressView.setPendingValue(adType);
		container.addView(progressView);
	}

	/**
	 * Sets the button label from AdConfig.flagMap: no entry gives the offer description and
	 * removes the progress view, while each of the four known states sets its own label and
	 * attaches the shared progress view; any other state changes neither. Each call installs a new
	 * OfferClickListener, replacing the previous one.
	 */
	public final void updateActionButton(Context context, OfferInfo offer,
			int position, int adType) {
		if (!AdConfig.flagMap.containsKey(offer.getDownloadUrl())) {
			actionButton.setText(Html.fromHtml(offer.getDescription()));
			if (progressView != null)
				container.removeView(progressView);
		} else {
			// flagMap values are unboxed for these comparisons, so a key mapped to null would
			// throw NullPointerException here.
			if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateDownloading) {
				actionButton.setText("下载中");
				this.attachProgressView(context, offer, adType);
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.statePaused) {
				actionButton.setText("点击继续下载");
				this.attachProgressView(context, offer, adType);
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateFailed) {
				actionButton.setText("下载文件失败，请重试");
				this.attachProgressView(context, offer, adType);
			} else if (AdConfig.flagMap.get(offer.getDownloadUrl()) == Constants.stateDownloaded) {
				actionButton.setText("立即安装");
				this.attachProgressView(context, offer, adType);
			}
		}
		actionButton.setOnClickListener(new OfferClickListener(context, offer,
				position, adType, this, handler));
	}

	public final void showNormalState() {
		backgroundView.setBackgroundDrawable(backgroundDrawable);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (progressView != null && adType == Constants.adTypeBanner)
			progressView.removeHandler(handler);
	}

}
