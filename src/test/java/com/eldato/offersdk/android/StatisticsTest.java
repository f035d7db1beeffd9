/*
 * Checks the upload of display statistics. The wall's list of three offers yields one ac 1 event
 * per offer. These are uploaded and then deleted from the store. Events the rows record later,
 * within five minutes of that upload, stay stored and are not sent.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldato.offersdk.android.db.SstStore;

import java.util.HashSet;
import java.util.Set;

import offerserver.OfferServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void displayEventsAreStoredUploadedAndDeletedThenLaterOnesWait() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 3);
		Fixture.host();
		Robolectric.buildActivity(EldatoOfferActivity.class).setup();

		// the main looper stays paused here, so the rows (and their events) are not built yet
		long end = System.currentTimeMillis() + 15000;
		// Polls without idling the main looper, because Fixture.waitFor would idle it and build
		// the rows too early.
		while (!(server.received.size() == 3 && SstStore.getInstance().countRecords() == 0)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("display events not uploaded: " + server.received);
			}
			Thread.sleep(20);
		}
		Set<Integer> offers = new HashSet<Integer>();
		for (JSONObject event : server.received) {
			assertEquals(1, event.getInt("ac"));
			offers.add(event.getInt("fi"));
		}
		// One display event per listed offer, with ids 100 + 1 to 100 + 3.
		assertEquals(Set.of(101, 102, 103), offers);

		// the rows' events come within five minutes of that upload: they stay stored
		shadowOf(Looper.getMainLooper()).idle();
		Fixture.waitFor(() -> SstStore.getInstance().countRecords() == 3);
		// Half a second more with no upload shows the new records are held back rather than sent
		// late.
		Thread.sleep(500);
		assertEquals(3, SstStore.getInstance().countRecords());
		assertEquals(3, server.received.size());
	}
}
