/*
 * An end-to-end test of adding an event from the month screen. A tap on day 5 opens the day list,
 * whose add button opens the event editor, where a title is typed and saved. The editor's result
 * goes back to the day list, which must show the title. After back is pressed, the day list's
 * result goes to the month screen, whose grid must show the title on that day.
 */
package com.pritara.CalendarCore.calendar;

import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventFromMonthScreenTest {
	@Test
	public void addAnEventFromTheDayListItShowsThereAndOnTheMonth() {
		Application app = LaunchApp.device();
		ActivityController<CalendarMainActivity> month = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName())).setup();
		CalendarControlView grid = month.get().findViewById(R.id.calendar_control_view);
		// Offset plus 4 is the cell of day 5.
		int cell = grid.getlastMonthIndex() + 4;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// Down then up at the cell's centre makes a tap, which starts the day list for a
			// result.
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, grid.w * (cell % 7) + grid.w / 2f, grid.h * (cell / 7) + grid.h / 2f, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent tapped = shadowOf(month.get()).getNextStartedActivityForResult().intent;
		DayListShowActivity day = Robolectric.buildActivity(DayListShowActivity.class, tapped).setup().get();

		day.findViewById(R.id.daylist_add_event).performClick();
		Intent add = shadowOf(day).getNextStartedActivityForResult().intent;
		EventEditActivity edit = Robolectric.buildActivity(EventEditActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.button_edit_title)).setText("Dentist");
		edit.findViewById(R.id.button_event_save).performClick();
		shadowOf(day).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Dentist", text(row(day, R.id.event_list_view, 0), R.id.event_title_text));

		// Back is pressed on the day list before its result intent is read, so the month screen
		// receives what the day list set on leaving.
		day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		month.pause().stop();
		shadowOf(month.get()).receiveResult(tapped, Activity.RESULT_OK, shadowOf(day).getResultIntent());
		month.restart().start().resume();
		// The saved event is on the tapped day, so its title fills that cell's first title slot.
		assertEquals("Dentist", grid.Event_title_1.get(cell));
	}
}
