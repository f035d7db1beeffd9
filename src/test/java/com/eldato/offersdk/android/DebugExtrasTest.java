/*
 * Checks the debug extras of the wall. With the offer server stopped the list load fails, and
 * nothing is mailed or logged until seven header taps turn debug on. A tap on the fail footer then
 * retries and mails the error report to a local SMTP server. A pause and resume then appends an
 * onresume line to that day's log under external storage.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DebugExtrasTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void debugModeMailsErrorsAndKeepsTheDailyLog() throws Exception {
		// A dynamic port keeps the SMTP server from clashing with anything already bound. The two
		// properties below route mail to it.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		OfferServer server = Fixture.server(folder.getRoot(), 1);
		// Stopped after server() has set the proxy URL, so the list request gets a refused
		// connection.
		server.stop();
		Fixture.host();
		ActivityController<EldatoOfferActivity> controller = Robolectric.buildActivity(EldatoOfferActivity.class).setup();
		EldatoOfferActivity wall = controller.get();
		Fixture.waitFor(() -> wall.failFooter.getParent() == wall.listView);
		// Leaves time for any mail or log write before debug is on, so the two negative assertions
		// that follow carry weight.
		Thread.sleep(500);
		// The file is named after the host package plus today's date in yyMMdd form.
		File log = new File(Environment.getExternalStorageDirectory() + "/eldato/debug_log/com.zenvidex.mame4all_"
				+ new SimpleDateFormat("yyMMdd").format(new Date()) + ".log");
		assertEquals(0, smtp.getReceivedMessages().length);
		assertFalse(log.exists());

		View header = (View) wall.statusText.getParent();
		for (int i = 0; i < 7; i++) {
			header.performClick();
		}
		// The retry fails again, and with debug on the failure is mailed.
		wall.failFooter.performClick();
		Fixture.waitFor(() -> smtp.getReceivedMessages().length > 0);
		String body = (String) smtp.getReceivedMessages()[0].getContent();
		// The body opens with the category and two <br/> breaks, followed by the exception message
		// and the stack trace from the list loader.
		assertTrue(body, body.startsWith("Category: get app list failed<br/><br/>"));
		assertTrue(body, body.contains("Connection refused"));
		assertTrue(body, body.contains("at com.eldato.offersdk.android.AppListLoader.run"));

		controller.pause().resume();
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("): onresume\n"));
		smtp.stop();
	}
}
