/*
 * Checks that request timestamps follow the server's clock plus the device uptime. The server time
 * is set far in the past. The timestamp must start with that clock's year and month, and must
 * change after a couple of seconds.
 */
package com.eldato.offersdk.android.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.download.OfferClient;

import org.junit.Test;

public class UptimeCounterTest {

	@Test
	public void timestampsFromAFarServerClockMoveOnWithTheUptime() throws Exception {
		AdConfig.serverTime = 1000000000L; // the server's clock, September 2001
		String first = OfferClient.currentTimestamp(UptimeCounter.getInstance().getCount());
		// The timestamp begins with yy then MM, so a server time in that month gives "0109".
		assertTrue(first, first.startsWith("0109"));
		// More than two seconds, so the timestamp must change if it moves on with the uptime
		// rather than staying fixed at the server time.
		Thread.sleep(2100);
		assertNotEquals(first, OfferClient.currentTimestamp(UptimeCounter.getInstance().getCount()));
	}
}
