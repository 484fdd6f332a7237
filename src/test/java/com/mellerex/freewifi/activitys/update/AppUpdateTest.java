/*
 * Checks the update flow against a Backend that offers version 1.1 with versionCode 2. Starting
 * MainActivity shows an UpdateDialog. When the update is optional, confirming dismisses the dialog
 * and downloads in the background. When it is forced, back is ignored and the dialog stays open
 * with its progress. DownloadAct does the same download from intent extras. Every path ends with
 * an ACTION_VIEW installer intent on the downloaded APK, whose bytes must equal
 * Backend.updateFile.
 */
package com.mellerex.freewifi.activitys.update;

import static com.mellerex.freewifi.ScreenRuns.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** A19: the version check at start offers the backend's newer version; the update is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Before
	public void startBackend() throws Exception {
		ScreenRuns.startBackend();
		// Set before any screen starts, so the start-up check already sees a newer version.
		Backend.versionCode = 2;
		// FileProvider keeps its roots across tests, and each test has its own files dir
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void startOffersTheNewVersionAndInstallsItsDownload() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateDialog dialog = offered();
		assertEquals("版本号1.1", ((TextView) dialog.findViewById(R.id.appVersion)).getText().toString());
		// The description ends with the server version line.
		assertTrue(((TextView) dialog.findViewById(R.id.updateDesc)).getText().toString().endsWith("\n服务器版本：1.1"));
		// A visible cancel button marks the update as optional.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.but_cancel).getVisibility());
		NotificationManager notices = main.getSystemService(NotificationManager.class);
		// The dialog's notification uses a channel that must already exist.
		assertNotNull(notices.getNotificationChannel(dialog.notification.getChannelId()));

		dialog.findViewById(R.id.but_sure).performClick();
		assertFalse(dialog.isShowing());
		assertInstalled(main);
		// No notification remains once the installer has been started.
		assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
	}

	@Test
	public void aForcedUpdateCannotBeLeftAndShowsItsProgress() throws Exception {
		// With forceUpdateBelow at 2, the offer of versionCode 2 becomes a forced update.
		Backend.forceUpdateBelow = 2;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateDialog dialog = offered();
		assertEquals(View.GONE, dialog.findViewById(R.id.but_cancel).getVisibility());
		dialog.onBackPressed();
		main.onBackPressed();
		// Back on the dialog and on the activity both leave the forced offer open.
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());

		dialog.findViewById(R.id.but_sure).performClick();
		// A forced download keeps the dialog up and shows progress in it.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.progressText.getVisibility());
		assertInstalled(main);
		// The final progress text shows the full size downloaded, 40K of 40K.
		assertEquals("已下载40K/40K", dialog.progressText.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadScreenDownloadsWithItsProgress() throws Exception {
		// "forceupdate" set to "1" makes this a forced download, so back is ignored and the back
		// control is hidden.
		Intent intent = new Intent().putExtra("URL", Backend.SITE + Backend.PAGES + "freewifi-1.1.apk")
				.putExtra("versionInfo", "Faster logins.").putExtra("versionname", "1.1").putExtra("forceupdate", "1");
		DownloadAct screen = Robolectric.buildActivity(DownloadAct.class, intent).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.title_bar_left).getVisibility());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertNotNull(screen.getSystemService(NotificationManager.class)
				.getNotificationChannel(screen.notification.getChannelId()));

		screen.confirmButton.performClick();
		assertInstalled(screen);
		// Progress reads 100% once the file is complete.
		assertEquals("100%", screen.progressText.getText().toString());
	}

	private static UpdateDialog offered() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		return (UpdateDialog) ShadowDialog.getLatestDialog();
	}

	/** The installer is opened on the downloaded file, which is the backend's update file. */
	private static void assertInstalled(Activity activity) throws Exception {
		// peekNextStartedActivity polls without consuming the intent, which the next line then
		// takes.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download lands in the files dir under the package name with an .apk suffix.
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.mellerex.freewifi.apk");
		assertArrayEquals(Backend.updateFile, Files.readAllBytes(apk.toPath()));
	}
}
