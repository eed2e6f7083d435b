/*
 * Drives the screen for drawing own stickers, reached from the sticker book's draw button, under
 * Robolectric. Helpers send raw touches: stroke draws a horizontal line as DOWN, MOVE at the
 * midpoint and UP, and pixel renders the drawing view to a bitmap, so each tool is checked by the
 * colours it leaves. pick settles the main looper before and after a grid click so the dialog is
 * shown before its grid is read, and its effect is done before pixels are checked. Further tests
 * cover a save that cannot write and the purchase screen offered in place of the drawing screen.
 */
package com.pritara.CalendarCore.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyStickerActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
		new File(Environment.getExternalStorageDirectory(), "pritara").mkdirs();
	}

	@After
	public void unpaid() {
		// Reloads BuySettings from the app's database after each test.
		BuySettings.loadDB(app);
	}

	static void settle() {
		// Runs main-looper tasks due within two seconds of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void stroke(View v, float x0, float x1, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y);
		// The MOVE gives the path a point between the ends; for x 20 to 200 it lands at x 110.
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
		touch(v, MotionEvent.ACTION_UP, x1, y);
	}

	static int pixel(DiyDrawView view, int x, int y) {
		// The whole view is rendered, so x and y are view coordinates; a result of 0 is a
		// transparent pixel.
		Bitmap b = view.getBitmapFromView(0, 0, view.getWidth(), view.getHeight());
		return b.getPixel(x, y);
	}

	/** Clicks cell i of a grid in the picker dialog shown last. */
	static void pick(int gridId, int i) {
		settle();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
		grid.performItemClick(grid.getChildAt(i), i, i);
		settle();
	}

	/**
	 * One drawing session through each tool, checked at x 100 on the stroked lines, then saved and
	 * shown first in the book.
	 */
	@Test
	public void drawWithTheToolsThenSaveIntoTheBook() {
		Intent open = new Intent();
		open.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.sticker.StickerBookActivity");
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, open).setup().get();
		settle();
		book.findViewById(R.id.sticker_draw_button).performClick();
		Intent draw = shadowOf(book).getNextStartedActivityForResult().intent;
		DiyStickerActivity diy = Robolectric.buildActivity(DiyStickerActivity.class, draw).setup().get();
		settle();
		DiyDrawView surface = diy.findViewById(R.id.drawingSurface);

		// pen in the colour picked, 5 px wide
		diy.findViewById(R.id.diy_color_button).performClick();
		// With cell 6's colour, y 40 is drawn but y 45, 5 px off the line, stays empty, so the
		// default pen is narrow.
		pick(R.id.color_grid, 6);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		stroke(surface, 20, 200, 40);
		assertEquals(0xFF1E88E5, pixel(surface, 100, 40));
		assertEquals(0, pixel(surface, 100, 45));
		// a wider pen from the size slider
		View size = diy.findViewById(R.id.diy_size_button);
		// Dragging the size control from x 0 to 100 widens the pen: the stroke on y 80 now colours
		// y 84.
		touch(size, MotionEvent.ACTION_DOWN, 0, 5);
		touch(size, MotionEvent.ACTION_UP, 100, 5);
		stroke(surface, 20, 200, 80);
		assertEquals(0xFF1E88E5, pixel(surface, 100, 84));
		// the eraser clears what it crosses
		diy.findViewById(R.id.diy_eraser_button).performClick();
		// Erasing along y 40 returns the first stroke's pixel to 0.
		stroke(surface, 20, 200, 40);
		assertEquals(0, pixel(surface, 100, 40));
		// a shape stamp, tinted red, in the middle; undo takes it off again
		int cx = surface.getWidth() / 2, cy = surface.getHeight() / 2;
		diy.findViewById(R.id.diy_shape_button).performClick();
		// The shape button opens the colour grid, then the shape grid; cell 2 gives the colour
		// checked at the centre.
		pick(R.id.color_grid, 2);
		pick(R.id.shape_grid, 0);
		assertEquals(0xFFE53935, pixel(surface, cx, cy));
		// Undo takes off the stamp, the last thing drawn, so the centre is transparent again.
		diy.findViewById(R.id.diy_undo_button).performClick();
		assertEquals(0, pixel(surface, cx, cy));
		// new: a blank drawing
		diy.findViewById(R.id.diy_new_button).performClick();
		// The y 80 stroke, which the eraser never crossed, is gone after new.
		assertEquals(0, pixel(surface, 100, 84));

		diy.findViewById(R.id.diy_pen_button).performClick();
		stroke(surface, 20, 200, 60);
		// Saving writes one file into pritara and one entry that getDBSticker returns, then
		// finishes the screen.
		diy.findViewById(R.id.diy_save_button).performClick();
		assertTrue(diy.isFinishing());
		String[] saved = new File(Environment.getExternalStorageDirectory(), "pritara").list();
		assertEquals(1, saved.length);
		assertEquals(1, StickerBookActivity.getDBSticker(app).size());
		// The book gets RESULT_SAVE as the drawing screen's result and reloads its grid, the new
		// sticker first, as a file Uri.
		shadowOf(book).receiveResult(draw, DiyStickerActivity.RESULT_SAVE, null);
		settle();
		GridView grid = book.findViewById(R.id.sticker_grid);
		// An empty grid compares against an empty string, so the assert fails with a readable
		// mismatch instead of an exception.
		assertEquals("file:///sdcard/pritara/" + saved[0], grid.getAdapter().getCount() > 0
				? ((com.pritara.CalendarCore.sticker.ImageAdapter) grid.getAdapter()).mThumbIds.get(0).toString() : "");
	}

	@Test
	public void aStickerThatCannotBeWrittenIsNotToldAsSaved() {
		// The folder setup made is still empty, so delete removes it and the save has nowhere to
		// write.
		new File(Environment.getExternalStorageDirectory(), "pritara").delete();
		Intent open = new Intent().setClassName("com.pritara.P714Calendar", DiyStickerActivity.class.getName());
		DiyStickerActivity diy = Robolectric.buildActivity(DiyStickerActivity.class, open).setup().get();
		settle();
		stroke(diy.findViewById(R.id.drawingSurface), 20, 200, 60);
		diy.findViewById(R.id.diy_save_button).performClick();
		// The error text must be the latest toast shown.
		assertEquals(app.getString(R.string.diy_save_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With eight usersticker_ images already stored and nothing bought, the draw button starts
	 * BuyActivity for DIYSTICKER_ITEM instead of the drawing screen.
	 */
	@Test
	public void whileUnpaidTheNinthOwnStickerOffersThePurchaseInstead() {
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("store_image");
		db.createTable();
		// One-byte images are enough here; their contents are never read.
		for (int i = 0; i < 8; i++) db.saveImage("usersticker_" + i, new byte[] { 1 });
		db.close();
		Intent open = new Intent();
		open.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.sticker.StickerBookActivity");
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, open).setup().get();
		settle();
		book.findViewById(R.id.sticker_draw_button).performClick();
		Intent next = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", next.getComponent().getClassName());
		assertEquals(BuySettings.DIYSTICKER_ITEM, next.getStringExtra("buyItem"));
	}
}
