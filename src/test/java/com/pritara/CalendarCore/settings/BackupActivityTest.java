/*
 * Drives the Dropbox backup screen the way the app reaches it: the settings screen's backup row
 * starts it. It runs against a LocalDropboxServer that serves a temporary folder, so each backup
 * is a file in that folder's Catlendar directory. Setup links the device data path for the package
 * to the app's data folder, creates the external pritara folder and turns on the paid backup flag;
 * teardown stops the server and clears that flag and the AuthActivity result. Sign-in is either
 * replayed through AuthActivity.result and a pause/resume, or skipped by storing a token where the
 * screen reads it. Results that arrive from other threads are awaited through until, which polls
 * while idling the main looper.
 */
package com.pritara.CalendarCore.settings;

import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.dropbox.core.android.AuthActivity;
import com.dropboxapi.LocalDropboxServer;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventRows;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
	private Application app;
	/**
	 * The Catlendar folder under the server's root. Uploads from the screen land here, and tests
	 * write files here directly to make backups appear in the list.
	 */
	private File dir;
	private LocalDropboxServer server;

	@Before
	public void device() throws Exception {
		app = LaunchApp.device();
		new File(Environment.getExternalStorageDirectory(), "pritara").mkdirs(); // as SplashActivity makes it
		// the device's /data/data/<package> is this app's data folder here
		Path link = new File(Environment.getDataDirectory(), "data/" + Constant.pkgname).toPath();
		// Only the parent is created because the link itself must not exist yet. deleteIfExists
		// clears a link left by an earlier test in the same run, since createSymbolicLink fails
		// when the path already exists.
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, app.getDataDir().toPath());
		// Each test gets a fresh root, so backups written by one test never show in another.
		File folder = Files.createTempDirectory("dropbox").toFile();
		dir = new File(folder, "Catlendar");
		server = LocalDropboxServer.start(folder);
		BuySettings.openDataBackUp = true; // paid: only tests set this
	}

	@After
	public void stop() {
		server.stop();
		// These are static, so they outlive the test instance and must be reset for the next test.
		BuySettings.openDataBackUp = false;
		AuthActivity.result = null;
	}

	/**
	 * The file name and key must match what BackupActivity reads; mode 0 is the private mode.
	 */
	private SharedPreferences dropboxPref() {
		return app.getSharedPreferences("dropbox-sample", 0);
	}

	/** A sign-in finished earlier: the token is stored where the screen reads it. */
	private void signedIn() {
		dropboxPref().edit().putString("access-token", "token-1").commit();
	}

	/** From the settings screen's backup row, as the month screen opens settings. */
	private ActivityController<BackupActivity> open() {
		Intent intent = new Intent().setClassName(Constant.pkgname, SettingsActivity.class.getName());
		intent.putIntegerArrayListExtra("today", new ArrayList<>(Arrays.asList(2026, 12, 17)));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settings.findViewById(R.id.setting_backup_layout).performClick();
		return Robolectric.buildActivity(BackupActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
	}

	/**
	 * Polls up to 250 times, 20 ms apart, which is about 5 seconds. Each pass idles the main
	 * looper so results posted back from worker threads get delivered. The final assert fails the
	 * test if the condition never held.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the restore list once its adapter is set and it holds exactly n rows. With n = 0 it
	 * waits for the first listing, which also shows that sign-in worked.
	 */
	private static ListView listed(BackupActivity b, int n) throws InterruptedException {
		ListView list = b.findViewById(R.id.restore_list_view);
		until(() -> list.getAdapter() != null && list.getCount() == n);
		return list;
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so the equals checks inside
		// until never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInSeeTheAccountAndBackUpUnderATitle() throws Exception {
		// One event gives the database file real content to compare after the upload.
		EventRows.event(app, "1", "Trip", "2026-12-05", "2026-12-05", "", 0, "");
		ActivityController<BackupActivity> c = open();
		BackupActivity b = c.get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.dropbx_login_layout).getVisibility());
		b.findViewById(R.id.auth_button).performClick();
		assertEquals(AuthActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// The oauth2: marker goes in the token extra and the access token goes in the secret
		// extra; the stored value checked below is the secret.
		AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
				.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-1").putExtra(AuthActivity.EXTRA_UID, "1");
		// Pause and resume replay the return from AuthActivity, which is when the screen reads the
		// result.
		c.pause().resume();
		listed(b, 0);
		assertEquals("Local User", b.account.getName().getDisplayName());
		assertEquals(View.VISIBLE, b.findViewById(R.id.backup_main_layout).getVisibility());
		assertEquals("token-1", dropboxPref().getString("access-token", null));

		((EditText) b.findViewById(R.id.backup_name_edit)).setText("trip");
		// Outside restore mode the OK button backs up. listed(b, 1) waits for the upload and the
		// refreshed listing.
		b.findViewById(R.id.backup_restore_ok).performClick();
		listed(b, 1);
		// The uploaded file is named from the title plus "-iGameCalendar.db" and must match the
		// local database byte for byte.
		assertArrayEquals(Files.readAllBytes(app.getDatabasePath("iGameCalendar.db").toPath()),
				Files.readAllBytes(new File(dir, "trip-iGameCalendar.db").toPath()));
	}

	@Test
	public void pickABackupAndRestoreItTheRestoredEventsShow() throws Exception {
		EventRows.event(app, "1", "Trip", "2026-12-05", "2026-12-05", "", 0, "");
		dir.mkdirs();
		// Only the two .db files are listed, so the "a" backup is row 0 and the full copy named
		// "trip" is row 1.
		new File(dir, "Old").mkdir(); // a folder and another backup list before it
		Files.write(new File(dir, "a-iGameCalendar.db").toPath(), new byte[1]);
		Files.copy(app.getDatabasePath("iGameCalendar.db").toPath(), new File(dir, "trip-iGameCalendar.db").toPath());
		// Emptying the event table after the copy means the Trip row can only come back from the
		// restored file.
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.getWritableDatabase().delete("event", null, null);
		db.close();

		signedIn();
		BackupActivity b = open().get();
		listed(b, 2);
		// data_restore switches the screen to restore mode, where the same OK button restores
		// instead of backing up.
		b.findViewById(R.id.data_restore).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.restore_layout).getVisibility());
		View trip = row(b, R.id.restore_list_view, 1);
		assertEquals("trip", text(trip, R.id.restore_title_text));
		trip.findViewById(R.id.restore_checkbox).performClick();
		// Idling lets the checkbox click settle before OK reads which row is ticked.
		shadowOf(Looper.getMainLooper()).idle();
		b.findViewById(R.id.backup_restore_ok).performClick();
		// The restore finishes off the main thread, and the done toast is the signal that the
		// database was replaced.
		until(() -> app.getString(R.string.restore_done).equals(toast()));

		// the day list, as the month screen opens it for a tapped day
		Intent i = new Intent().setClassName(Constant.pkgname, DayListShowActivity.class.getName());
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2026, 12, 5)));
		DayListShowActivity day = Robolectric.buildActivity(DayListShowActivity.class, i).setup().get();
		// Row 0 of the day list for the restored event's date shows the event again.
		assertEquals("Trip", text(row(day, R.id.event_list_view, 0), R.id.event_title_text));
	}

	@Test
	public void deleteABackup() throws Exception {
		dir.mkdirs();
		for (String name : new String[] { "a-iGameCalendar.db", "b-iGameCalendar.db" })
			Files.write(new File(dir, name).toPath(), new byte[1]);
		signedIn();
		BackupActivity b = open().get();
		listed(b, 2);
		b.findViewById(R.id.data_restore).performClick();
		// Row 0 is backup "a". Its delete button asks for confirmation before anything is removed.
		row(b, R.id.restore_list_view, 0).findViewById(R.id.restore_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = listed(b, 1);
		// Adapter items are titles with the -iGameCalendar.db suffix removed.
		assertEquals("b", list.getAdapter().getItem(0));
		// Only b's file remains in the server folder.
		assertEquals(Arrays.asList("b-iGameCalendar.db"), Arrays.asList(dir.list()));
	}

	@Test
	public void logOutAsksToSignInAgainAndTheTokenStaysCleared() throws Exception {
		signedIn();
		BackupActivity b = open().get();
		listed(b, 0);
		b.findViewById(R.id.logout_dropbox).performClick();
		// Logging out swaps back to the sign-in layout at once.
		assertEquals(View.VISIBLE, b.findViewById(R.id.dropbx_login_layout).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.backup_main_layout).getVisibility());

		// A fresh screen shows that the token was removed from preferences, not just hidden on the
		// old screen.
		b = open().get();
		assertNull(dropboxPref().getString("access-token", null));
		assertEquals(View.VISIBLE, b.findViewById(R.id.dropbx_login_layout).getVisibility());
		// OK and back answer before sign-in (I-3)
		b.findViewById(R.id.backup_restore_ok).performClick();
		// Before sign-in, OK only shows the disconnected toast.
		assertEquals(app.getString(R.string.dropbox_disconnect), toast());
		b.findViewById(R.id.backup_back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void aBackupWithNoTitleAsksForOne() throws Exception {
		EventRows.event(app, "1", "Trip", "2026-12-05", "2026-12-05", "", 0, "");
		signedIn();
		BackupActivity b = open().get();
		listed(b, 0);
		// With an empty title no upload starts, so the server never creates the Catlendar folder.
		b.findViewById(R.id.backup_restore_ok).performClick();
		assertEquals(app.getString(R.string.backup_input), toast());
		assertFalse(dir.exists());
	}

	@Test
	public void restoreWithNoBackupListedStartsNothing() throws Exception {
		signedIn();
		BackupActivity b = open().get();
		listed(b, 0);
		b.findViewById(R.id.data_restore).performClick();
		b.findViewById(R.id.backup_restore_ok).performClick();
		// Setup creates this folder empty, so any file here would have come from a restore that
		// started.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "pritara").list().length);
	}

	@Test
	public void aRestoreWithNoBackupCheckedReportsAnError() throws Exception {
		EventRows.event(app, "1", "Trip", "2026-12-05", "2026-12-05", "", 0, "");
		dir.mkdirs();
		Files.write(new File(dir, "a-iGameCalendar.db").toPath(), new byte[1]);
		signedIn();
		BackupActivity b = open().get();
		listed(b, 1);
		b.findViewById(R.id.data_restore).performClick();
		// One backup is listed but none is ticked, so OK ends in the generic error toast, which
		// arrives after a wait.
		b.findViewById(R.id.backup_restore_ok).performClick();
		until(() -> "An error has occurred".equals(toast()));
	}
}
