/*
 * An end-to-end test of writing a diary from the month screen. A tap on day 5 opens the day list,
 * whose add button opens the diary editor. There a category, a free background and a text colour
 * are chosen and the diary is saved. Each activity is built by hand from the intent the previous
 * one started, and results are passed back with receiveResult. The test then checks the stored
 * columns, the rows in the day and range lists, and the diary mark on the month grid.
 */
package com.pritara.CalendarCore.calendar;

import static com.pritara.CalendarCore.event.EventRows.one;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiaryFromMonthScreenTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switcher opened as the editor opens it, with gallery item pos selected. */
	static DiaryBackgroundImageSwitcher switcher(Intent call, int pos) {
		DiaryBackgroundImageSwitcher s = Robolectric.buildActivity(DiaryBackgroundImageSwitcher.class, call).setup().get();
		((Gallery) s.findViewById(R.id.gallery)).setSelection(pos);
		idle();
		return s;
	}

	@Test
	public void writeADiaryFromTheDayList() {
		ActivityController<CalendarMainActivity> month = Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName())).setup();
		CalendarControlView grid = month.get().findViewById(R.id.calendar_control_view);
		// Offset plus 4 is the cell of day 5.
		int cell = grid.getlastMonthIndex() + 4;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// Down then up at the centre of that cell makes a tap.
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, grid.w * (cell % 7) + grid.w / 2f, grid.h * (cell / 7) + grid.h / 2f, 0));
			idle();
		}
		Intent tapped = shadowOf(month.get()).getNextStartedActivityForResult().intent;
		DayListShowActivity day = Robolectric.buildActivity(DayListShowActivity.class, tapped).setup().get();
		day.findViewById(R.id.daylist_add_diary).performClick();
		Intent add = shadowOf(day).getNextStartedActivityForResult().intent;
		DiaryEditActivity edit = Robolectric.buildActivity(DiaryEditActivity.class, add).setup().get();

		// category: the icon takes the category's palette colour (D-1)
		edit.findViewById(R.id.diary_category_textView).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String category = d.getListView().getAdapter().getItem(0).toString();
		shadowOf(d).clickOnItem(0);
		// The category's color column holds an index into CategoryColors.arrays, which the icon's
		// filter colour must match.
		int index = Integer.parseInt(one(app, "diary_category", "select color from diary_category where title=?", category));
		assertEquals(CategoryColors.arrays[index],
				((PorterDuffColorFilter) ((ImageView) edit.findViewById(R.id.edit_category_icon)).getColorFilter()).getColor());
		// a locked background offers the purchase; a free one is taken
		edit.findViewById(R.id.button_diary_changebg).performClick();
		Intent bg = shadowOf(edit).getNextStartedActivityForResult().intent;
		// Gallery item 4 is a locked background and shows the buy button; item 2 is free.
		DiaryBackgroundImageSwitcher locked = switcher(bg, 4);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.diary_bg_buy).getVisibility());
		locked.findViewById(R.id.diary_bg_buy).performClick();
		Intent buy = shadowOf(locked).getNextStartedActivity();
		assertEquals(BuySettings.DIARYBG_ITEM, buy.getStringExtra("buyItem"));
		// A second switcher is built on the same intent to pick the free item.
		DiaryBackgroundImageSwitcher free = switcher(bg, 2);
		free.findViewById(R.id.select_ok).performClick();
		shadowOf(edit).receiveResult(bg, Activity.RESULT_OK, shadowOf(free).getResultIntent());
		// text colour from the picker (after the background, which sets its own)
		edit.findViewById(R.id.button_diary_font).performClick();
		idle();
		GridView colors = ShadowDialog.getLatestDialog().findViewById(R.id.color_grid);
		colors.performItemClick(colors.getChildAt(2), 2, 2);
		// The expected colour is entry 2 of diy_colors, the same position clicked in the grid.
		int colour = app.getResources().getIntArray(R.array.diy_colors)[2];

		((EditText) edit.findViewById(R.id.diary_edit_textView)).setText("Snow today");
		edit.findViewById(R.id.button_diary_save).performClick();
		// SQL joins background, text_color and category with '|' so that one string checks all
		// three saved choices.
		assertEquals("18|" + colour + "|" + category, one(app, "diary", "select background||'|'||text_color||'|'||category from diary"));
		shadowOf(day).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Snow today", text(row(day, R.id.diary_list_view, 0), R.id.diary_content_text));

		// the range (month) list
		day.findViewById(R.id.daylist_goto_month).performClick();
		MoreDaysListShowActivity range = Robolectric.buildActivity(MoreDaysListShowActivity.class,
				shadowOf(day).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Snow today", text(row(range, R.id.more_list_view, 0), R.id.more_content_text));

		// the month's mark
		month.pause().stop();
		// The day list's result reaches the month screen between stop and restart, and the grid is
		// then redrawn on resume.
		shadowOf(month.get()).receiveResult(tapped, Activity.RESULT_OK, shadowOf(day).getResultIntent());
		month.restart().start().resume();
		assertTrue(grid.hasDiary.get(cell));
	}
}
