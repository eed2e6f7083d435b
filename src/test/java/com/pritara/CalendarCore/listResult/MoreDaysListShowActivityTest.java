/*
 * Drives MoreDaysListShowActivity under Robolectric in its two modes. showMode 0 lists the
 * occurrences in a dragged range of days passed as "selectDays". showMode 1 lists a month given by
 * "selectDate". Each test starts from the two events the @Before writes, then clicks tabs,
 * checkboxes, month arrows and delete buttons. It checks the result in the list rows, in the event
 * and event_finish tables, or in what the activity hands back. Row text is read through the shared
 * helpers of DayListShowActivityTest, and find() turns a title into its row position.
 */
package com.pritara.CalendarCore.listResult;

import static com.pritara.CalendarCore.event.EventRows.one;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.press;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventRows;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreDaysListShowActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
		EventRows.categories(app);
		DatabaseHelper diary = new DatabaseHelper(app, null, null, 1);
		diary.setTable("diary");
		diary.createTable();
		diary.close();
		// Lunch is a one-off at noon on 2026-12-01. Gym has repeat type 2, which
		// aWeeklyEventWestOfUtcIsListedOnce treats as weekly, and starts on Wednesday 2026-11-04.
		// Its repeat four weeks later falls on Wednesday 2026-12-02, inside the three-day range
		// the first test drags.
		EventRows.event(app, "100", "Lunch", "2026-12-01", "2026-12-01", "12:00", 0, "");
		EventRows.event(app, "200", "Gym", "2026-11-04", "2026-11-04", "18:00", 2, "");
	}

	/** The intent the month screen builds for a dragged set of days. */
	private MoreDaysListShowActivity range(String... days) {
		// showMode 0 reads the days as a string list. setup() takes the activity through create,
		// start and resume, so the list is filled before the test looks.
		Intent i = new Intent().setClassName(app, MoreDaysListShowActivity.class.getName());
		i.putExtra("showMode", 0);
		i.putStringArrayListExtra("selectDays", new ArrayList<>(Arrays.asList(days)));
		return Robolectric.buildActivity(MoreDaysListShowActivity.class, i).setup().get();
	}

	/** Row position of the first row with this title. */
	private static int find(MoreDaysListShowActivity a, String title) {
		ListView lv = a.findViewById(R.id.more_list_view);
		// Scans adapter positions in order and compares each row's title text. A result of -1
		// means no row carries the title, which the tests use to assert that a row is filtered
		// out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(text(row(a, R.id.more_list_view, i), R.id.more_title_text))) return i;
		}
		return -1;
	}

	@Test
	public void rangeListTickAndUndoneTab() {
		MoreDaysListShowActivity a = range("2026-12-01", "2026-12-02", "2026-12-03");
		// The header joins the first and last selected day with a tilde.
		assertEquals("2026-12-01~2026-12-03", ((TextView) a.findViewById(R.id.morelist_select_date)).getText().toString());
		int gym = find(a, "Gym");
		// In a day range the time column shows the event's start time rather than a date.
		assertEquals("18:00", text(row(a, R.id.more_list_view, gym), R.id.more_date_text));
		row(a, R.id.more_list_view, gym).findViewById(R.id.more_done_checkbox).performClick();
		// Runs the work the click posted to the main looper before the table is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The tick records the occurrence's own day, 2026-12-02, as both finish and start date,
		// not the series start 2026-11-04.
		assertEquals("2026-12-02|2026-12-02", one(app, "event_finish", "select finish_date||'|'||start_date from event_finish"));
		a.findViewById(R.id.morelist_tab_undone).performClick();
		// The undone tab drops the ticked Gym row but keeps the unticked Lunch.
		assertEquals(-1, find(a, "Gym"));
		assertTrue(find(a, "Lunch") >= 0);
		a.findViewById(R.id.morelist_tab_all).performClick();
		View r = row(a, R.id.more_list_view, find(a, "Gym"));
		// Back on the all tab the row is rebuilt with its box ticked, so clicking it again unticks
		// it and removes the event_finish row.
		assertEquals(1, ticked(r, R.id.more_done_checkbox));
		r.findViewById(R.id.more_done_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(one(app, "event_finish", "select _ID from event_finish"));
	}

	@Test
	public void monthListPreviousNextAndBack() {
		Intent i = new Intent().setClassName(app, MoreDaysListShowActivity.class.getName());
		// showMode 1 takes the date as integers: year, month 1-12, day. The day 2 is carried along
		// through the month moves.
		i.putExtra("showMode", 1);
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2026, 12, 2)));
		MoreDaysListShowActivity a = Robolectric.buildActivity(MoreDaysListShowActivity.class, i).setup().get();
		TextView title = a.findViewById(R.id.morelist_select_date);
		assertEquals("2026-12", title.getText().toString());
		assertTrue(find(a, "Lunch") >= 0);
		// Moving to 2027-01 reloads the list, so Lunch from 2026-12 is gone.
		a.findViewById(R.id.morelist_goto_nextmonth).performClick();
		assertEquals("2027-01", title.getText().toString());
		assertEquals(-1, find(a, "Lunch"));
		a.findViewById(R.id.morelist_goto_premonth).performClick();
		// Two steps back from 2027-01 land on 2026-11.
		a.findViewById(R.id.morelist_goto_premonth).performClick();
		assertEquals("2026-11", title.getText().toString());
		// Back finishes the screen and hands over the shown month with the kept day in two ways:
		// through CalendarMainActivity's static current date fields and through the result
		// intent's selectDate.
		a.findViewById(R.id.morelist_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList(2026, 11, 2), Arrays.asList(CalendarMainActivity.current_year, CalendarMainActivity.current_month, CalendarMainActivity.current_day));
		assertEquals(Arrays.asList(2026, 11, 2), shadowOf(a).getResultIntent().getIntegerArrayListExtra("selectDate"));
	}

	@Test
	public void deleteThisAndFollowingOnTheFirstOccurrenceDeletesTheSeries() {
		MoreDaysListShowActivity a = range("2026-11-03", "2026-11-04");
		// Delete buttons are reached through the edit tab. The Gym row here is its first
		// occurrence, 2026-11-04, so the neutral button's this-and-following choice removes the
		// event row itself.
		a.findViewById(R.id.morelist_tab_edit).performClick();
		row(a, R.id.more_list_view, find(a, "Gym")).findViewById(R.id.more_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		press(DialogInterface.BUTTON_NEUTRAL);
		assertNull(one(app, "event", "select _ID from event where _ID='200'"));
	}

	@Test
	public void aWeeklyEventWestOfUtcIsListedOnce() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is global to the JVM, so it is put back in finally even when the
		// assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// The single day 2026-12-02 yields exactly one id: the weekly Gym occurrence, listed
			// once even in a zone behind UTC.
			assertEquals(Arrays.asList("200"), range("2026-12-02").mMoreListAdapter.getIDArrayList());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void deleteThisAndFollowingOnALaterOccurrenceHidesTheOverlappingOnes() {
		// a three-day daily event: on 12-10 and 12-11 its occurrences from 12-08 to 12-11 overlap
		EventRows.event(app, "300", "Trip", "2026-11-01", "2026-11-03", "", 1, "");
		MoreDaysListShowActivity a = range("2026-12-10", "2026-12-11");
		a.findViewById(R.id.morelist_tab_edit).performClick();
		// Picks the first row whose occurrence starts on 12-10, a later occurrence of the
		// three-day series.
		int at = a.mMoreListAdapter.getstartDateArrayList().indexOf("2026-12-10");
		row(a, R.id.more_list_view, at).findViewById(R.id.more_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		press(DialogInterface.BUTTON_NEUTRAL);
		// Deleting from 12-10 onward cuts the series. Its repeat_period becomes 2026-12-11, which
		// matches the last day of the last kept occurrence, 12-09 to 12-11.
		assertEquals("2026-12-11", one(app, "event", "select repeat_period from event where _ID='300'"));
		// Only occurrences starting before 12-10 remain. The 12-08 occurrence, which runs to
		// 12-10, appears under 12-10 only. The 12-09 occurrence appears once under each of the two
		// days.
		assertEquals(Arrays.asList("2026-12-08", "2026-12-09", "2026-12-09"), a.mMoreListAdapter.getstartDateArrayList());
	}
}
