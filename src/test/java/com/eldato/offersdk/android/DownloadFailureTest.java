/*
 * Checks download failure and retry on a wall of two offers. While the server is stopped, a tap
 * ends in the retry text. After a restart, a second tap downloads game 1 whole. A reply that gives
 * no length fails game 2's download at once.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;

import com.eldato.offersdk.android.download.OfferItemView;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFailureTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void failedDownloadSaysSoAndATapRestartsIt() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 2);
		Fixture.host();
		EldatoOfferActivity wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup().get();
		Fixture.waitForRows(wall, 2);
		OfferItemView row = (OfferItemView) wall.listView.getChildAt(0);

		// Stopped after the rows are built, so only the apk request fails.
		server.stop();
		row.actionButton.performClick();
		Fixture.waitFor(() -> "下载文件失败，请重试".equals(row.actionButton.getText().toString()));

		server.start();
		row.actionButton.performClick();
		// The button switches to the downloading text as soon as it is tapped, before any bytes
		// arrive.
		assertEquals("下载中", row.actionButton.getText().toString());
		Fixture.waitFor(() -> "立即安装".equals(row.actionButton.getText().toString()));
		Fixture.assertDownloaded(folder.getRoot());

		// a file whose size the server does not give fails at once, with no made-up byte ranges
		server.noLength = true;
		// Row 2 downloads game2.apk, so the missing length applies to a fresh download and not to
		// one resuming from game 1.
		OfferItemView second = (OfferItemView) wall.listView.getChildAt(1);
		second.actionButton.performClick();
		Fixture.waitFor(() -> "下载文件失败，请重试".equals(second.actionButton.getText().toString()));
	}
}
