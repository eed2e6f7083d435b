/*
 * Robolectric tests, run under a zh-rTW locale, drive the settings screen by clicking its views
 * and check four things: what lands in the "Preference" shared preferences, which intents are
 * started, the app's resource locale, and the texts the month grid draws. Each test first prepares
 * the device through LaunchApp.device(). After each test, the static display and purchase flags on
 * BuySettings and CalendarSettings are put back. The helpers open settings with the same "today"
 * extra the month screen sends, step the month screen to a wanted title, collect the grid's drawn
 * texts from the shadow canvas, and make a round trip from the month screen into settings and
 * back.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.inappv3.ShoppingActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SettingsActivityTest {
	/**
	 * Set anew before every test; read by pref() and by the locale checks.
	 */
	private Application app;

	@Before
	public void device() {
		// device() grants CHANGE_CONFIGURATION, which the language test needs for the locale
		// change to reach the app's resources; it also mounts storage and sets an ANDROID_ID.
		app = LaunchApp.device();
	}

	@After
	public void unpaid() {
		// These flags are static, so a purchase or display choice made in one test could otherwise
		// carry into the next; the values set here are the defaults the first test expects (week
		// starting Sunday, no lunar, no holidays).
		BuySettings.openDisplayDate = false;
		CalendarSettings.isStartBySunday = true;
		CalendarSettings.isLunar = CalendarSettings.isHoliday = false;
	}

	/** As the month screen builds it: "today" = [y, m (1-12), d]. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.SettingsActivity");
		// A fixed date of 2026-12-17, so screens that show or step from "today" behave the same on
		// every run.
		intent.putIntegerArrayListExtra("today", new ArrayList<>(Arrays.asList(2026, 12, 17)));
		// setup() takes the activity through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private SharedPreferences pref() {
		return app.getSharedPreferences("Preference", 0);
	}

	private Intent started(Activity a) {
		// Each call takes the next intent off the shadow's queue, so two calls in a row give two
		// successive starts, and null once none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the month screen's previous or next button until it shows this title. */
	static void showMonth(Activity month, String title) {
		TextView shown = month.findViewById(R.id.calendar_title);
		// Titles are "year / month", so "2024 / 6" gives [2024, 6].
		int[] want = Arrays.stream(title.split(" / ")).mapToInt(Integer::parseInt).toArray();
		while (!shown.getText().toString().equals(title)) {
			int[] now = Arrays.stream(shown.getText().toString().split(" / ")).mapToInt(Integer::parseInt).toArray();
			// Months are compared as year*12+month. From 2026/12 (24324) to 2024/6 (24294), the
			// previous button is clicked 30 times, and each click's new title is read again.
			month.findViewById(now[0] * 12 + now[1] < want[0] * 12 + want[1] ? R.id.calendar_next_month : R.id.calendar_pre_month).performClick();
		}
	}

	/** The texts the month grid draws. */
	private static List<String> drawn(Activity month) {
		// A canvas with no bitmap is enough here, because its shadow records each drawText call,
		// and getTextHistoryCount counts every one, repeats included.
		Canvas canvas = new Canvas();
		month.findViewById(R.id.calendar_control_view).draw(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		return texts;
	}

	/** From the month screen's settings button: clicks these rows (display items bought), goes back. */
	private Activity settingsFromTheMonth(ActivityController<CalendarMainActivity> month, int... rows) {
		month.get().findViewById(R.id.calendar_settings).performClick();
		// Built from the exact intent the month screen started for a result, so settings gets the
		// month screen's own extras.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(month.get()).getNextStartedActivityForResult().intent).setup().get();
		// Set only after settings exists, so the display-date rows clicked next are unlocked, as
		// they would be after buying the display items.
		BuySettings.openDisplayDate = true;
		for (int row : rows)
			settings.findViewById(row).performClick();
		settings.findViewById(R.id.setting_back).performClick();
		// The month screen goes through stop, restart and resume as when returning from settings;
		// the assertions after this call rely on the new choices showing by then.
		month.pause().stop().restart().start().resume();
		return settings;
	}

	@Test
	public void weekStartLunarHolidaysAndFestivalSetShowOnTheMonthScreen() {
		ActivityController<CalendarMainActivity> month = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName())).setup();
		TextView firstWeekday = month.get().findViewById(R.id.calendar_week_0);
		// With isStartBySunday at its reset value of true, the first weekday header reads Sun.
		assertEquals("Sun", firstWeekday.getText().toString());
		showMonth(month.get(), "2024 / 6");
		// Lunar days are off by default, so June 2024 draws no lunar day text.
		assertFalse(drawn(month.get()).contains("初五"));

		// In one trip this turns the week start, lunar and holiday toggles on and picks the first
		// festival option.
		Activity settings = settingsFromTheMonth(month, R.id.button_setting_startbysunday, R.id.button_setting_lunar, R.id.button_setting_holiday, R.id.fest_radio1);
		// The back button finishes settings rather than starting another screen.
		assertTrue(settings.isFinishing());
		assertEquals("Mon", firstWeekday.getText().toString());
		// lunar 初五 on 06-10 and Japan's Father's Day (06-16); Taiwan's Dragon Boat Festival (06-10) is not shown
		assertTrue(drawn(month.get()).containsAll(Arrays.asList("初五", "父の日")));
		assertFalse(drawn(month.get()).contains("端午節"));

		// The same three toggles clicked again switch them off; the festival radio is left alone.
		settings = settingsFromTheMonth(month, R.id.button_setting_startbysunday, R.id.button_setting_lunar, R.id.button_setting_holiday);
		// The festival choice made on the earlier trip is still checked when settings opens again.
		assertEquals(R.id.fest_radio1, ((RadioGroup) settings.findViewById(R.id.festival_radioGroup)).getCheckedRadioButtonId());
		assertEquals("Sun", firstWeekday.getText().toString());
		assertFalse(drawn(month.get()).contains("初五") || drawn(month.get()).contains("父の日"));
	}

	/** Unlocked by the shop's own purchase; the choice is stored and changes the running app's locale. */
	@Test
	public void languageBoughtInTheShopIsStoredAndChangesTheAppsLocale() {
		Activity settings = open();
		// The shop is started for a result, and that result must be handed back below.
		settings.findViewById(R.id.setting_inapp_layout).performClick();
		Intent toShop = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity shop = Robolectric.buildActivity(ShoppingActivity.class, toShop).setup().get();
		ListView list = shop.findViewById(R.id.shopping_list_view);
		list.getAdapter().getView(9, null, list).findViewById(R.id.shopping_item_buy).performClick(); // the display-date item
		// Idling runs the posted work that shows the purchase confirmation dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shop.findViewById(R.id.shop_back).performClick();
		// The shop's result code is delivered to settings as the answer to its request, which is
		// what unlocks the language rows here.
		shadowOf(settings).receiveResult(toShop, shadowOf(shop).getResultCode(), null);

		settings.findViewById(R.id.lan_radio1).performClick();
		// The stored value is the chosen radio button's view id itself, not an index.
		assertEquals(R.id.lan_radio1, pref().getInt("language", 0));
		// Choosing a language changes the locale of the running app's resources at once, not only
		// the stored preference.
		assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
		settings.findViewById(R.id.lan_radio2).performClick();
		assertEquals(R.id.lan_radio2, pref().getInt("language", 0));
		assertEquals(Locale.US, app.getResources().getConfiguration().locale);
	}

	@Test
	public void rateOpensTheMarketAndHelpTheHelpPages() {
		Activity settings = open();
		settings.findViewById(R.id.setting_comment_layout).performClick();
		// Taking the market intent off the queue lets the next started() call return the help
		// screen's intent.
		Intent market = started(settings);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pritara.P714Calendar", market.getDataString());
		settings.findViewById(R.id.setting_help_layout).performClick();
		assertEquals("com.pritara.CalendarCore.settings.HowToImageSwitcher", started(settings).getComponent().getClassName());
	}

	@Test
	public void lockedRowsOfferThePurchase() {
		Activity settings = open();
		// The purchase row shows while nothing is bought.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_gobuy_layout).getVisibility());
		int[] rows = { R.id.setting_password_layout, R.id.setting_backup_layout, R.id.button_setting_lunar, R.id.button_setting_holiday, R.id.fest_radio0, R.id.lan_radio1 };
		// Parallel to rows: row i must ask for item i, and the lunar, holiday, festival and
		// language rows all ask for the display-date item.
		String[] items = { BuySettings.PASSWORD_ITEM, BuySettings.DATABACKUP_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM, BuySettings.DISPLAYDATE_ITEM };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent buy = started(settings);
			assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
			assertEquals(1, buy.getIntExtra("show", 0));
			assertEquals(items[i], buy.getStringExtra("buyItem"));
		}
		// A locked toggle stays unchecked after the click, and none of the locked rows writes its
		// preference key.
		assertFalse(((ToggleButton) settings.findViewById(R.id.button_setting_lunar)).isChecked());
		assertFalse(pref().contains("lunar") || pref().contains("holiday") || pref().contains("festival") || pref().contains("language"));
		settings.findViewById(R.id.setting_gobuy_layout).performClick();
		// The general purchase row opens the buy screen with show=3, unlike the per-row purchases,
		// which use 1.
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
		// Only the regional rows are hidden; language choice stays available.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.language_radioGroup).getVisibility());
	}

	@Test
	public void cancellingTheLunarDayPickerKeepsTheChosenTimeAndDays() {
		Activity settings = open();
		settings.findViewById(R.id.setting_remind_layout).performClick();
		// Reminders open in their own activity, built here from the intent settings started for a
		// result.
		Activity r = Robolectric.buildActivity(RemindActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		r.findViewById(R.id.setting_getday_layout).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the first day and confirms it, so day 0 is stored as chosen.
		shadowOf(days).clickOnItem(0);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		r.findViewById(R.id.setting_getday_time_layout).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set to 08:30 and confirmed before the day picker is opened a second time.
		t.updateTime(8, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		r.findViewById(R.id.setting_getday_layout).performClick();
		days = ShadowAlertDialog.getLatestAlertDialog();
		// Toggles day 14 and then cancels, so this second pick must be thrown away.
		shadowOf(days).clickOnItem(14);
		days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal's posted work run before the time label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("08:30", ((TextView) r.findViewById(R.id.setting_remind_timeText)).getText().toString());
		r.findViewById(R.id.setting_remind_time_ok).performClick();
		assertEquals(8, pref().getInt("chinese_remind_hr", 0));
		// Days are stored as one string joined by "pritara_split". Index 0 is true from the
		// confirmed pick, and index 14 is false because the cancelled pick was dropped.
		String[] stored = pref().getString("chinese_remind", "").split("pritara_split");
		assertEquals("true false", stored[0] + " " + stored[14]);
	}
}
