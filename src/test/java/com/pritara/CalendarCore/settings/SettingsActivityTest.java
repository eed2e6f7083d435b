package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ToggleButton;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SettingsActivityTest {
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
	}

	@After
	public void unpaid() {
		BuySettings.openDisplayDate = false;
		CalendarSettings.isStartBySunday = true;
		CalendarSettings.isLunar = CalendarSettings.isHoliday = false;
	}

	/** As the month screen builds it: "today" = [y, m (1-12), d]. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.SettingsActivity");
		intent.putIntegerArrayListExtra("today", new ArrayList<>(Arrays.asList(2026, 12, 17)));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private SharedPreferences pref() {
		return app.getSharedPreferences("Preference", 0);
	}

	private Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void weekStartsOnMondayOrSunday() {
		Activity settings = open();
		ToggleButton sunday = settings.findViewById(R.id.button_setting_startbysunday);
		assertTrue(sunday.isChecked());
		sunday.performClick();
		assertFalse(pref().getBoolean("startbysunday", true));
		assertFalse(CalendarSettings.isStartBySunday);
		assertFalse(((ToggleButton) open().findViewById(R.id.button_setting_startbysunday)).isChecked());
		sunday.performClick();
		assertTrue(pref().getBoolean("startbysunday", false));
		assertTrue(CalendarSettings.isStartBySunday);
	}

	@Test
	public void lunarHolidaysAndFestivalSetAreStoredOnceOpened() {
		Activity settings = open();
		BuySettings.openDisplayDate = true;
		settings.findViewById(R.id.button_setting_lunar).performClick();
		settings.findViewById(R.id.button_setting_holiday).performClick();
		settings.findViewById(R.id.fest_radio1).performClick();
		assertTrue(pref().getBoolean("lunar", false) && CalendarSettings.isLunar);
		assertTrue(pref().getBoolean("holiday", false) && CalendarSettings.isHoliday);
		assertEquals(R.id.fest_radio1, pref().getInt("festival", 0));
		settings.findViewById(R.id.button_setting_lunar).performClick();
		assertFalse(pref().getBoolean("lunar", true) || CalendarSettings.isLunar);
		assertEquals(R.id.fest_radio1, ((android.widget.RadioGroup) open().findViewById(R.id.festival_radioGroup)).getCheckedRadioButtonId());
	}

	/**
	 * The choice is stored; the system-wide locale change that follows goes through the hidden
	 * IActivityManager, whose getConfiguration() answers null on this host, so the code throws there.
	 */
	@Test
	public void languageIsStoredThenTheSystemLocaleCallFailsOnThisHost() {
		Activity settings = open();
		BuySettings.openDisplayDate = true;
		View english = settings.findViewById(R.id.lan_radio2);
		assertThrows(NullPointerException.class, english::performClick);
		assertEquals(R.id.lan_radio2, pref().getInt("language", 0));
		assertEquals(R.id.lan_radio2, ((android.widget.RadioGroup) open().findViewById(R.id.language_radioGroup)).getCheckedRadioButtonId());
	}

	@Test
	public void rateOpensTheMarketAndHelpTheHelpPages() {
		Activity settings = open();
		settings.findViewById(R.id.setting_comment_layout).performClick();
		Intent market = started(settings);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pritara.P714Calendar", market.getDataString());
		settings.findViewById(R.id.setting_help_layout).performClick();
		assertEquals("com.pritara.CalendarCore.settings.HowToImageSwitcher", started(settings).getComponent().getClassName());
	}

	@Test
	public void lockedRowsOfferThePurchase() {
		Activity settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_gobuy_layout).getVisibility());
		int[] rows = { R.id.setting_password_layout, R.id.setting_backup_layout, R.id.button_setting_lunar, R.id.button_setting_holiday, R.id.fest_radio0, R.id.lan_radio1 };
		String[] items = { BuySettings.PASSWORD_ITEM, BuySettings.DATABACKUP_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent buy = started(settings);
			assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
			assertEquals(1, buy.getIntExtra("show", 0));
			assertEquals(items[i], buy.getStringExtra("buyItem"));
		}
		assertFalse(((ToggleButton) settings.findViewById(R.id.button_setting_lunar)).isChecked());
		assertFalse(pref().contains("lunar") || pref().contains("holiday") || pref().contains("festival") || pref().contains("language"));
		settings.findViewById(R.id.setting_gobuy_layout).performClick();
		assertEquals(3, started(settings).getIntExtra("show", 0));
		settings.findViewById(R.id.setting_event_layout).performClick();
		assertEquals(EventCategoryShowActivity.class.getName(), started(settings).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void lunarHolidayAndFestivalRowsAreHiddenOutsideChineseAndJapanese() {
		Activity settings = open();
		assertEquals(View.GONE, settings.findViewById(R.id.setting_lunar_layout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_holiday_layout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.festival_radioGroup).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.language_radioGroup).getVisibility());
	}
}
