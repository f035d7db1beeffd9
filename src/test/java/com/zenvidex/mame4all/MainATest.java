/*
 * Checks the game's launch gate. The first two launches start MAME4all and finish at once. On the
 * third launch, 20 points are not enough. A dialog opens the offer wall instead, and the gate
 * stays open on screen. Once one more point is added, returning to the activity starts the game.
 */
package com.zenvidex.mame4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.eldato.offersdk.android.EldatoOfferActivity;
import com.eldato.offersdk.android.EldatoOfferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainATest {

	@Test
	public void twoFreeLaunchesThenOnlyMoreThanTwentyPointsStartTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int i = 0; i < 2; i++) {
			MainA main = Robolectric.buildActivity(MainA.class, launch).setup().get();
			// Each free launch starts the game and closes the gate activity.
			assertEquals(MAME4all.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(main.isFinishing());
		}

		// 20 points are not more than twenty, so the gate must stay shut.
		EldatoOfferManager.addExtraPointsManually(app, 20);
		ActivityController<MainA> third = Robolectric.buildActivity(MainA.class, launch).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(third.get().isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("试用期已过"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button sends the player to the offer wall.
		assertEquals(EldatoOfferActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a point earned on the wall: back on MainA the gate lets the game start
		EldatoOfferManager.addExtraPointsManually(app, 1);
		// The full stop and restart cycle brings MainA back to the front, where the gate is
		// checked again with 21 points.
		third.pause().stop().restart().start().resume();
		assertEquals(MAME4all.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(third.get().isFinishing());
	}
}
