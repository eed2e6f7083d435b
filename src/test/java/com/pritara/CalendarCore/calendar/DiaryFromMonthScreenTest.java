package com.pritara.CalendarCore.calendar;

import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.provider.Settings;
import android.widget.EditText;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.P714Calendar.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiaryFromMonthScreenTest {
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
	}

	@Test
	public void writeADiaryFromTheDayList() {
		ActivityController<CalendarMainActivity> month = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName())).setup();
		CalendarControlView grid = month.get().findViewById(R.id.calendar_control_view);
		int cell = grid.getlastMonthIndex() + 4;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, grid.w * (cell % 7) + grid.w / 2f, grid.h * (cell / 7) + grid.h / 2f, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent tapped = shadowOf(month.get()).getNextStartedActivityForResult().intent;
		DayListShowActivity day = Robolectric.buildActivity(DayListShowActivity.class, tapped).setup().get();
		day.findViewById(R.id.daylist_add_diary).performClick();
		Intent add = shadowOf(day).getNextStartedActivityForResult().intent;
		DiaryEditActivity edit = Robolectric.buildActivity(DiaryEditActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.diary_edit_textView)).setText("Snow today");
		edit.findViewById(R.id.button_diary_save).performClick();
		shadowOf(day).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Snow today", text(row(day, R.id.diary_list_view, 0), R.id.diary_content_text));

		day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		month.pause().stop();
		shadowOf(month.get()).receiveResult(tapped, Activity.RESULT_OK, shadowOf(day).getResultIntent());
		month.restart().start().resume();
		assertTrue(grid.hasDiary.get(cell));
	}
}
