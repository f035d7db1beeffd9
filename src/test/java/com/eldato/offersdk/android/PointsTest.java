/*
 * Checks the points ledger. Extra points are added, costPoint spends them down, and it refuses to
 * go below zero. After a response flagged is_closed, parsing yields null and the balance reads
 * 999999999, which costPoint leaves unchanged.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldato.offersdk.android.download.OfferClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Test
	public void ledgerAddsSpendsAndRefusesToGoBelowZero() throws Exception {
		android.app.Activity host = Fixture.host();
		assertEquals(30, EldatoOfferManager.addExtraPointsManually(host, 30));
		assertEquals(30, EldatoOfferManager.getPoints());
		// costPoint returns the balance left: 30 − 25 = 5.
		assertEquals(5, EldatoOfferManager.costPoint(25));
		// Asking for 6 when 5 remain returns -1 and leaves the balance at 5.
		assertEquals(-1, EldatoOfferManager.costPoint(6));
		assertEquals(5, EldatoOfferManager.getPoints());
		// Spending exactly the balance is allowed and leaves 0.
		assertEquals(0, EldatoOfferManager.costPoint(5));
		assertEquals(0, EldatoOfferManager.getPoints());

		// a closed offer wall stops charging for anything
		String closed = "{\"code\":200,\"result\":{\"currency\":\"金币\",\"is_test\":0,\"multiple\":2,"
				+ "\"server_time\":0,\"list_title\":\"\",\"interval\":30,\"ttl\":0,\"dev_id\":7,\"is_closed\":1}}";
		assertNull(OfferClient.parseOfferResponse(host, closed));
		assertEquals(999999999, EldatoOfferManager.getPoints());
		assertEquals(999999999, EldatoOfferManager.costPoint(25));
	}
}
