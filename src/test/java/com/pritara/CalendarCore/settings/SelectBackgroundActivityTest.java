/*
 * Tests picking a month background. The selection screen starts BackgroundImageSwitcher for one
 * month, and the result is stored in the Preference preferences under that month's number. Both
 * the thumbnail and the month screen then use the stored choice. July is locked behind the static
 * paid flag while March is not, so the flag is reset after each test. The last test checks that a
 * result still lands on the right month after the selection screen is rebuilt.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectBackgroundActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void unpaid() {
		BuySettings.openCalendarBg = false;
	}

	/** As SettingsActivity.goToSelectBackgroundActivity builds it. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.SelectBackgroundActivity");
		return Robolectric.buildActivity(SelectBackgroundActivity.class, intent).setup().get();
	}

	private int thumbnail(Activity a, int id) {
		// Images are compared by the resource id Robolectric records for the drawable.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pickABackgroundForOneMonth() {
		Activity select = open();
		// A month with no choice shows the first background's thumbnail.
		assertEquals(R.drawable.setting_cbg_01, thumbnail(select, R.id.setting_backgroundbar_default_02));
		select.findViewById(R.id.select_layout_02).performClick();
		Intent toSwitcher = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(BackgroundImageSwitcher.class.getName(), toSwitcher.getComponent().getClassName());
		assertEquals(2, toSwitcher.getIntExtra("selectMonth", 0));
		assertEquals(R.drawable.month_bg_01, toSwitcher.getIntExtra("oldBgRes", 0));

		Activity switcher = Robolectric.buildActivity(BackgroundImageSwitcher.class, toSwitcher).setup().get();
		Gallery gallery = switcher.findViewById(R.id.gallery);
		// Gallery position 4 comes back as bgIndex 5, one-based, together with month_bg_05.
		gallery.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		switcher.findViewById(R.id.select_ok).performClick();
		assertTrue(switcher.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(switcher).getResultCode());
		Intent picked = shadowOf(switcher).getResultIntent();
		assertEquals(5, picked.getIntExtra("bgIndex", 0));
		assertEquals(R.drawable.month_bg_05, picked.getIntExtra("bgNum", 0));

		shadowOf(select).receiveResult(toSwitcher, Activity.RESULT_OK, picked);
		// Stored under key "2" for February as position 4, that is bgIndex 5 minus 1.
		assertEquals(4, app.getSharedPreferences("Preference", 0).getInt("2", -1));
		assertEquals(R.drawable.setting_cbg_05, thumbnail(select, R.id.setting_backgroundbar_default_02));
		// the month screen shows it for February only
		Activity month = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName())).setup().get();
		View page = month.findViewById(R.id.calendar_main_layout);
		SettingsActivityTest.showMonth(month, "2027 / 2");
		// February shows the picked background while March keeps the first one.
		assertEquals(R.drawable.month_bg_05, shadowOf(page.getBackground()).getCreatedFromResId());
		SettingsActivityTest.showMonth(month, "2027 / 3");
		assertEquals(R.drawable.month_bg_01, shadowOf(page.getBackground()).getCreatedFromResId());

		// Reopening with oldBgRes month_bg_05 preselects gallery position 4.
		Activity again = Robolectric.buildActivity(BackgroundImageSwitcher.class, new Intent(toSwitcher).putExtra("oldBgRes", R.drawable.month_bg_05)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((Gallery) again.findViewById(R.id.gallery)).getSelectedItemPosition());
	}

	@Test
	public void monthsFourToTwelveOfferThePurchaseWhileLocked() {
		Activity select = open();
		assertEquals(View.GONE, select.findViewById(R.id.setting_backgroundbar_lock_01).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.setting_backgroundbar_lock_07).getVisibility());
		select.findViewById(R.id.select_layout_07).performClick();
		Intent buy = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
		// The purchase request carries show 1 and the background item id.
		assertEquals(1, buy.getIntExtra("show", 0));
		assertEquals(BuySettings.CALENDARBG_ITEM, buy.getStringExtra("buyItem"));
		select.findViewById(R.id.select_layout_03).performClick();
		assertEquals(BackgroundImageSwitcher.class.getName(), shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());

		BuySettings.openCalendarBg = true;
		// The flag is set before the result arrives, so even a cancelled purchase result refreshes
		// the locks from it.
		shadowOf(select).receiveResult(buy, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, select.findViewById(R.id.setting_backgroundbar_lock_07).getVisibility());
		select.findViewById(R.id.select_layout_07).performClick();
		assertEquals(7, shadowOf(select).getNextStartedActivityForResult().intent.getIntExtra("selectMonth", 0));
	}

	@Test
	public void aPickReturningToARebuiltScreenIsStoredForItsMonth() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.SelectBackgroundActivity");
		ActivityController<SelectBackgroundActivity> c = Robolectric.buildActivity(SelectBackgroundActivity.class, intent).setup();
		c.get().findViewById(R.id.select_layout_02).performClick();
		Intent toSwitcher = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The result goes to the recreated instance and carries only bgIndex 5. The stored key "2"
		// shows that the chosen month survived the rebuild.
		c.recreate();
		shadowOf(c.get()).receiveResult(toSwitcher, Activity.RESULT_OK, new Intent().putExtra("bgIndex", 5));
		assertEquals(4, app.getSharedPreferences("Preference", 0).getInt("2", -1));
	}
}
