/*
 * Covers the reminder path end to end under Robolectric. Events are either saved through
 * EventEditActivity or written straight into the event and event_remind tables, and their alarms
 * get scheduled. The tests find those alarms in the shadow AlarmManager by a piece of their
 * intent, fire them, and check the RemindShowActivity that starts, its dialog message, the
 * notifications and the rows left behind. Boot, time and zone broadcasts, the month screen's daily
 * redraw alarm and lunar-day reminders from RemindActivity are checked the same way. Expected
 * times come from at(), which reads the current default zone, so @After restores the zone saved
 * when the test instance was built.
 */
package com.pritara.CalendarCore.remind;

import static com.pritara.CalendarCore.event.EventRows.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarControlView;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventRows;
import com.pritara.CalendarCore.settings.RemindActivity;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemindShowActivityTest {
	private Application app;
	private AlarmManager am;
	/**
	 * Captured when the test instance is built, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// the companion alarm app EventEditActivity asks for
		PackageInfo p = new PackageInfo();
		p.packageName = "com.pritara.p714calendar.alarmservice";
		shadowOf(app.getPackageManager()).installPackage(p);
		app.getSharedPreferences("Preference", 0).edit().putBoolean("eventhelp", false).commit();
		EventRows.categories(app);
	}

	@After
	public void zoneBack() {
		// TimeZone.setDefault is JVM-wide, so a zone left behind would shift every later at()
		// result.
		TimeZone.setDefault(zone);
	}

	static long at(int y, int m, int d, int h, int min) {
		// Returns local wall-clock millis in the current default zone. clear() zeroes seconds and
		// milliseconds, and the month is shifted to Calendar's 0-based form, so at(2040, 1, 2, 10,
		// 15) is 10:15:00.000 on January 2nd.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, min);
		return c.getTimeInMillis();
	}

	/** The scheduled alarms whose intent names part (event id, action). */
	private List<ScheduledAlarm> alarms(String part) {
		List<ScheduledAlarm> l = new ArrayList<>();
		// Matches by substring of the intent's URI, so "alerts/" + id also matches a
		// "calendar_alerts/" + id intent. The order follows the shadow's scheduled list.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().toUri(0).contains(part)) l.add(a);
		return l;
	}

	/** Fires the alarm as the system would; builds the RemindShowActivity MyAlarmService starts (null if none). */
	private RemindShowActivity fire(ScheduledAlarm a) {
		// Idling after the fire lets the broadcast and whatever it starts run. The started intent
		// is then built into a real activity, or null is returned if nothing was started.
		shadowOf(am).fireAlarm(a);
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : Robolectric.buildActivity(RemindShowActivity.class, i).setup().get();
	}

	/** The editor as DayListShowActivity opens it: a new event on 2040-01-d, or event id's occurrence on that day (in preview). */
	private EventEditActivity editor(String id, int d) {
		Intent i = new Intent().setClassName(app, EventEditActivity.class.getName());
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2040, 1, d)));
		i.putExtra("event_id", id);
		// The day is made by appending d to "2040-01-0", so d must be 1 to 9.
		String day = "2040-01-0" + d;
		// A one-element occurrence list at index 0, whose start and end are the same day.
		i.putExtra("index", 0).putExtra("ID_Array", new String[] {id}).putExtra("startRepeatDate", day).putExtra("endRepeatDate", day);
		i.putStringArrayListExtra("startRepeatDateArray", new ArrayList<>(Arrays.asList(day)));
		i.putStringArrayListExtra("endRepeatDateArray", new ArrayList<>(Arrays.asList(day)));
		return Robolectric.buildActivity(EventEditActivity.class, i).setup().get();
	}

	private static void remind(EventEditActivity e, int choice) {
		// The order matters: the reminder is chosen and confirmed in its dialog first, and only
		// the save press stores the event and schedules its alarm.
		e.findViewById(R.id.button_edit_remind).performClick();
		Dialog remind = ShadowDialog.getLatestDialog();
		remind.findViewById(choice).performClick();
		remind.findViewById(R.id.button_remind_ok).performClick();
		e.findViewById(R.id.button_event_save).performClick();
	}

	/** A new event with a reminder saved through the editor; hour -1 = all day. */
	private void add(String title, int d, int hour, int choice) {
		// Id -1 opens the editor on a new event.
		EventEditActivity e = editor("-1", d);
		((EditText) e.findViewById(R.id.button_edit_title)).setText(title);
		e.findViewById(R.id.button_edit_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// Hour -1 ticks the all-day box. Otherwise the start time is set to hour:30, so every
		// timed event added here starts at half past.
		if (hour < 0) time.findViewById(R.id.allday_check).performClick();
		else {
			time.findViewById(R.id.start_time_detail).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			((TimePicker) picker.findViewById(R.id.select_startdetail_timePicker)).setCurrentHour(hour);
			((TimePicker) picker.findViewById(R.id.select_startdetail_timePicker)).setCurrentMinute(30);
			picker.findViewById(R.id.button_selecttime_ok).performClick();
		}
		time.findViewById(R.id.button_settime_ok).performClick();
		remind(e, choice);
	}

	/** A stored event with reminder choice remind, as the editor leaves it (event and event_remind rows). */
	private void stored(String id, String start, int repeat, String until, int remind) {
		// The event starts and ends on start at 18:00, with the given repeat type and repeat-until
		// day. remind_first holds the reminder choice. The event_remind row starts its
		// repeat_count at 0, and firing raises it, as the repeating test shows.
		EventRows.event(app, id, "Event " + id, start, start, "18:00", repeat, until);
		sql("event", "update event set remind_first=? where _ID=?", remind, id);
		sql("event_remind", "insert into event_remind values(?,0)", id);
	}

	private void sql(String table, String statement, Object... args) {
		// createTable runs before the statement, so the table exists even if no screen has opened
		// it yet.
		DatabaseHelper h = new DatabaseHelper(app, null, null, 1);
		h.setTable(table);
		h.createTable();
		h.getWritableDatabase().execSQL(statement, args);
		h.close();
	}

	/** A system broadcast reaching the manifest's receiver; builds the RemindShowActivity it starts. */
	private RemindShowActivity broadcast(String action) {
		// Sent through the application so the manifest receiver gets it. The idle and the
		// started-activity check then work as in fire().
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : Robolectric.buildActivity(RemindShowActivity.class, i).setup().get();
	}

	private String id(String title) {
		return one(app, "event", "select _ID from event where title=?", title);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void timedAndAllDayRemindersAreScheduledFireAndTick() {
		add("Dentist", 2, 10, R.id.button_remind_notallday_15m);
		add("Holiday", 4, -1, R.id.button_remind_allday_1d);
		String dentist = id("Dentist"), holiday = id("Holiday");
		// Dentist starts at 10:30 with the 15-minute choice, so its alarm is 10:15 the same day.
		// The all-day Holiday on 2040-01-04 with the one-day choice fires at 09:00 on the day
		// before.
		assertEquals(at(2040, 1, 2, 10, 15), alarms("calendar_alerts/" + dentist).get(0).triggerAtTime);
		assertEquals(at(2040, 1, 3, 9, 0), alarms("calendar_alerts/" + holiday).get(0).triggerAtTime);

		RemindShowActivity r = fire(alarms("calendar_alerts/" + dentist).get(0));
		assertTrue(message().contains("Dentist"));
		assertTrue(message().contains(app.getString(R.string.remind3)));
		// The showing also posts exactly one notification.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Confirming finishes the screen, marks 2040-01-02 done in event_finish, cancels the alarm
		// and drops the event_remind row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
		assertEquals("2040-01-02", one(app, "event_finish", "select start_date from event_finish where event_id=?", dentist));
		assertTrue(alarms("calendar_alerts/" + dentist).isEmpty());
		assertNull(one(app, "event_remind", "select _ID from event_remind where _ID=?", dentist));

		// The all-day reminder shows the all-day wording instead.
		fire(alarms("calendar_alerts/" + holiday).get(0));
		assertTrue(message().contains("Holiday"));
		assertTrue(message().contains(app.getString(R.string.alldayremind2)));
	}

	@Test
	public void repeatingReminderSchedulesTheNextAndSkipsDeletedOccurrencesAndFinishedSeries() {
		// Event 300 has repeat type 2 from 2040-01-03 with no end; the alarms below step a week at
		// a time. Event 400 ended in 2020. Both use choice 1, which schedules at the start time,
		// 18:00, once the boot broadcast arrives.
		stored("300", "2040-01-03", 2, "", 1);
		stored("400", "2020-01-01", 2, "2020-02-01", 1);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(at(2040, 1, 3, 18, 0), alarms("alerts/300").get(0).triggerAtTime);

		RemindShowActivity r = fire(alarms("alerts/300").get(0));
		assertTrue(message().contains("Event 300") && message().contains("2040-01-03"));
		// Firing shows 01-03 and sets the next alarm a week on, at 01-10. repeat_count counts the
		// showing.
		assertEquals(at(2040, 1, 10, 18, 0), alarms("alerts/300").get(0).triggerAtTime);
		assertEquals("1", one(app, "event_remind", "select repeat_count from event_remind where _ID='300'"));
		// the next occurrence was deleted: nothing shows, the one after is set
		sql("event_repeat_delete", "insert into event_repeat_delete values(null,'300','2040-01-10','2040-01-10')");
		// A deleted occurrence finishes without a dialog, but the chain moves on to 01-17 instead
		// of stopping.
		assertTrue(fire(alarms("alerts/300").get(0)).isFinishing());
		assertEquals(at(2040, 1, 17, 18, 0), alarms("alerts/300").get(0).triggerAtTime);
		// the series ended in 2020: nothing shows and its reminder is dropped
		assertTrue(fire(alarms("alerts/400").get(0)).isFinishing());
		assertTrue(alarms("alerts/400").isEmpty());
		assertNull(one(app, "event_remind", "select _ID from event_remind where _ID='400'"));
		// Neither silent firing posted a notification, and the first showing's dialog is still up.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(!r.isFinishing());
	}

	@Test
	public void aRepeatShowsItsOwnEndDateWestOfUtc() {
		// In a zone behind UTC, the single-day occurrence's end day must not slip to the day
		// before: start and end both read 2040-01-03.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		stored("300", "2040-01-03", 2, "", 1);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		fire(alarms("alerts/300").get(0));
		assertTrue(message().contains("2040-01-03" + app.getString(R.string.time_dialog_to) + "2040-01-03\n"));
	}

	@Test
	public void theLastRepeatIsShownWhenItsAlarmComesOnTime() {
		// Repeat type 1 from 01-03 until 01-04, so exactly two showings.
		stored("300", "2040-01-03", 1, "2040-01-04", 1);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		fire(alarms("alerts/300").get(0));
		// the alarm of the last day (the repeat-until day) arrives a second after its start time
		SystemClock.setCurrentTimeMillis(at(2040, 1, 4, 18, 0) + 1000);
		RemindShowActivity last = fire(alarms("alerts/300").get(0));
		assertTrue(!last.isFinishing());
		assertTrue(message().contains("2040-01-04"));
		// After the last day, one more fire shows nothing and leaves no alarm.
		assertTrue(fire(alarms("alerts/300").get(0)).isFinishing());
		assertTrue(alarms("alerts/300").isEmpty());
	}

	@Test
	public void changingOrDeletingTheEventCancelsItsAlarm() {
		add("Lunch", 2, 12, R.id.button_remind_notallday_timeup);
		String id = id("Lunch");
		// The at-time choice fires at the start, 12:30.
		assertEquals(at(2040, 1, 2, 12, 30), alarms("alerts/" + id).get(0).triggerAtTime);
		EventEditActivity e = editor(id, 2);
		// Editing through the edit button and saving a new choice replaces the old alarm. There is
		// still one alarm, now an hour earlier at 11:30.
		e.findViewById(R.id.button_event_edit).performClick();
		remind(e, R.id.button_remind_notallday_1h);
		assertEquals(1, alarms("alerts/" + id).size());
		assertEquals(at(2040, 1, 2, 11, 30), alarms("alerts/" + id).get(0).triggerAtTime);

		e = editor(id, 2);
		e.findViewById(R.id.button_event_edit).performClick();
		// Deleting the event, confirmed in its dialog, cancels the alarm and empties event_remind.
		e.findViewById(R.id.button_edit_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms("alerts/" + id).isEmpty());
		assertNull(one(app, "event_remind", "select _ID from event_remind"));
	}

	@Test
	public void bootTimeAndZoneChangesRescheduleAndTheDailyAlarmRedrawsToday() {
		stored("300", "2040-01-03", 0, "", 1);
		// A lunar-day reminder row for date_name 15 on 2040-01-05. The boot broadcast below
		// schedules it at 09:00 that day.
		sql("chineseday_remind", "insert into chineseday_remind values(null,15,'2040-01-05')");
		// The boot broadcast starts RemindShowActivity, which finishes at once. By then it has set
		// the event alarm, the lunar alarm and a repeating EVERY_DAY alarm whose interval is
		// 86,400,000 ms, which is 24 hours.
		assertTrue(broadcast(Intent.ACTION_BOOT_COMPLETED).isFinishing());
		assertEquals(at(2040, 1, 3, 18, 0), alarms("alerts/300").get(0).triggerAtTime);
		assertEquals(at(2040, 1, 5, 9, 0), alarms("chineseday_2040-01-05").get(0).triggerAtTime);
		assertEquals(86400000L, alarms("EVERY_DAY").get(0).interval);
		TimeZone zone = TimeZone.getDefault();
		try {
			// Picks a zone whose raw offset differs from the current one: Tokyo, or Paris if the
			// default zone is already at UTC+9.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 9 * 3600000 ? "Europe/Paris" : "Asia/Tokyo"));
			// A clock change starts no activity and leaves exactly one EVERY_DAY alarm rather than
			// adding a second.
			assertNull(broadcast(Intent.ACTION_TIME_CHANGED));
			assertEquals(1, alarms("EVERY_DAY").size());
			// A zone change reschedules the event once, at 18:00 local time in the new zone,
			// because at() now reads that zone.
			assertTrue(broadcast(Intent.ACTION_TIMEZONE_CHANGED).isFinishing());
			assertEquals(1, alarms("alerts/300").size());
			assertEquals(at(2040, 1, 3, 18, 0), alarms("alerts/300").get(0).triggerAtTime);
		} finally {
			TimeZone.setDefault(zone);
		}

		// the month screen as SplashActivity starts it sets the daily alarm; its what=2 redraws today
		ShadowAlarmManager.reset();
		CalendarMainActivity main = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(app, CalendarMainActivity.class.getName())).setup().get();
		CalendarControlView grid = main.findViewById(R.id.calendar_control_view);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Setting today_day to a day that is not today makes the redraw observable.
		ReflectionHelpers.setField(main, "today_day", day == 1 ? 2 : 1);
		main.showMonth();
		// The daily alarm starts no activity. Its redraw places the grid's today cell the day's
		// offset past the previous month's leading cells; for example, lastMonthIndex 3 and day 17
		// give cell 19.
		assertNull(fire(alarms("EVERY_DAY").get(0)));
		assertEquals(grid.getlastMonthIndex() + day - 1, (int) ReflectionHelpers.getField(grid, "today"));
	}

	@Test
	public void lunarDayRemindersAreStoredScheduledAndShown() {
		RemindActivity r = Robolectric.buildActivity(RemindActivity.class, new Intent().setClassName(app, RemindActivity.class.getName())).setup().get();
		// Items 0, 14 and 29 are chosen. The later min and max date_name of 1 and 15 show that the
		// first two are the 1st and the 15th.
		r.findViewById(R.id.setting_getday_layout).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		for (int d : new int[] {0, 14, 29}) shadowOf(days).clickOnItem(d);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = r.findViewById(R.id.chineseday_list_view);
		assertEquals(3, list.getAdapter().getCount());
		// Deleting the third row leaves two rows, with the 15th second.
		list.getAdapter().getView(2, null, list).findViewById(R.id.remind_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lunar 15th", list.getAdapter().getItem(1));
		assertEquals(2, list.getAdapter().getCount());
		r.findViewById(R.id.setting_getday_time_layout).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picked time is shown zero-padded as 08:30. On OK it is stored as hour 8, and then
		// the screen finishes.
		t.updateTime(8, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("08:30", ((TextView) r.findViewById(R.id.setting_remind_timeText)).getText().toString());
		r.findViewById(R.id.setting_remind_time_ok).performClick();
		assertTrue(r.isFinishing());
		assertEquals(8, app.getSharedPreferences("Preference", 0).getInt("chinese_remind_hr", 0));

		// each chosen lunar day on every matching date of this year and the next five
		assertEquals("1,15", one(app, "chineseday_remind", "select min(date_name)||','||max(date_name) from chineseday_remind"));
		// Two days over at least twelve lunar months in each of six years gives at least 2 × 12 ×
		// 6 = 144 rows.
		assertTrue(Integer.parseInt(one(app, "chineseday_remind", "select count(*) from chineseday_remind")) >= 144);
		// The earliest scheduled alarm carries its day as a yyyy-MM-dd remindDate extra, sliced by
		// position, and it fires at 08:30 local time on that day.
		ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
		String date = shadowOf(next.operation).getSavedIntent().getStringExtra("remindDate");
		assertEquals(at(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)), Integer.parseInt(date.substring(8)), 8, 30), next.triggerAtTime);
		String lunarDay = one(app, "chineseday_remind", "select date_name from chineseday_remind where date=?", date);

		// A lunar reminder shows no dialog: the screen finishes and posts a notification. Its text
		// is the date, a dash and the day's name, and tapping it opens the month screen.
		RemindShowActivity shown = fire(next);
		assertTrue(shown.isFinishing());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(date + "-" + (lunarDay.equals("1") ? "Lunar 1st" : "Lunar 15th"), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(CalendarMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withoutTheCompanionAlarmAppThePickerOffersToInstallIt() {
		// Without the companion package, the reminder button shows the install prompt instead of
		// the picker.
		shadowOf(app.getPackageManager()).removePackage("com.pritara.p714calendar.alarmservice");
		editor("-1", 2).findViewById(R.id.button_edit_remind).performClick();
		assertEquals(app.getString(R.string.remind_install_alert), message());
	}

	@Test
	public void startedBySplashItFinishesWithoutShowingAnything() {
		// the intent SplashActivity sends at every start
		Intent i = new Intent(Intent.ACTION_MAIN);
		// setAction replaces ACTION_MAIN, so the intent carries the boot action while naming
		// RemindShowActivity directly. The screen finishes and opens no dialog.
		i.setAction("android.intent.action.BOOT_COMPLETED");
		i.setComponent(new ComponentName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.RemindShowActivity"));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RemindShowActivity a = Robolectric.buildActivity(RemindShowActivity.class, i).setup().get();
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
