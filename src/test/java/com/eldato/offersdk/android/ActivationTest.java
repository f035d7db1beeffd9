/*
 * Drives offer activation from the tap to the reward. The test builds a wall of four offers
 * against the local OfferServer. Each install() taps a row's button, brings the package to the
 * front and hands PACKAGE_ADDED straight to every registered PackageInstallReceiver. The test then
 * checks toasts, the points ledger, the listener's reward strings and the requests the server
 * logged. Offer 1 fails verification. Offer 2 passes once confirmActivations() has run. Offer 3
 * leaves the front before its one-second active_delay is up, and offer 4 counts as already
 * installed.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.eldato.offersdk.android.download.OfferItemView;

import java.util.ArrayList;
import java.util.List;

import offerserver.OfferServer;

import org.json.JSONObject;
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
public class ActivationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity host;
	private EldatoOfferActivity wall;
	private OfferServer server;
	/**
	 * Filled by the reward listener, one string per reward, built as currency + points + "x" +
	 * ratio, for example "金币12x2.0".
	 */
	private final List<String> rewards = new ArrayList<String>();

	@Test
	public void installedOfferIsVerifiedByTheServerBeforePointsAreAdded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo game4 = new PackageInfo();
		game4.packageName = "com.example.game4";
		// Game 4 must be installed before the wall and the SDK are set up, so that it is recorded
		// as seen at the first launch.
		shadowOf(app.getPackageManager()).installPackage(game4);
		server = Fixture.server(folder.getRoot(), 4);
		host = Fixture.host();
		// installed at the first launch, removed since, offered again
		shadowOf(app.getPackageManager()).deletePackage("com.example.game4");
		EldatoOfferActivity wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup().get();
		Fixture.waitForRows(wall, 4);
		// install() reads the wall through the field, so the local that shadows it must be copied
		// there.
		this.wall = wall;
		EldatoOfferManager.setListener((currency, points, ratio) -> rewards.add(currency + points + "x" + ratio));

		install(4);
		// Tapping game 4 stops at this toast, and none of this offer's ids turn up among the
		// verification requests checked below.
		assertTrue(ShadowToast.showedToast("亲，您已经安装过该应用。"));

		install(1);
		Fixture.waitFor(() -> ShadowToast.showedToast("服务器验证失败"));
		// Verification failed, so nothing is credited and the balance stays at 0.
		assertEquals(0, EldatoOfferManager.getPoints());

		server.confirmActivations();
		install(2);
		// Offer 2 has price 10 + 2 = 12 and the fixture's multiple is 2, so the ledger grows by 12
		// × 2 = 24. The listener gets points 12 with ratio 2.0.
		Fixture.waitFor(() -> EldatoOfferManager.getPoints() == 24);
		assertEquals(List.of("金币12x2.0"), rewards);

		install(3);
		// the tip of the offer's terms shows once the app is in front; then it leaves too soon
		Fixture.waitFor(() -> ShadowToast.showedToast("安装并打开1秒, 得26金币"));
		setFront("com.zenvidex.mame4all");
		Fixture.waitFor(() -> ShadowToast.showedToast("未满足激活条件"));
		// The failed condition leaves the balance at offer 2's 24.
		assertEquals(24, EldatoOfferManager.getPoints());

		List<String> checked = new ArrayList<String>();
		for (JSONObject api : server.requests) {
			// Requests with action 2 are the verification checks. Offer ids are 100 + i, so only
			// offers 1 and 2 reached that step; offer 3 left the front first.
			if (api.getInt("action") == 2) {
				checked.add(api.getString("offer_id"));
			}
		}
		assertEquals(List.of("101", "102"), checked);
		// the open events of the two that stayed in front went out at once
		Fixture.waitFor(() -> opened(server).equals(List.of(101, 102)));
		assertFalse(ShadowToast.showedToast("服务器异常"));
	}

	/**
	 * Returns the fi offer ids of the ac 8 events in the order the server received them.
	 */
	private static List<Integer> opened(OfferServer server) {
		List<Integer> offers = new ArrayList<Integer>();
		for (JSONObject event : server.received) {
			if (event.optInt("ac") == 8) {
				offers.add(event.optInt("fi"));
			}
		}
		return offers;
	}

	/**
	 * The row's download starts, then the package comes to the front and PACKAGE_ADDED reaches
	 * the receiver as Android delivers it.
	 */
	private void install(int game) {
		((OfferItemView) wall.listView.getChildAt(game - 1)).actionButton.performClick();
		String packageName = "com.example.game" + game;
		setFront(packageName);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof PackageInstallReceiver) {
				// Calls onReceive directly with the host as context, so the broadcast is handled
				// at once on this thread.
				receiver.onReceive(host, added);
			}
		}
	}

	/**
	 * Replaces the running-task list with one task whose top activity lies in packageName, so that
	 * package is the one in front.
	 */
	private void setFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}
}
