package com.eldato.offersdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eldato.offersdk.android.download.OfferItemView;
import com.eldato.offersdk.android.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import offerserver.OfferServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test helper: a host activity with the SDK initialised, an offer-server stand-in that lists
 * offers whose icons and apks it serves, and a wait that runs the main looper meanwhile.
 */
final class Fixture {

	/**
	 * 32 characters, the length init accepts.
	 */
	static final String APP_ID = "zenvidexmame4all0000000000000000";

	static Activity host() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EldatoOfferManager.init(activity, APP_ID);
		return activity;
	}

	/** Starts the stand-in, points the SDK at it and gives it offers 1..count. */
	static OfferServer server(File folder, int count) throws Exception {
		// server_time is in seconds; multiple 2 turns a price into twice as many points.
		JSONObject settings = new JSONObject().put("currency", "金币").put("is_test", 0)
				.put("multiple", 2).put("server_time", System.currentTimeMillis() / 1000)
				.put("list_title", "精品推荐").put("interval", 30).put("ttl", 0).put("dev_id", 7);
		OfferServer server = new OfferServer(settings, folder);
		// start() returns the base URL, so the proxy URL is set from it.
		Constants.proxyUrl = server.start() + "jfq/";
		// The icon is copied from the assets so every offer's icon URL serves a real image.
		try (InputStream icon = Fixture.class.getClassLoader().getResourceAsStream("assets/eldato_button.png")) {
			Files.write(new File(folder, "icon.png").toPath(), icon.readAllBytes());
		}
		for (int i = 1; i <= count; i++) {
			// Offer i gets the id 100 + i, so offers 1..count are 101..100 + count.
			server.offers.add(offer(server, folder, i));
		}
		return server;
	}

	/** Offer i: package com.example.game<i>, price 10 + i, active_delay 1, a 200 KB apk. */
	static JSONObject offer(OfferServer server, File folder, int i) throws Exception {
		// 200 KB + i bytes with a pattern that depends on i, so each apk differs in length and
		// content.
		byte[] apk = new byte[200 * 1024 + i];
		for (int b = 0; b < apk.length; b++) {
			apk[b] = (byte) (b * 31 + i);
		}
		Files.write(new File(folder, "game" + i + ".apk").toPath(), apk);
		// size 5242880 is shown as "5.24 M" (5242880 / 1000000).
		return new JSONObject().put("id", 100 + i).put("package_name", "com.example.game" + i)
				.put("title", "游戏" + i).put("description", "好玩的游戏" + i).put("price", String.valueOf(10 + i))
				.put("size", "5242880").put("data_size", "0").put("adv_id", "9")
				.put("active_term", "[b]安装并打开%time%秒, 得%gold%[/b]").put("active_delay", "1")
				.put("icon", server.url() + "icon.png?" + i).put("url", apkUrl(server, i));
	}

	static String apkUrl(OfferServer server, int i) {
		return server.url() + "game" + i + ".apk";
	}

	/** Asserts that game 1's apk was downloaded whole to where the installer opens it; returns it. */
	static File assertDownloaded(File folder) throws Exception {
		// The SDK saves an apk under its directory as the package name plus ".apk".
		File apk = new File(Constants.sdkDirectory + "com.example.game1.apk");
		assertArrayEquals(Files.readAllBytes(new File(folder, "game1.apk").toPath()), Files.readAllBytes(apk.toPath()));
		return apk;
	}

	/** Waits until the wall shows count offer rows and no footer. */
	static void waitForRows(EldatoOfferActivity wall, int count) throws InterruptedException {
		// The last child being a row means no footer follows the rows.
		waitFor(() -> wall.adapter.getCount() == count && wall.listView.getChildCount() == count
				&& wall.listView.getChildAt(count - 1) instanceof OfferItemView);
	}

	/**
	 * Runs the main looper before each check so posted UI work is done, polls every 20 ms and
	 * fails after 15 seconds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
