/*
 * Tests the password screen by setting, changing and clearing a lock, checking each outcome on the
 * start screen, which shows its password input only while a password is stored. The value lives
 * under "password" in the Preference preferences. splashOpensWith asserts that the stored value
 * differs from the typed text and that the text still unlocks the splash screen. Wrong or
 * mismatched input must leave both the stored value and the open screen unchanged.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	/** As SettingsActivity.goToPasswordActivity builds it. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.PasswordActivity");
		return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String stored() {
		// Returns null when no password is stored.
		return app.getSharedPreferences("Preference", 0).getString("password", null);
	}

	/** The start screen's lock opens with text, and the stored value is not that text. */
	private void splashOpensWith(String text) {
		assertNotEquals(text, stored());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((EditText) splash.findViewById(R.id.password_edit)).setText(text);
		splash.findViewById(R.id.password_ok).performClick();
		assertEquals(app.getString(R.string.setting_dialog_password_ok), ShadowToast.getTextOfLatestToast());
	}

	private int splashAsks() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.password_input_layout).getVisibility();
	}

	@Test
	public void setChangeAndClearThePassword() {
		Activity a = open();
		// With nothing stored the lock is off, so the new-password fields stay hidden until
		// lock_on is pressed.
		assertEquals(View.GONE, a.findViewById(R.id.new_password_edit1).getVisibility());
		a.findViewById(R.id.lock_on).performClick();
		type(a, R.id.new_password_edit1, "1234");
		type(a, R.id.new_password_edit2, "1234");
		a.findViewById(R.id.setting_change_ok).performClick();
		assertEquals(app.getString(R.string.setting_new_password_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A stored password makes the splash screen show its input.
		assertEquals(View.VISIBLE, splashAsks());
		splashOpensWith("1234");

		a = open();
		// Once a password is set, a change needs the old one, so its field shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.setting_old_password_view).getVisibility());
		type(a, R.id.old_password_edit, "1234");
		type(a, R.id.new_password_edit1, "5678");
		type(a, R.id.new_password_edit2, "5678");
		a.findViewById(R.id.setting_change_ok).performClick();
		assertEquals(app.getString(R.string.setting_new_password_update), ShadowToast.getTextOfLatestToast());
		splashOpensWith("5678");

		a = open();
		// lock_off hides the new fields; only the old password is needed to clear the lock.
		a.findViewById(R.id.lock_off).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.new_password_edit1).getVisibility());
		type(a, R.id.old_password_edit, "5678");
		a.findViewById(R.id.setting_change_ok).performClick();
		// Clearing removes the key, so the splash screen no longer asks.
		assertNull(stored());
		assertTrue(a.isFinishing());
		assertEquals(View.GONE, splashAsks());
	}

	@Test
	public void wrongOldPasswordOrUnequalNewOnesChangeNothing() {
		// The plain value 1234 is seeded directly; typing 1234 below passes the old-password check
		// against it.
		app.getSharedPreferences("Preference", 0).edit().putString("password", "1234").commit();
		Activity a = open();
		type(a, R.id.old_password_edit, "9999");
		type(a, R.id.new_password_edit1, "5678");
		type(a, R.id.new_password_edit2, "5678");
		a.findViewById(R.id.setting_change_ok).performClick();
		assertEquals(app.getString(R.string.setting_password_error_old), ShadowToast.getTextOfLatestToast());
		type(a, R.id.old_password_edit, "1234");
		// new_password_edit1 still holds 5678, so 5679 makes the two entries differ.
		type(a, R.id.new_password_edit2, "5679");
		a.findViewById(R.id.setting_change_ok).performClick();
		assertEquals(app.getString(R.string.setting_password_error_new), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.lock_off).performClick();
		type(a, R.id.old_password_edit, "");
		a.findViewById(R.id.setting_change_ok).performClick();
		// In lock_off mode an empty old password gets its own error.
		assertEquals(app.getString(R.string.setting_password_error_nullold), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", stored());
		assertEquals(false, a.isFinishing());
	}
}
