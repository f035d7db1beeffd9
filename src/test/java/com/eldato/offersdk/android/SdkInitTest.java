/*
 * Checks SDK init with an app id that is not 32 characters and no phone-state permission. Init
 * still picks the proxy for the stored environment, fills DeviceInfo with defaults, records
 * installed packages and registers one PACKAGE_ADDED receiver. Opening the wall is refused with a
 * toast. release() then unregisters that receiver and uploads the 60 queued statistics records in
 * batches of fifty.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.SstObject;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.util.Constants;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void initTakesOnlyA32CharacterAppIdAndSetsUpWhatReleaseTakesDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// as on Android 6 and later, where the phone-state permission is not granted at install
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// An env of TEST in the SDK's preferences selects the beta proxy URL asserted below.
		app.getSharedPreferences(Constants.jifenConfigName, 0).edit().putString("env", "TEST").commit();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// The placeholder id is not 32 characters long, so opening the wall below must fail.
		EldatoOfferManager.init(host, "YOUR_ELDATO_APP_ID");
		assertEquals("https://proxy-beta.example/jfq/", Constants.proxyUrl);
		EldatoOfferManager.showEldatoOffer(host);
		assertEquals("参数传入有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("YOUR_ELDATO_APP_ID", DeviceInfo.getInstance().getAppKey());
		// The channel falls back to "default" and the version code to "1" in this test
		// application.
		assertEquals("default", DeviceInfo.getInstance().channelId);
		assertEquals("1", DeviceInfo.getInstance().versionCode);
		assertTrue(SstStore.getInstance().isInstalledApp("com.example.installed"));
		assertEquals(1, packageReceivers());

		// statistics queued meanwhile leave on release, fifty a request
		OfferServer server = Fixture.server(folder.getRoot(), 0);
		for (int i = 0; i < 60; i++) {
			SstStore.getInstance().insertRecord(new SstObject());
		}
		EldatoOfferManager.release();
		assertEquals(0, packageReceivers());
		Fixture.waitFor(() -> server.received.size() == 60 && SstStore.getInstance().countRecords() == 0);
		// 60 records at fifty a request makes two requests: 50, then 10.
		assertEquals(2, server.requests.size());
	}

	/**
	 * Counts only PackageInstallReceiver registrations whose filter includes PACKAGE_ADDED.
	 */
	private static int packageReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof PackageInstallReceiver
					&& wrapper.getIntentFilter().hasAction("android.intent.action.PACKAGE_ADDED")) {
				count++;
			}
		}
		return count;
	}
}
