/*
 * Opens QuickMemoActivity with no extras and checks two things: the memo survives closing and
 * reopening, and clearing it needs confirmation. The memo is kept under the "content" key of the
 * "Preference" shared preferences, which the second test seeds directly and reads back.
 */
package com.pritara.CalendarCore.quickmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickMemoActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	/** As the month screen builds it: no extras. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.quickmemo.QuickMemoActivity");
		return Robolectric.buildActivity(QuickMemoActivity.class, intent).setup().get();
	}

	private EditText memo(Activity a) {
		return a.findViewById(R.id.quickmemo_edit);
	}

	@Test
	public void aMemoWrittenIsThereWhenOpenedAgain() {
		Activity a = open();
		// With nothing stored, the box starts empty.
		assertEquals("", memo(a).getText().toString());
		memo(a).setText("Buy milk");
		// Leaving by the back button finishes the screen and keeps the text, so a fresh instance
		// shows it.
		a.findViewById(R.id.quickmemo_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals("Buy milk", memo(open()).getText().toString());
	}

	@Test
	public void clearingAsksFirstAndStoresTheEmptyMemo() {
		app.getSharedPreferences("Preference", 0).edit().putString("content", "Old note").commit();
		Activity a = open();
		// The delete button only asks. Idling lets its dialog show before ShadowAlertDialog looks
		// for it, and the first answer is the negative button, which keeps the old note.
		a.findViewById(R.id.quickmemo_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Old note", memo(a).getText().toString());
		// The second time, the positive button empties the box. It also writes an empty string
		// under the key rather than removing it, since reading with a null default returns the
		// stored empty string.
		a.findViewById(R.id.quickmemo_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", memo(a).getText().toString());
		assertEquals("", app.getSharedPreferences("Preference", 0).getString("content", null));
	}
}
