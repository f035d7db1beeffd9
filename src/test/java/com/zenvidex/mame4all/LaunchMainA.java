package com.zenvidex.mame4all;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches MainA as the launcher does when its icon is tapped and prints what it brought
 * up. Run with mvn test -Dtest=LaunchMainA.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMainA {

	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent the launcher sends for this package.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(MainA.class, intent).setup();
		// MainA either starts another activity or shows a dialog; whichever it did is printed, and
		// nothing is printed if it did neither.
		Intent started = shadowOf(app).getNextStartedActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (started != null) {
			System.out.println("MainA started " + started.getComponent().getClassName());
		} else if (dialog != null) {
			System.out.println("MainA shows: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
	}
}
