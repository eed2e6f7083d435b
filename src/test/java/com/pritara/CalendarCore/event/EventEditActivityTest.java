/*
 * Drives the event editor under Robolectric with the intents the day list builds: add opens a new
 * event for a date, view opens row index of a day's list together with the ids and occurrence
 * dates of every row, which the editor swipes through. Dialogs are answered through ShadowDialog
 * and ShadowAlertDialog, and each test checks the rows written to the event and
 * event_repeat_delete tables through EventRows.one. A repeating event is changed or deleted for
 * one occurrence (positive button) or for this and the following ones (neutral), which removes the
 * whole event when cut at its first occurrence. Two tests change the default time zone; zoneBack
 * restores it after each test.
 */
package com.pritara.CalendarCore.event;

import static com.pritara.CalendarCore.event.EventRows.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.TimePicker;
import com.pritara.CalendarCore.settings.HowToImageSwitcher;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventEditActivityTest {
	private Application app;
	/**
	 * Captured when the test object is built, before any test changes it, so zoneBack can restore
	 * it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void device() {
		app = LaunchApp.device();
		// Seeds the categories the editor reads; the tests expect Work as the default and General
		// as the dialog's first item.
		EventRows.categories(app);
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	/** The intent DayListShowActivity.createNewEvent builds. */
	private EventEditActivity add(int y, int m, int d) {
		Intent i = new Intent().setClassName(app, EventEditActivity.class.getName());
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(y, m, d)));
		// event_id -1 opens the editor as a new event, which the event_add_title assert confirms.
		i.putExtra("event_id", "-1");
		return Robolectric.buildActivity(EventEditActivity.class, i).setup().get();
	}

	/** The intent DayListShowActivity.ViewEvent builds for row index of the shown day's list. */
	private EventEditActivity view(int index, String[] ids, String[] starts, String[] ends) {
		Intent i = new Intent().setClassName(app, EventEditActivity.class.getName());
		// selectDate is fixed at 2026-12-02; starts and ends give each row's occurrence, which can
		// differ from the stored dates, e.g. a weekly event stored from 2026-11-04 shown on
		// 2026-12-02.
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2026, 12, 2)));
		i.putExtra("index", index);
		i.putExtra("ID_Array", ids);
		i.putStringArrayListExtra("startRepeatDateArray", new ArrayList<>(Arrays.asList(starts)));
		i.putStringArrayListExtra("endRepeatDateArray", new ArrayList<>(Arrays.asList(ends)));
		// The occurrence at index is also passed on its own, besides the full arrays the editor
		// uses when swiping.
		i.putExtra("startRepeatDate", starts[index]);
		i.putExtra("endRepeatDate", ends[index]);
		i.putExtra("event_id", ids[index]);
		return Robolectric.buildActivity(EventEditActivity.class, i).setup().get();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static void press(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		// Idles the main looper so work the button posted runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(EventEditActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The full add path: category, a time range over two days, weekly repeat with an end date and
	 * content, checked field by field in the stored row.
	 */
	@Test
	public void addTimedWeeklyEventUntilADate() {
		EventEditActivity a = add(2026, 12, 2);
		assertEquals(app.getString(R.string.event_add_title), text(a, R.id.event_title_view));
		assertEquals("Work", text(a, R.id.button_edit_category));
		((EditText) a.findViewById(R.id.button_edit_title)).setText("Team meeting");
		a.findViewById(R.id.button_edit_category_more2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("General", text(a, R.id.button_edit_category));

		// the first press of the time button offers the help pages instead
		a.findViewById(R.id.button_edit_time).performClick();
		assertEquals(app.getString(R.string.user_help1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		a.findViewById(R.id.button_edit_time).performClick();
		// With help dismissed, the second press opens the time dialog; its detail buttons open
		// further dialogs over it.
		Dialog time = ShadowDialog.getLatestDialog();
		click(time, R.id.start_time_detail);
		// This picker dialog is kept and used for the end fields too, without fetching the latest
		// dialog again.
		Dialog picker = ShadowDialog.getLatestDialog();
		((TimePicker) picker.findViewById(R.id.select_startdetail_timePicker)).setCurrentHour(10);
		((TimePicker) picker.findViewById(R.id.select_startdetail_timePicker)).setCurrentMinute(30);
		click(picker, R.id.button_selecttime_ok);
		// DatePicker months count from 0, so (2026, 11, 3) is 2026-12-03; only the end hour is
		// set, yet the end reads 11:30.
		click(time, R.id.end_time_date);
		((DatePicker) picker.findViewById(R.id.select_endtime_datePicker)).updateDate(2026, 11, 3);
		((TimePicker) picker.findViewById(R.id.select_enddetail_timePicker)).setCurrentHour(11);
		click(picker, R.id.button_selecttime_ok);
		click(time, R.id.button_settime_ok);
		assertEquals("2026-12-02     10:30\n2026-12-03     11:30", text(a, R.id.button_edit_time));

		a.findViewById(R.id.button_edit_repeat).performClick();
		Dialog repeat = ShadowDialog.getLatestDialog();
		// repeat_text_3 gives the weekly repeat and button_repeat_oneday an end date; (2027, 0,
		// 27) is 2027-01-27.
		click(repeat, R.id.repeat_text_3);
		click(repeat, R.id.button_repeat_oneday);
		((DatePicker) repeat.findViewById(R.id.repeat_datePicker)).updateDate(2027, 0, 27);
		click(repeat, R.id.button_repeat_ok);
		assertEquals("Every week until 2027-01-27", text(a, R.id.button_edit_repeat));
		((EditText) a.findViewById(R.id.button_edit_content)).setText("room 4");

		a.findViewById(R.id.button_event_save).performClick();
		assertEquals(app.getString(R.string.event_save_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList(2026, 12, 2), shadowOf(a).getResultIntent().getIntegerArrayListExtra("selectDate"));
		// Weekly is stored as repeat 2, repeat_period holds the end date and repeat_date_sum its
		// digits 20270127.
		assertEquals("Team meeting|General|2026-12-02|2026-12-03|10:30|11:30|2|2027-01-27|20270127|room 4|20261202",
				one(app, "event", "select title||'|'||category||'|'||start_date||'|'||end_date||'|'||start_time||'|'||end_time"
						+ "||'|'||repeat||'|'||repeat_period||'|'||repeat_date_sum||'|'||content||'|'||start_date_sum from event"));
	}

	@Test
	public void allDayDailyForeverEvent() {
		EventEditActivity a = add(2026, 12, 2);
		((EditText) a.findViewById(R.id.button_edit_title)).setText("Holiday");
		// With eventhelp off, the first time-button press opens the time dialog directly.
		app.getSharedPreferences("Preference", 0).edit().putBoolean("eventhelp", false).commit();
		a.findViewById(R.id.button_edit_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		click(time, R.id.allday_check);
		click(time, R.id.button_settime_ok);
		a.findViewById(R.id.button_edit_repeat_more).performClick();
		Dialog repeat = ShadowDialog.getLatestDialog();
		click(repeat, R.id.repeat_text_2);
		click(repeat, R.id.button_repeat_ok);
		assertEquals("Every day forever", text(a, R.id.button_edit_repeat));
		a.findViewById(R.id.button_event_save).performClick();
		// All-day leaves start_time empty; daily is repeat 1, and forever stores repeat_date_sum 0
		// and a null repeat_period.
		assertEquals("Holiday||1|1|0|", one(app, "event",
				"select title||'|'||start_time||'|'||all_day||'|'||repeat||'|'||repeat_date_sum||'|'||ifnull(repeat_period,'') from event"));
	}

	@Test
	public void emptyTitleIsRefused() {
		EventEditActivity a = add(2026, 12, 2);
		a.findViewById(R.id.button_event_save).performClick();
		// The empty-title toast appears, the editor stays open and no row is written.
		assertEquals(app.getString(R.string.newevent_default_title), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		assertNull(one(app, "event", "select _ID from event"));
	}

	/**
	 * Lunch (one-off) and Gym (weekly from 2026-11-04) both occur on 2026-12-02; the editor opens
	 * Lunch, swipes to Gym, renames it Swim and saves, which asks which occurrences to change.
	 */
	private EventEditActivity viewSecondOfTwo() {
		EventRows.event(app, "100", "Lunch", "2026-12-02", "2026-12-02", "12:00", 0, "");
		EventRows.event(app, "200", "Gym", "2026-11-04", "2026-11-04", "18:00", 2, "");
		EventEditActivity a = view(0, new String[] {"100", "200"},
				new String[] {"2026-12-02", "2026-12-02"}, new String[] {"2026-12-02", "2026-12-02"});
		assertEquals("Lunch", text(a, R.id.button_edit_title));
		// swipe to the next event of the day's list
		long t = SystemClock.uptimeMillis();
		// A leftward fling on the activity itself, DOWN at x 250 and UP at x 40 50 ms later, moves
		// to the next row of the list.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 440, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 440, 0));
		assertEquals("Gym", text(a, R.id.button_edit_title));
		// The swiped-to event is shown in preview mode until the edit button is pressed.
		assertEquals(app.getString(R.string.event_preview_title), text(a, R.id.event_title_view));
		assertEquals("Every week forever", text(a, R.id.button_edit_repeat));
		a.findViewById(R.id.button_event_edit).performClick();
		((EditText) a.findViewById(R.id.button_edit_title)).setText("Swim");
		a.findViewById(R.id.button_event_save).performClick();
		assertEquals(app.getString(R.string.eventfuturesave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		return a;
	}

	@Test
	public void swipeEditOnlyThisOccurrence() {
		viewSecondOfTwo();
		// Positive changes only this occurrence: 2026-12-02 is hidden from Gym and Swim is stored
		// as a one-off (repeat 0) on that date.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-12-02", one(app, "event_repeat_delete", "select delete_date from event_repeat_delete where event_id='200'"));
		assertEquals("Gym|2", one(app, "event", "select title||'|'||repeat from event where _ID='200'"));
		assertEquals("2026-12-02|0", one(app, "event", "select start_date||'|'||repeat from event where title='Swim'"));
	}

	@Test
	public void swipeEditThisAndFuture() {
		viewSecondOfTwo();
		// Neutral splits the series: Gym now ends 2026-11-25, its last weekly date before
		// 2026-12-02 (11-04, 11-11, 11-18, 11-25), and Swim repeats weekly from 2026-12-02 with no
		// end (sum 0).
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("2026-11-25|20261125", one(app, "event", "select repeat_period||'|'||repeat_date_sum from event where _ID='200'"));
		assertEquals("2026-12-02|2|0", one(app, "event", "select start_date||'|'||repeat||'|'||repeat_date_sum from event where title='Swim'"));
	}

	/**
	 * Both choices are tried with an empty title; each is refused before any table changes: no
	 * hidden date, Gym's period still null, still two events.
	 */
	@Test
	public void emptyTitleLeavesTheRepeatingEventAsItWas() {
		EventEditActivity a = viewSecondOfTwo();
		((EditText) a.findViewById(R.id.button_edit_title)).setText("");
		a.findViewById(R.id.button_event_save).performClick();
		press(DialogInterface.BUTTON_NEUTRAL);
		a.findViewById(R.id.button_event_save).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.newevent_default_title), ShadowToast.getTextOfLatestToast());
		assertNull(one(app, "event_repeat_delete", "select _ID from event_repeat_delete"));
		assertEquals("Gym||2", one(app, "event", "select title||'|'||ifnull(repeat_period,'')||'|'||(select count(*) from event) from event where _ID='200'"));
	}

	/** A three-day daily trip, west of UTC, opened in edit mode at its Dec 2-4 occurrence. */
	private EventEditActivity editTripWestOfUtc() {
		// New York is west of UTC, so local midnight falls after UTC midnight and one instant can
		// carry different local and UTC dates.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// A three-day event (Nov 4 to 6) repeating daily, so occurrences overlap; the one opened
		// starts 2026-12-02 and ends 2026-12-04.
		EventRows.event(app, "300", "Trip", "2026-11-04", "2026-11-06", "08:00", 1, "");
		EventEditActivity a = view(0, new String[] {"300"}, new String[] {"2026-12-02"}, new String[] {"2026-12-04"});
		a.findViewById(R.id.button_event_edit).performClick();
		return a;
	}

	private String tripEndAndHidden() {
		// Joins the series end with the hidden start dates, e.g. 2026-12-03|2026-12-02,2026-12-03.
		return one(app, "event", "select repeat_period from event where _ID='300'") + "|"
				+ one(app, "event_repeat_delete", "select group_concat(delete_date) from event_repeat_delete where event_id='300'");
	}

	@Test
	public void multiDayEditThisAndFutureWestOfUtc() {
		EventEditActivity a = editTripWestOfUtc();
		((EditText) a.findViewById(R.id.button_edit_title)).setText("Tour");
		a.findViewById(R.id.button_event_save).performClick();
		press(DialogInterface.BUTTON_NEUTRAL);
		// The series must end 2026-12-03 with the occurrences starting 2026-12-02 and 2026-12-03
		// hidden.
		assertEquals("2026-12-03|2026-12-02,2026-12-03", tripEndAndHidden());
	}

	@Test
	public void multiDayDeleteThisAndFollowingWestOfUtc() {
		editTripWestOfUtc().findViewById(R.id.button_edit_delete).performClick();
		press(DialogInterface.BUTTON_NEUTRAL);
		// Deleting this and following gives the same end and hidden dates as the edit above.
		assertEquals("2026-12-03|2026-12-02,2026-12-03", tripEndAndHidden());
	}

	/**
	 * Opens weekly Gym at one occurrence in edit mode and presses delete, leaving the
	 * which-occurrences dialog showing.
	 */
	private EventEditActivity viewGym(String occurrence) {
		EventRows.event(app, "200", "Gym", "2026-11-04", "2026-11-04", "18:00", 2, "");
		EventEditActivity a = view(0, new String[] {"200"}, new String[] {occurrence}, new String[] {occurrence});
		a.findViewById(R.id.button_event_edit).performClick();
		a.findViewById(R.id.button_edit_delete).performClick();
		return a;
	}

	@Test
	public void deleteOneOffEvent() {
		EventRows.event(app, "100", "Lunch", "2026-12-02", "2026-12-02", "12:00", 0, "");
		EventEditActivity a = view(0, new String[] {"100"}, new String[] {"2026-12-02"}, new String[] {"2026-12-02"});
		a.findViewById(R.id.button_event_edit).performClick();
		a.findViewById(R.id.button_edit_delete).performClick();
		// Positive deletes the one-off's row and closes the editor.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(one(app, "event", "select _ID from event"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteOnlyThisOccurrence() {
		viewGym("2026-12-02");
		press(DialogInterface.BUTTON_POSITIVE);
		// The hidden row records the occurrence start and the deleted date, both 2026-12-02 here.
		assertEquals("2026-12-02|2026-12-02", one(app, "event_repeat_delete", "select start_date||'|'||delete_date from event_repeat_delete"));
		assertEquals("200", one(app, "event", "select _ID from event"));
	}

	@Test
	public void deleteThisAndFollowing() {
		viewGym("2026-12-02");
		press(DialogInterface.BUTTON_NEUTRAL);
		// As in the this-and-future edit, the series is cut to end 2026-11-25.
		assertEquals("2026-11-25", one(app, "event", "select repeat_period from event where _ID='200'"));
	}

	@Test
	public void deleteFromTheFirstOccurrenceDeletesAll() {
		// Cutting at the first occurrence leaves no earlier date, so the whole event row is
		// removed.
		viewGym("2026-11-04");
		press(DialogInterface.BUTTON_NEUTRAL);
		assertNull(one(app, "event", "select _ID from event"));
	}

	@Test
	public void helpPagesOpenFromTheEventScreen() {
		// The help button's dialog, once confirmed, starts the how-to pages at gallery item 3;
		// back from there returns RESULT_OK and finishes.
		EventEditActivity a = add(2026, 12, 2);
		a.findViewById(R.id.button_event_help).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HowToImageSwitcher.class.getName(), help.getComponent().getClassName());
		HowToImageSwitcher h = Robolectric.buildActivity(HowToImageSwitcher.class, help).setup().get();
		assertEquals(3, ((Gallery) h.findViewById(R.id.howto_gallery)).getSelectedItemPosition());
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
		assertTrue(h.isFinishing());
	}
}
