/*
 * Exercises SearchActivity against rows written straight into the event, diary and category
 * tables. It covers the keyword, category and date-range filters, the empty search, opening a
 * result, and stopping and restarting a search. The search runs off the main thread and shows a
 * progress layout while busy. go() therefore presses Go, polls until that layout hides, and reads
 * the titles from the list's laid-out rows. Each test opens the screen with 2026-12-17 as today
 * and expects results in date order, with a diary entry titled by its category name.
 */
package com.pritara.CalendarCore.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	private void insert(String table, String... values) {
		// createTable runs before insert so the table exists on a fresh database. The values go in
		// column order.
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable(table);
		db.createTable();
		db.insert(Arrays.asList(values));
		db.close();
	}

	private void event(String id, String title, String date, String category) {
		// The last three columns take the date with its dashes removed, so 2026-12-10 becomes
		// 20261210.
		String sum = date.replace("-", "");
		// The ninth value is 0 here. aDailyEventWestOfUtcKeepsItsOneDayLength writes 1 in that
		// place.
		insert("event", id, title, "", date, date, "", "", "", "0", "", "0", "0", "", "", category, "", "", "1", sum, sum, sum);
	}

	private void diary(String id, String date, String category, String content) {
		String sum = date.replace("-", "");
		insert("diary", id, date, category, content, "1", "-16777216", "", date, sum, sum, "0", "", sum);
	}

	/** As after the month screen has shown: it seeds the default categories and reads (so creates) the event and diary tables. */
	private void categories() {
		// Creates both tables empty, then adds two event categories and two diary categories.
		// General appears in both sets.
		for (String table : new String[] { "event", "diary" }) {
			DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
			db.setTable(table);
			db.createTable();
			db.close();
		}
		insert("event_category", "null", "General", "1", "");
		insert("event_category", "null", "Work", "2", "");
		insert("diary_category", "null", "General", "1", "");
		insert("diary_category", "null", "Travel", "5", "");
	}

	private void someData() {
		categories();
		entries();
	}

	private void entries() {
		event("1765300000000", "Dentist", "2026-12-10", "General");
		event("1765300000001", "Team lunch", "2026-12-20", "Work");
		diary("1765300000002", "2026-12-15", "Travel", "Trip to the lunch market");
	}

	/** As the month screen builds it: "today" = [y, m (1-12), d]. */
	private Activity open() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.search.SearchActivity");
		// Today is passed as year, month 1-12 and day.
		intent.putIntegerArrayListExtra("today", new ArrayList<>(Arrays.asList(2026, 12, 17)));
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Presses Go, waits for the search thread, and returns the titles the list shows. */
	private List<String> go(Activity a) throws InterruptedException {
		a.findViewById(R.id.button_search_go).performClick();
		View progress = a.findViewById(R.id.search_progress_layout);
		// Polls at most 400 times at 25 ms each, ten seconds in all. It idles the main looper each
		// round so results posted by the search thread are applied, and the final idle flushes
		// anything posted after the layout hid.
		for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(R.id.search_list_view);
		List<String> titles = new ArrayList<>();
		// Reads only the rows the list has laid out as children.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.more_title_text)).getText().toString());
		}
		return titles;
	}

	@Test
	public void byKeywordOverTitlesAndContents() throws Exception {
		someData();
		Activity a = open();
		((EditText) a.findViewById(R.id.button_search_edit)).setText("lunch");
		// "lunch" matches the diary's content and the event's title. The diary row is titled by
		// its category and comes first by date, 12-15 before 12-20.
		assertEquals(Arrays.asList("Travel", "Team lunch"), go(a));
	}

	@Test
	public void byCategory() throws Exception {
		someData();
		Activity a = open();
		a.findViewById(R.id.button_search_category_more2).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		// The picker lists the event categories, then the diary categories not already listed,
		// then the catch-all entry last.
		assertEquals(Arrays.asList("General", "Work", "Travel", app.getString(R.string.searchdefaulttype)),
				Arrays.asList(shadowOf(pick).getItems()).stream().map(Object::toString).toList());
		// Item 1 is Work, so only the Work event matches.
		shadowOf(pick).clickOnItem(1);
		assertEquals("Work", ((TextView) a.findViewById(R.id.search_edit_category)).getText().toString());
		assertEquals(Arrays.asList("Team lunch"), go(a));
	}

	@Test
	public void byDateRange() throws Exception {
		someData();
		Activity a = open();
		a.findViewById(R.id.button_search_time).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		range.findViewById(R.id.start_time_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.select_starttime_datePicker)).updateDate(2026, 11, 12);
		picker.findViewById(R.id.button_selecttime_ok).performClick();
		range.findViewById(R.id.end_time_date).performClick();
		((DatePicker) picker.findViewById(R.id.select_endtime_datePicker)).updateDate(2026, 11, 16);
		picker.findViewById(R.id.button_selecttime_ok).performClick();
		range.findViewById(R.id.button_settime_ok).performClick();
		// Each chosen date is shown padded with five spaces, one per line.
		assertEquals("2026-12-12     \n2026-12-16     ", ((TextView) a.findViewById(R.id.button_search_time)).getText().toString());
		// Only the 12-15 diary falls inside the range.
		assertEquals(Arrays.asList("Travel"), go(a));
		// Clearing drops the filter, so all three entries return in date order.
		a.findViewById(R.id.button_search_clear).performClick();
		assertEquals(Arrays.asList("Dentist", "Travel", "Team lunch"), go(a));
	}

	@Test
	public void aResultOpensItsEventOrDiary() throws Exception {
		someData();
		Activity a = open();
		go(a);
		ListView list = a.findViewById(R.id.search_list_view);
		// Row 0 is the Dentist event. It opens EventEditActivity for a result, passing the event
		// id and the occurrence day.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent event = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.event.EventEditActivity", event.getComponent().getClassName());
		assertEquals("1765300000000", event.getStringExtra("event_id"));
		assertEquals("2026-12-10", event.getStringExtra("startRepeatDate"));
		// Row 1 is the diary. It opens DiaryEditActivity with the diary id and its date split into
		// integers.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent diary = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.diary.DiaryEditActivity", diary.getComponent().getClassName());
		assertEquals("1765300000002", diary.getStringExtra("diary_id"));
		assertEquals(Arrays.asList(2026, 12, 15), diary.getIntegerArrayListExtra("selectDate"));
	}

	@Test
	public void anEmptySearchCoversAllStoredDaysOrShowsNothingFound() throws Exception {
		categories();
		Activity a = open();
		// With no entries the list is empty and the no-result text shows. The same screen,
		// searched again after entries are added, lists all three and hides the text.
		assertEquals(Arrays.asList(), go(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.result_no_text).getVisibility());
		entries();
		assertEquals(Arrays.asList("Dentist", "Travel", "Team lunch"), go(a));
		assertEquals(View.GONE, a.findViewById(R.id.result_no_text).getVisibility());
	}

	@Test
	public void theWholeDataRangeKeepsEveryDayOfTheMiddleYear() throws Exception {
		categories();
		// Events from 2024-12-31 to 2026-01-10 make the empty search span three years, and the
		// 2025 event in the middle must still be found.
		event("1765300000004", "Eve", "2024-12-31", "General");
		event("1765300000005", "Sales", "2025-01-20", "General");
		event("1765300000006", "Return", "2026-01-10", "General");
		assertEquals(Arrays.asList("Eve", "Sales", "Return"), go(open()));
	}

	@Test
	public void aDailyEventWestOfUtcKeepsItsOneDayLength() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			categories();
			// Same columns as event(), but with 1 in the ninth place and 0 as the last value.
			insert("event", "1765300000003", "Walk", "", "2026-12-10", "2026-12-10", "", "", "", "1", "", "0", "0", "", "", "General", "", "", "1", "20261210", "20261210", "0");
			Activity a = open();
			assertEquals(Arrays.asList("Walk"), go(a));
			ListView list = a.findViewById(R.id.search_list_view);
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The occurrence handed to the editor still ends on its start day in New York.
			assertEquals("2026-12-10", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("endRepeatDate"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void stopAndSearchAgainShowsTheNewSearchWhole() throws Exception {
		categories();
		event("1765300000007", "Early", "2026-09-01", "General");
		event("1765300000008", "Middle", "2026-10-31", "General");
		event("1765300000009", "Late", "2026-12-01", "General");
		event("1765300000010", "End", "2026-12-31", "General");
		SearchActivity a = (SearchActivity) open();
		a.findViewById(R.id.button_search_go).performClick();
		// stopped once the first search is past "Late", and started again at once
		while (a._IDArrayList == null || a._IDArrayList.size() < 3) Thread.sleep(1);
		a.findViewById(R.id.search_stop_button).performClick();
		assertEquals(Arrays.asList("Early", "Middle", "Late", "End"), go(a));
	}
}
