/*
 * Drives DayListShowActivity, the list of one day's events, with event rows written straight into
 * the database by EventRows. The tests cover ticking a repeating occurrence as done and unticking
 * it, moving between days and back to the month screen, deleting this and following occurrences,
 * and listing a daily event once when the default time zone is behind UTC. Shared helpers lay out
 * a list so its rows exist, and read row text and checkbox state.
 */
package com.pritara.CalendarCore.listResult;

import static com.pritara.CalendarCore.event.EventRows.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventRows;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DayListShowActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
		// Seeds the categories so that "Work", the category every EventRows event uses, exists.
		EventRows.categories(app);
	}

	/** The intent the month screen builds for a tapped day. */
	static DayListShowActivity dayList(int y, int m, int d) {
		// selectDate is [year, month, day] with a month starting at 1, so 12 is December.
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), DayListShowActivity.class.getName());
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(y, m, d)));
		return Robolectric.buildActivity(DayListShowActivity.class, i).setup().get();
	}

	public static View row(Activity a, int list, int i) {
		ListView lv = a.findViewById(list);
		// Idles, then measures and lays the list out 320 pixels wide at its layout-params height
		// so that child views are created. getChildAt(i) then returns the i-th visible row.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, lv.getLayoutParams().height);
		return lv.getChildAt(i);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int ticked(View row, int id) {
		View box = row.findViewById(id);
		// The checkbox's tag, keyed by its own id, holds a CheckInfo from either list adapter; the
		// code reads checked from whichever one is present.
		return box.getTag(box.getId()) instanceof EventListAdapter.CheckInfo
				? ((EventListAdapter.CheckInfo) box.getTag(box.getId())).checked
				: ((MoreListAdapter.CheckInfo) box.getTag(box.getId())).checked;
	}

	static void press(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tickAndUntickAMonthlyOccurrence() {
		// a two-day monthly event: its December occurrence runs 12-10..12-11
		EventRows.event(app, "300", "Rent", "2026-11-10", "2026-11-11", "", 4, "");
		DayListShowActivity a = dayList(2026, 12, 11);
		View r = row(a, R.id.event_list_view, 0);
		assertEquals(app.getString(R.string.all_day), text(r, R.id.event_time_text));
		r.findViewById(R.id.event_done_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The finish row records the ticked day, 12-11, together with the start of that
		// occurrence, 12-10.
		assertEquals("2026-12-11|2026-12-10", one(app, "event_finish", "select finish_date||'|'||start_date from event_finish"));
		// the tick sticks when the day is shown again
		a.findViewById(R.id.daylist_goto_nextday).performClick();
		a.findViewById(R.id.daylist_goto_preday).performClick();
		r = row(a, R.id.event_list_view, 0);
		assertEquals(1, ticked(r, R.id.event_done_checkbox));
		r.findViewById(R.id.event_done_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Unticking deletes the finish row, so the table is empty again.
		assertNull(one(app, "event_finish", "select _ID from event_finish"));
	}

	@Test
	public void daysTodayMonthListAndBack() {
		// The day after 2026-12-31 is 2027-01-01, and two steps back from there give 2026-12-30.
		DayListShowActivity a = dayList(2026, 12, 31);
		TextView date = a.findViewById(R.id.daylist_select_date);
		a.findViewById(R.id.daylist_goto_nextday).performClick();
		assertEquals("2027-01-01", date.getText().toString());
		a.findViewById(R.id.daylist_goto_preday).performClick();
		a.findViewById(R.id.daylist_goto_preday).performClick();
		assertEquals("2026-12-30", date.getText().toString());
		a.findViewById(R.id.daylist_tool_today).performClick();
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1 when comparing against today.
		assertEquals(Constant.convertToYYYY_MM_DD(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
				date.getText().toString());
		a.findViewById(R.id.daylist_goto_preday).performClick();
		String shown = date.getText().toString();
		// Back finishes the screen. The shown date is written both to CalendarMainActivity's
		// static current date and to the result's selectDate.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		String back = Constant.convertToYYYY_MM_DD(CalendarMainActivity.current_year, CalendarMainActivity.current_month, CalendarMainActivity.current_day);
		assertEquals(shown, back);
		assertEquals(Arrays.asList(CalendarMainActivity.current_year, CalendarMainActivity.current_month, CalendarMainActivity.current_day),
				shadowOf(a).getResultIntent().getIntegerArrayListExtra("selectDate"));

		DayListShowActivity b = dayList(2026, 12, 2);
		// The month button starts MoreDaysListShowActivity with showMode 1 and the same date, then
		// finishes the day list.
		b.findViewById(R.id.daylist_goto_month).performClick();
		Intent month = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(MoreDaysListShowActivity.class.getName(), month.getComponent().getClassName());
		assertEquals(1, month.getIntExtra("showMode", -1));
		assertEquals(Arrays.asList(2026, 12, 2), month.getIntegerArrayListExtra("selectDate"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void deleteThisAndFollowingFromTheDayList() {
		// 2026-11-04 plus 28 days is 2026-12-02, so the repeating event has an occurrence on the
		// shown day.
		EventRows.event(app, "200", "Gym", "2026-11-04", "2026-11-04", "18:00", 2, "");
		DayListShowActivity a = dayList(2026, 12, 2);
		a.findViewById(R.id.daylist_tool_edit).performClick();
		row(a, R.id.event_list_view, 0).findViewById(R.id.event_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button ends the series at 2026-11-25, the occurrence seven days before
		// 12-02, which leaves the day list empty.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("2026-11-25", one(app, "event", "select repeat_period from event"));
		assertEquals(0, ((ListView) a.findViewById(R.id.event_list_view)).getAdapter().getCount());
	}

	@Test
	public void aDailyEventWestOfUtcIsListedOnce() {
		TimeZone zone = TimeZone.getDefault();
		// New York is behind UTC, so local dates and UTC dates differ. The previous zone is
		// restored in finally so other tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			EventRows.event(app, "400", "Walk", "2026-11-20", "2026-11-20", "07:00", 1, "");
			DayListShowActivity a = dayList(2026, 12, 2);
			// A daily event starting 2026-11-20 must appear exactly once on 2026-12-02.
			assertEquals(1, ((ListView) a.findViewById(R.id.event_list_view)).getAdapter().getCount());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
