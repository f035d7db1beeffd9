/*
 * Checks the list screen on two offers. It reads each row's title, formatted size and offer text.
 * It expects one list request, then a second visit that is served without a new request. Seven
 * header taps add "(debug)" to the title, and seven more take it away.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.eldato.offersdk.android.download.ItemViews;
import com.eldato.offersdk.android.download.OfferItemView;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wallListsTheOffersReusesTheCacheAndTogglesDebug() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 2);
		Fixture.host();
		ActivityController<EldatoOfferActivity> wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup();
		EldatoOfferActivity activity = wall.get();
		Fixture.waitForRows(activity, 2);

		assertEquals("精品推荐", activity.statusText.getText().toString());
		for (int i = 0; i < 2; i++) {
			OfferItemView row = (OfferItemView) activity.listView.getChildAt(i);
			ItemViews views = (ItemViews) row.getTag();
			assertEquals("游戏" + (i + 1), views.titleView.getText().toString());
			// The offer size "5242880" bytes is shown as 5242880 / 1,000,000 = 5.24, with an " M"
			// suffix.
			assertEquals("5.24 M", views.sizeView.getText().toString());
			// Row i holds offer i + 1, whose price is 11 + i; times multiple 2, that gives 22 and
			// 24.
			assertEquals("安装并打开1秒, 得" + (2 * (11 + i)) + "金币", row.actionButton.getText().toString());
		}
		assertEquals(1, server.requests.size());

		// back on the wall within the cache time: the list again, from the cache
		wall.pause().resume();
		Fixture.waitForRows(activity, 2);
		// Still one request after pause and resume, so the second listing came from the cache.
		assertEquals(1, server.requests.size());

		View header = (View) activity.statusText.getParent();
		for (int i = 0; i < 7; i++) {
			header.performClick();
		}
		assertEquals("精品推荐(debug)", activity.statusText.getText().toString());
		for (int i = 0; i < 7; i++) {
			header.performClick();
		}
		assertEquals("精品推荐", activity.statusText.getText().toString());
	}
}
