/*
 * Robolectric tests of the month screen. Each test seeds the app database through DatabaseHelper,
 * opens CalendarMainActivity, and then checks two things: the per-cell lists that
 * CalendarControlView fills (titles, colours, counts, diary marks, lunar and festival strings),
 * and the intents that taps, drags and buttons start. The grid has 42 cells in 7 columns, and day
 * d of the shown month sits at getlastMonthIndex() + d - 1. Tests set the static CalendarSettings
 * flags and the activity's static current date directly, so the @After method resets the flags for
 * later tests.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CalendarMainActivityTest {
	private Application app;
	private ActivityController<CalendarMainActivity> controller;
	private CalendarMainActivity main;
	private CalendarControlView grid;
	/**
	 * Today's date, with the month stored 1-based to match titles, date strings and intent extras.
	 */
	private int year, month, day;

	@Before
	public void device() {
		app = LaunchApp.device();
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		// Calendar.MONTH counts January as 0, so 1 is added to get 1..12.
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
	}

	@After
	public void settingsOff() {
		// These flags are static and outlive the activity, so a test that turns them on would
		// otherwise change what later tests in the same JVM see.
		CalendarSettings.isLunar = false;
		CalendarSettings.isHoliday = false;
	}

	private void open() {
		// as SplashActivity starts it
		Intent intent = new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName());
		// setup() runs create, start and resume, so the grid is laid out and its lists are filled
		// before any assertion reads them.
		controller = Robolectric.buildActivity(CalendarMainActivity.class, intent).setup();
		main = controller.get();
		grid = main.findViewById(R.id.calendar_control_view);
	}

	private void insert(String table, String... values) {
		// Each call opens and closes its own helper. createTable runs first because seeding
		// happens before open(), when the activity has not yet touched the database.
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable(table);
		db.createTable();
		db.insert(Arrays.asList(values));
		db.close();
	}

	private static String date(int y, int m, int d) {
		return Constant.convertToYYYY_MM_DD(y, m, d);
	}

	private static String sum(String date) {
		// Turns a dash-separated date such as "2024-06-10" into "20240610", the form put in the
		// event row's last date pair.
		return date.replace("-", "");
	}

	/** An event row as the event editor stores it. */
	private void event(String id, String title, String start, String end, int repeat, String category) {
		// Only id, title, start, end, the fixed 09:00–10:00 times, the repeat code and the
		// category vary; every other column is a fixed blank or "0".
		insert("event", id, title, "", start, end, "09:00", "10:00", "", String.valueOf(repeat), "", "0", "", "", "",
				category, "", "", "0", sum(start), sum(end), "0");
	}

	/** The grid cell (0..41) showing day d of the shown month. */
	private int cell(int d) {
		// For example, if getlastMonthIndex() is 3, day 1 is cell 3 and day 10 is cell 12.
		return grid.getlastMonthIndex() + d - 1;
	}

	private void touch(int action, int cell) {
		// Aims at the cell centre: column cell % 7 and row cell / 7, scaled by the cell width w
		// and height h. Cell 12 gives column 5, row 1.
		float x = grid.w * (cell % 7) + grid.w / 2f, y = grid.h * (cell / 7) + grid.h / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Runs whatever the touch posted to the main looper, such as starting the next activity,
		// before the test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.calendar_title)).getText().toString();
	}

	@Test
	public void opensOnTodayWithItsEventsRepeatsAndDiaries() {
		// A category with colour index 3, which the event below uses, so its colour
		// CategoryColors.arrays[3] must appear in Event_color_1.
		insert("event_category", "null", "Work", "3", "");
		event("1", "Dentist", date(year, month, day), date(year, month, day), 0, "Work");
		// every week from the 1st, the 8th deleted alone
		event("2", "Gym", date(year, month, 1), date(year, month, 1), 2, "None");
		// Deletes only the 8th occurrence of event 2.
		insert("event_repeat_delete", "null", "2", date(year, month, 8), date(year, month, 8));
		insert("diary", "d1", date(year, month, 3), "General", "Dear diary");
		CalendarSettings.isLunar = true;
		open();

		assertEquals(year + " / " + month, title());
		// The selected cell is rebuilt from start_row * 7 + start_col and must equal today's cell.
		assertEquals(cell(day), grid.start_row * 7 + grid.start_col);
		assertTrue(grid.todayMonth);
		// A day's titles may land in either of the two title slots, so both are accepted.
		assertTrue(grid.Event_title_1.get(cell(day)).equals("Dentist") || grid.Event_title_2.get(cell(day)).equals("Dentist"));
		assertTrue(grid.Event_color_1.contains(CategoryColors.arrays[3]));
		// The 1st, 15th and 22nd are weekly repeats of the 1st that were not deleted.
		for (int d : new int[] { 1, 15, 22 })
			assertTrue(grid.Event_title_1.get(cell(d)).equals("Gym") || grid.Event_title_2.get(cell(d)).equals("Gym"));
		// With the 8th's repeat deleted, that cell counts 0, or 1 when today is the 8th and the
		// Dentist event sits there.
		assertEquals(day == 8 ? 1 : 0, (int) grid.eventCounts.get(cell(8)));
		assertTrue(grid.hasDiary.get(cell(3)));
		assertFalse(grid.hasDiary.get(cell(4)));
		// 42 cells, that is 6 rows of 7.
		assertEquals(42, grid.festivalDate.size());
		// Holidays are off here, so the festival string is empty even though lunar dates are on.
		assertEquals("", grid.festivalDate.get(cell(day)));
		assertFalse(grid.chineseDate.get(cell(2)).isEmpty());

		// the first launch added the default categories
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("diary_category");
		List<Object> rows = db.query(new int[] { 1 }, null, null, null);
		db.close();
		// Rows come back as column values each followed by SPLIT_STRING, so a single-column row
		// ends with the separator.
		assertEquals(app.getString(R.string.category_diary_00) + DatabaseHelper.SPLIT_STRING, rows.get(0));
	}

	@Test
	public void pagingShowsThatMonthsData() {
		Calendar next = Calendar.getInstance();
		// set takes a 0-based month; add(MONTH, 1) rolls December into January of the next year.
		next.set(year, month - 1, 1);
		next.add(Calendar.MONTH, 1);
		int ny = next.get(Calendar.YEAR), nm = next.get(Calendar.MONTH) + 1;
		event("3", "Trip", date(ny, nm, 10), date(ny, nm, 12), 0, "");
		open();
		assertFalse(grid.Event_title_1.contains("Trip"));

		main.findViewById(R.id.calendar_next_month).performClick();
		assertEquals(ny + " / " + nm, title());
		assertFalse(grid.todayMonth);
		// subList is end-exclusive, so cells of days 10, 11 and 12 hold the three-day trip and day
		// 13 holds nothing.
		assertEquals(Arrays.asList("Trip", "Trip", "Trip"), grid.Event_title_1.subList(cell(10), cell(13)));
		assertEquals("", grid.Event_title_1.get(cell(13)));

		// Two steps back from next month land on the month before today's. Only the today button
		// brings the title back to the current month.
		main.findViewById(R.id.calendar_pre_month).performClick();
		main.findViewById(R.id.calendar_pre_month).performClick();
		main.findViewById(R.id.calendar_today).performClick();
		assertEquals(year + " / " + month, title());
	}

	@Test
	public void aTapOpensTheDayListAndTheReturnShowsTheDateItSet() {
		CalendarSettings.isLunar = true;
		CalendarSettings.isHoliday = true;
		open();
		touch(MotionEvent.ACTION_DOWN, cell(5));
		touch(MotionEvent.ACTION_UP, cell(5));
		// A down and an up on the same cell count as a tap, which starts the day list for a result
		// with the tapped date as [year, month, day].
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.pritara.CalendarCore.listResult.DayListShowActivity", started.intent.getComponent().getClassName());
		assertEquals(Arrays.asList(year, month, 5), started.intent.getIntegerArrayListExtra("selectDate"));

		// the day list moved to 2024-06-10 and went back
		CalendarMainActivity.current_year = 2024;
		CalendarMainActivity.current_month = 6;
		CalendarMainActivity.current_day = 10;
		// Pausing and stopping before the result and restarting after it follows the real return
		// order, so the redraw on resume reads the static date set above.
		controller.pause().stop();
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		controller.restart().start().resume();
		assertEquals("2024 / 6", title());
		// cell(10) is read after the redraw, so it uses June 2024's offset.
		assertEquals(cell(10) % 7, grid.start_col);
		assertEquals(cell(10) / 7, grid.start_row);
		// Taiwan festivals (the default), lunar month names and solar terms
		assertEquals("端午節@y", grid.festivalDate.get(cell(10)));
		assertEquals("芒種", grid.chineseDate.get(cell(5)));
		assertEquals("五月", grid.chineseDate.get(cell(6)));
		assertEquals("初五", grid.chineseDate.get(cell(10)));
		assertEquals("", grid.festivalDate.get(cell(11)));
		// the "festival" setting picks the China table
		app.getSharedPreferences("Preference", 0).edit().putInt("festival", R.id.fest_radio0).commit();
		// Paging away and back reloads the month, so the festival preference just written takes
		// effect.
		main.findViewById(R.id.calendar_next_month).performClick();
		main.findViewById(R.id.calendar_pre_month).performClick();
		assertEquals("兒童節@n", grid.festivalDate.get(cell(1)));
		assertEquals("", grid.festivalDate.get(cell(10)));
	}

	@Test
	public void aDragOpensTheRangeListAndTheNextTapIsATapAgain() {
		open();
		// The finger crosses two cells before lifting, which makes it a drag over days 9 to 11
		// rather than a tap.
		touch(MotionEvent.ACTION_DOWN, cell(9));
		touch(MotionEvent.ACTION_MOVE, cell(10));
		touch(MotionEvent.ACTION_MOVE, cell(11));
		touch(MotionEvent.ACTION_UP, cell(11));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.pritara.CalendarCore.listResult.MoreDaysListShowActivity", started.intent.getComponent().getClassName());
		assertEquals(0, started.intent.getIntExtra("showMode", -1));
		assertEquals(Arrays.asList(date(year, month, 9), date(year, month, 10), date(year, month, 11)),
				started.intent.getStringArrayListExtra("selectDays"));
		// touchDown is cleared on release, which is why the next down and up are treated as a
		// plain tap.
		assertFalse(grid.touchDown);

		touch(MotionEvent.ACTION_DOWN, cell(12));
		touch(MotionEvent.ACTION_UP, cell(12));
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.pritara.CalendarCore.listResult.DayListShowActivity", started.intent.getComponent().getClassName());
	}

	@Test
	public void theButtonsOpenTheirScreensAndTheDailyAlarmRedraws() {
		open();
		// Buttons and screen class names are paired by index.
		int[] buttons = { R.id.calendar_settings, R.id.calendar_search, R.id.calendar_quick_memo, R.id.calendar_sticker_book };
		String[] screens = { "settings.SettingsActivity", "search.SearchActivity", "quickmemo.QuickMemoActivity",
				"sticker.StickerBookActivity" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals("com.pritara.CalendarCore." + screens[i], started.getComponent().getClassName());
			// Only settings and search (i < 2) get a "today" extra; quick memo and the sticker
			// book get none.
			assertEquals(i < 2 ? new ArrayList<>(Arrays.asList(year, month, day)) : null,
					started.getIntegerArrayListExtra("today"));
		}
		main.findViewById(R.id.calendar_next_month).performClick();
		// Message 2 is sent while another month is shown. The redraw must keep that month, so
		// todayMonth stays false and all 42 title slots remain.
		CalendarMainActivity.myHandler.sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(grid.todayMonth);
		assertEquals(42, grid.Event_title_1.size());
	}
}
