/*
 * Process-wide singleton cache of offers fetched from the server, with paging settings and a
 * timestamp for expiry. setOffers replaces the list and restarts the cache clock, while addOffers
 * appends to it. Both drop offers whose package is already installed, using
 * OfferClient.isPackageInstalled. removeOffer finds the offer through the slot that
 * OfferClickListener.onClick stored in AdConfig.pendingMap, so a package must have been clicked
 * before it can be removed.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class DownloadQueue {
	private List offers;
	private boolean closed;
	private int pageSize;
	private int page;
	private long lastUpdateTime;
	/**
	 * Lifetime of a fetched list in milliseconds, one minute unless setCacheDuration changes it.
	 */
	private long cacheDuration = 60000;
	private static DownloadQueue instance = new DownloadQueue();

	private DownloadQueue() {
	}

	public final List getOffers() {
		return offers;
	}

	public final int getOfferCount() {
		return offers != null ? offers.size() : 0;
	}

	/**
	 * Treats count as an end index capped at the list size: with 10 offers, offset 5 and count 8
	 * give items 5 to 7, while count 20 gives items 5 to 9. Returns a view backed by the list, or
	 * null when offset passes the end.
	 */
	public final List getOffersRange(int offset, int count) {
		if (offers != null && offers.size() >= offset) {
			int endIndex = offers.size() - offset < count - offset ? offers.size() : count;
			return offers.subList(offset, endIndex);
		}

		return null;
	}

	public final void setPageSize(int size) {
		pageSize = size;
	}

	public final int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置当前页数
	 */
	public final void setPage(int page) {
		this.page = page;
	}

	public final int getPage() {
		return page;
	}

	public final void setCacheDuration(long duration) {
		cacheDuration = duration;
	}

	/**
	 * lastUpdateTime starts at 0, so the cache counts as expired until setOffers has run once.
	 */
	public final boolean isCacheExpired() {
		return Calendar.getInstance().getTimeInMillis() - lastUpdateTime > cacheDuration;
	}

	public final boolean isEmpty() {
		return offers == null || offers.isEmpty();
	}

	public static DownloadQueue getInstance() {
		return instance;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	public final void setOffers(List offerInfos, Context context) {
		this.lastUpdateTime = Calendar.getInstance().getTimeInMillis();
		List<OfferInfo> list = new ArrayList<OfferInfo>();
		if (!Utils.isEmpty(offerInfos)) {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (Object object : offerInfos) {
				OfferInfo item = (OfferInfo) object;
				boolean isPckInstalled = OfferClient.isPackageInstalled(item.getPackageName(), packageInfos);
				if (!isPckInstalled) {
					list.add(item);
				}
			}
		}
		this.offers = list;
	}

	public final void addOffers(List offerInfos, Context context) {
		List<OfferInfo> list = new ArrayList<OfferInfo>();
		if (!Utils.isEmpty(offerInfos)) {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (Object object : offerInfos) {
				OfferInfo item = (OfferInfo) object;
				boolean isPckInstalled = OfferClient.isPackageInstalled(item.getPackageName(), packageInfos);
				if (!isPckInstalled) {
					list.add(item);
				}
			}
			
		}
		// Filtered offers are dropped if setOffers has never set a list.
		if (offers != null) {
			offers.addAll(list);
		}
	}

	public final OfferInfo getOffer(int index) {
		return offers != null && !offers.isEmpty() && index < offers.size() ? (OfferInfo) offers.get(index) : null;
	}

	public final boolean removeOffer(String packageName) {
		if (!isEmpty()) {
			// OfferClickListener.onClick stores a new OfferInfo built from the clicked offer in
			// this slot, so removal relies on OfferInfo equality with the entry held in this list.
			OfferInfo offerInfo = AdConfig.pendingMap.get(packageName).getOfferInfo();
			return offers.remove(offerInfo);
		}
		return false;
	}
}
