/*
 * Singleton created eagerly at class load. Its constructor starts a CounterTask thread, so count
 * rises about once a second from then on. getCount reads the current value and resetCount sets it
 * back to zero.
 */
package com.eldato.offersdk.android.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class UptimeCounter {

	private static UptimeCounter instance = new UptimeCounter();

	AtomicInteger count = new AtomicInteger(0);

	private UptimeCounter() {
		new Thread(new CounterTask(this)).start();
	}

	public static UptimeCounter getInstance() {
		return instance;
	}

	public void resetCount(int count) {
		this.count.set(0);
	}

	public int getCount() {
		return count.get();
	}

}
