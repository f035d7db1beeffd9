/*
 * Checks the confirm-then-install path on a one-offer wall. Tapping the row itself, not its
 * button, opens a dialog titled with the offer. Its positive button starts the download. When the
 * download ends, the wall starts an ACTION_VIEW intent on the saved apk with the package-archive
 * MIME type.
 */
package com.eldato.offersdk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.eldato.offersdk.android.download.OfferItemView;

import java.io.File;

import offerserver.OfferServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rowDialogDownloadsTheApkAndOpensTheInstallerOnIt() throws Exception {
		OfferServer server = Fixture.server(folder.getRoot(), 1);
		Fixture.host();
		EldatoOfferActivity wall = Robolectric.buildActivity(EldatoOfferActivity.class).setup().get();
		Fixture.waitForRows(wall, 1);
		OfferItemView row = (OfferItemView) wall.listView.getChildAt(0);

		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏1", shadowOf(dialog).getTitle().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work of the click so the button text has changed before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载中", row.actionButton.getText().toString());

		// The first started activity marks the end of the download, so the finished-state text is
		// checked only after it.
		Fixture.waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		assertEquals("立即安装", row.actionButton.getText().toString());
		File apk = Fixture.assertDownloaded(folder.getRoot());
		Intent installer = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The data is the file URI of the copy under the SDK directory, the same file
		// assertDownloaded compared.
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}
}
