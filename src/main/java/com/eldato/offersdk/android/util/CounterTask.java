/*
 * Adds one to the owning UptimeCounter's count about once a second on its own thread, without end;
 * an interrupt is printed and the loop keeps counting.
 */
package com.eldato.offersdk.android.util;

final class CounterTask implements Runnable {

	private UptimeCounter owner;

	CounterTask(UptimeCounter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (true) {
			try {
				owner.count.addAndGet(1);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
