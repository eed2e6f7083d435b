/*
 * Robolectric tests of stickers on the month screen. A sticker is picked through the real
 * StickerBookActivity and placed on the sticker layout. It is then moved and pinched with
 * synthetic one- and two-finger events, given a text, and saved per month to the calendarSticker
 * table and to the recent-sticker preference. It is reloaded when the month is shown again and
 * finally deleted. A second test checks that the recent-sticker bar reads the calendar's
 * preference key, not the diary's. Placed stickers are found by their "tmpSticker" tag.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarStickerTest {
	private Application app;
	private CalendarMainActivity main;

	@Before
	public void device() {
		app = LaunchApp.device();
		Intent intent = new Intent().setClassName(Constant.pkgname, CalendarMainActivity.class.getName());
		main = Robolectric.buildActivity(CalendarMainActivity.class, intent).setup().get();
	}

	private static void settle() {
		// idleFor also runs tasks posted with a delay of up to two seconds, which a plain idle()
		// would leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch.
		e.recycle();
	}

	/** A two-finger event: finger 0 at (0, 0), finger 1 at (x1, y1). */
	private static void pinch(View v, int action, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
		}
		coords[1].x = x1;
		coords[1].y = y1;
		long t = SystemClock.uptimeMillis();
		// pointerCount is 2 and x/y precision is 1. Finger 0 keeps the default coordinates (0, 0),
		// so only finger 1 moves.
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The month screen's sticker button, then the real sticker book: the sticker of cell i. */
	private void pickFromTheBook(int cell) {
		main.findViewById(R.id.calendar_sticker_book).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// The book is built from the intent the month screen started. Its result is handed back by
		// hand with receiveResult, since the test does not deliver it between separately built
		// activities.
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, open).setup().get();
		settle();
		GridView grid = book.findViewById(R.id.sticker_grid);
		// The grid cell is passed as both position and id.
		book.runOnUiThread(() -> grid.performItemClick(grid.getChildAt(cell), cell, cell));
		settle();
		shadowOf(main).receiveResult(open, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		settle();
	}

	private List<StickerImageView> stickers() {
		ViewGroup layout = main.findViewById(R.id.calendar_sticker_layout);
		List<StickerImageView> found = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++)
			if ("tmpSticker".equals(layout.getChildAt(i).getTag())) found.add((StickerImageView) layout.getChildAt(i));
		return found;
	}

	private List<Object> rows() {
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("calendarSticker");
		db.createTable();
		// Columns 1, 2, 3, 8 and 9 are read back below as month, sticker index, text, degrees and
		// zoom, joined by SPLIT_STRING.
		List<Object> rows = db.query(new int[] { 1, 2, 3, 8, 9 }, null, null, null);
		db.close();
		return rows;
	}

	@Test
	public void stickerPlacedMovedTurnedGivenATextSavedPerMonthAndDeleted() {
		// Grid cell 4 gives "appsticker_005", so sticker names count from 1.
		pickFromTheBook(4);
		List<StickerImageView> placed = stickers();
		assertEquals(1, placed.size());
		StickerImageView sticker = placed.get(0);
		assertEquals("appsticker_005", sticker.getStickerIndex());
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_calendar_sticker_delete).getVisibility());

		// drag by (30, 20)
		AbsoluteLayout.LayoutParams before = (AbsoluteLayout.LayoutParams) sticker.getLayoutParams();
		int x = before.x, y = before.y;
		// Down at (10, 10) and a move to (40, 30) shift the sticker by (30, 20) in its
		// AbsoluteLayout position.
		touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sticker, MotionEvent.ACTION_MOVE, 40, 30);
		touch(sticker, MotionEvent.ACTION_UP, 40, 30);
		AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) sticker.getLayoutParams();
		assertEquals(x + 30, moved.x);
		assertEquals(y + 20, moved.y);
		// two fingers spread and turned a quarter: zoom up to its 1.1 limit, 90 degrees
		pinch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 0);
		pinch(sticker, MotionEvent.ACTION_MOVE, 0, 60);
		assertEquals(1.1f, sticker.getZoom(), 0.001f);
		assertEquals(90f, sticker.getDegrees(), 0.5f);
		// no bundled sticker is on the (empty) TextSticker list; one that were gets its text on a double tap
		sticker.setTextSticker(true);
		// Down, up, down in quick succession is the double tap that opens my_edit_text.
		touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sticker, MotionEvent.ACTION_UP, 10, 10);
		touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
		EditText text = main.findViewById(R.id.my_edit_text);
		assertTrue(text.isShown());
		text.setText("Hi");
		main.findViewById(R.id.button_sticker_save).performClick();

		Calendar now = Calendar.getInstance();
		// The sticker is saved under today's year and month, with 1 added to the 0-based
		// Calendar.MONTH.
		String month = Constant.convertToYYYY_MM(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		assertEquals(1, rows().size());
		String[] row = rows().get(0).toString().split(DatabaseHelper.SPLIT_STRING);
		assertEquals(month, row[0]);
		assertEquals("appsticker_005", row[1]);
		assertEquals("Hi", row[2]);
		assertEquals(90f, Float.parseFloat(row[3]), 0.5f);
		assertEquals(1.1f, Float.parseFloat(row[4]), 0.001f);
		SharedPreferences prefs = app.getSharedPreferences("Preference", 0);
		// Placing the sticker records it as the first recent calendar sticker and leaves the
		// diary's key unset.
		assertEquals("appsticker_005", prefs.getString("sticker_calendar_1", ""));
		assertNull(prefs.getString("sticker_diary_1", null));

		// another month has none; back on this one it returns as saved
		main.findViewById(R.id.calendar_next_month).performClick();
		assertEquals(0, stickers().size());
		main.findViewById(R.id.calendar_pre_month).performClick();
		sticker = stickers().get(0);
		assertEquals("Hi", sticker.getText());
		assertEquals(90f, sticker.getDegrees(), 0.5f);

		// deleted: select it in sticker mode, press the delete icon
		main.findViewById(R.id.calendar_sticker_book).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// RESULT_BACK with no intent returns from the book without a pick, so the next tap selects
		// the existing sticker for deletion.
		shadowOf(main).receiveResult(open, StickerBookActivity.RESULT_BACK, null);
		sticker = stickers().get(0);
		touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sticker, MotionEvent.ACTION_UP, 10, 10);
		main.findViewById(R.id.button_calendar_sticker_delete).performClick();
		assertEquals(0, stickers().size());
		// Deleting removes both the view and its database row.
		assertEquals(0, rows().size());
	}

	@Test
	public void recentBarUsesTheCalendarKeysNotTheDiarys() {
		// The two recent keys hold different stickers, so the one placed shows which key the bar
		// read.
		app.getSharedPreferences("Preference", 0).edit().putString("sticker_calendar_1", "appsticker_003")
				.putString("sticker_diary_1", "appsticker_010").commit();
		main.findViewById(R.id.calendar_sticker_book).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(open, StickerBookActivity.RESULT_BACK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.stickerbar_layout).getVisibility());
		main.findViewById(R.id.button_sticker_use_1).performClick();
		assertEquals("appsticker_003", stickers().get(0).getStickerIndex());
	}
}
