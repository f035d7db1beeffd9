/*
 * Exercises the banner view on one host activity with three offers and a one-second interval. It
 * waits through automatic rotations, then sends touches to the current row. A leftward swipe steps
 * forward and a rightward swipe steps back. A tap without movement opens the offer's dialog. After
 * a cancelled gesture or a re-attach the banner keeps rotating. Once the server lists no offers,
 * the banner removes its children.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EldatoAdView banner;

	@Test
	public void bannerRotatesFollowsSwipesOpensTheOfferAndClearsWhenNoneAreLeft() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 3);
		// Cuts the fixture's interval of 30 down to 1 so the waits below see several rotations
		// within their time limit.
		server.settings.put("interval", 1);
		Activity host = Fixture.host();
		banner = new EldatoAdView(host, 1);
		host.setContentView(banner);

		// index = ++rotateCount % 3, rotateCount starting at 1000 - 1
		Fixture.waitFor(() -> "游戏2".equals(title()));
		Fixture.waitFor(() -> "游戏3".equals(title()));

		touch(MotionEvent.ACTION_DOWN, 200);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// Read after the hold, so the expected indexes below are relative to whatever is on screen
		// when the finger lifts. Offer index k shows the title "游戏(k+1)".
		int shown = banner.appIndex;
		touch(MotionEvent.ACTION_UP, 100);
		// Down at x 200 and up at x 100 is a leftward swipe: the index goes to (shown + 1) % 3.
		// For example, shown 2 gives 0, titled "游戏1".
		Fixture.waitFor(() -> banner.appIndex == (shown + 1) % 3 && ("游戏" + ((shown + 1) % 3 + 1)).equals(title()));

		touch(MotionEvent.ACTION_DOWN, 100);
		// Down at x 100 and up at x 200 is a rightward swipe back to shown.
		touch(MotionEvent.ACTION_UP, 200);
		Fixture.waitFor(() -> banner.appIndex == shown && ("游戏" + (shown + 1)).equals(title()));

		touch(MotionEvent.ACTION_DOWN, 100);
		// Equal x on down and up makes a tap, which opens the dialog titled with the offer on
		// screen.
		touch(MotionEvent.ACTION_UP, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("游戏" + (shown + 1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// a gesture that the parent takes over, then a detach and a new attach: it goes on rotating
		String beforeCancel = title();
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_CANCEL, 100);
		Fixture.waitFor(() -> title() != null && !beforeCancel.equals(title()));
		host.setContentView(new View(host));
		host.setContentView(banner);
		String reattached = title();
		Fixture.waitFor(() -> title() != null && !reattached.equals(title()));

		// stepping back from a counter at 0 goes on to the last offer
		touch(MotionEvent.ACTION_DOWN, 100);
		Thread.sleep(500);
		// With the counter at 0, a step back must wrap to index 2 (the last of three) and must not
		// give a negative index.
		banner.rotateCount = 0;
		touch(MotionEvent.ACTION_UP, 200);
		Fixture.waitFor(() -> banner.appIndex == 2 && "游戏3".equals(title()));

		// Emptying the list makes the banner's next fetch find no offers, which clears its
		// children.
		server.offers.clear();
		Fixture.waitFor(() -> banner.getChildCount() == 0);
	}

	/**
	 * Returns null when there is no current row or the row is no longer a child of the banner.
	 * Otherwise it reads the TextView with id 2.
	 */
	private String title() {
		return banner.currentItem == null || banner.currentItem.getParent() != banner ? null
				: ((TextView) banner.currentItem.findViewById(2)).getText().toString();
	}

	/** A touch as the banner's row gets it from the screen. */
	private void touch(int action, float x) {
		// Down time and event time are both now and y is fixed at 10, so x alone decides the
		// direction of a swipe.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
		banner.currentItem.dispatchTouchEvent(event);
		event.recycle();
	}
}
