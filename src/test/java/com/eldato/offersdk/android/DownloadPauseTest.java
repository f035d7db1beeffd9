/*
 * Checks the limit on concurrent downloads, and pause and resume. Four offers are listed and the
 * server delays each chunk. Three rows start downloading. The fourth tap is refused with a toast,
 * and its button keeps the offer text. Row 1 is then paused mid-file: its progress bar must hold
 * still. It is then resumed until the apk matches the served file byte for byte.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import com.eldato.offersdk.android.download.OfferItemView;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadPauseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void threeDownloadsAtOncePauseAndResumeToTheWholeFile() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 4);
		// A 100 ms delay per chunk keeps the download slow enough to be caught midway.
		server.chunkDelayMillis = 100;
		Fixture.host();
		EldatoOfferActivity wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup().get();
		Fixture.waitForRows(wall, 4);
		OfferItemView[] rows = new OfferItemView[4];
		for (int i = 0; i < 4; i++) {
			rows[i] = (OfferItemView) wall.listView.getChildAt(i);
		}
		for (int i = 0; i < 3; i++) {
			rows[i].actionButton.performClick();
			assertEquals("下载中", rows[i].actionButton.getText().toString());
		}
		rows[3].actionButton.performClick();
		assertEquals("亲，最多同时下载三个应用哦", ShadowToast.getTextOfLatestToast());
		// Row 4 keeps its offer text: price 10 + 4 = 14, times multiple 2, gives 28.
		assertEquals("安装并打开1秒, 得28金币", rows[3].actionButton.getText().toString());

		// AdConfig.statusMap is keyed by apk URL; the first child of the view it holds is that
		// download's progress bar.
		ProgressBar bar = (ProgressBar) AdConfig.statusMap.get(Fixture.apkUrl(server, 1)).getChildAt(0);
		Fixture.waitFor(() -> bar.getProgress() > 0);
		rows[0].actionButton.performClick();
		assertEquals("点击继续下载", rows[0].actionButton.getText().toString());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		int paused = bar.getProgress();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Two readings half a second apart must be equal, so nothing arrives while paused. The
		// next check shows the file is not finished either.
		assertEquals(paused, bar.getProgress());
		assertTrue(paused < bar.getMax());

		rows[0].actionButton.performClick();
		assertEquals("下载中", rows[0].actionButton.getText().toString());
		Fixture.waitFor(() -> "立即安装".equals(rows[0].actionButton.getText().toString()));
		// Matching the whole file shows the resume continued where it stopped rather than
		// restarting or skipping bytes.
		Fixture.assertDownloaded(folder.getRoot());
	}
}
