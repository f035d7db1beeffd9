/*
 * Checks the wall's footers with no offers. While the server is stopped, the fail footer shows. A
 * tap on it after the server restarts reloads the list, and the empty list swaps in the empty
 * footer, with the fail and loading footers detached.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallFootersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unreachableServerOffersRetryAndEmptyListSaysSo() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 0);
		server.stop();
		Fixture.host();
		EldatoOfferActivity wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup().get();
		Fixture.waitFor(() -> wall.failFooter.getParent() == wall.listView);
		assertEquals("加载失败，请重试", text(wall.failFooter));

		server.start();
		wall.failFooter.performClick();
		Fixture.waitFor(() -> wall.emptyFooter.getParent() == wall.listView);
		assertEquals("暂时无应用", text(wall.emptyFooter));
		assertNull(wall.failFooter.getParent());
		assertNull(wall.loadingFooter.getParent());
		// One request in all: the attempt made while the server was down never reached it.
		assertEquals(1, server.requests.size());
	}

	/**
	 * Reads the label at the footer's first child's first child.
	 */
	private static String text(ViewGroup footer) {
		return ((TextView) ((ViewGroup) footer.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
