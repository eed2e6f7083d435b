/*
 * Robolectric tests of the sticker book: moving between pages by swiping, picking a sticker by
 * tapping a grid cell, locked pages offering their purchase, user stickers loaded from the
 * database, the adapter's list and the text colour drawn by StickerImageView. Touches go to the
 * grid as real MotionEvents, so the activity's own gesture handling decides what a touch means.
 * After each gesture the main looper is run two seconds ahead, so that posted work has finished.
 * After each test BuySettings.loadDB(app) is called, since two tests write
 * BuySettings.openStickerBooks directly.
 */
package com.pritara.CalendarCore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerBookActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
		// Creates the pritara folder on shared storage, where user stickers are kept as files.
		new java.io.File(Environment.getExternalStorageDirectory(), "pritara").mkdirs();
	}

	@After
	public void unpaid() {
		BuySettings.loadDB(app);
	}

	static StickerBookActivity open() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.sticker.StickerBookActivity");
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, intent).setup().get();
		settle();
		return book;
	}

	static void settle() {
		// idleFor runs every main-looper task scheduled within the next two seconds of fake time,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down and up events share the same timestamp, and metaState is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void swipeLeft(StickerBookActivity book) {
		GridView grid = book.findViewById(R.id.sticker_grid);
		// A 150-pixel move to the left at the same height counts as one swipe to the next page.
		touch(grid, MotionEvent.ACTION_DOWN, 250, 100);
		touch(grid, MotionEvent.ACTION_UP, 100, 100);
		settle();
	}

	/** Taps cell i of the shown page the way a finger does, and returns what the book answered. */
	static Intent tap(StickerBookActivity book, int i) {
		GridView grid = book.findViewById(R.id.sticker_grid);
		View cell = grid.getChildAt(i);
		// Five pixels inside the cell's top-left corner, so the touch falls on that cell and not
		// on the spacing between cells.
		float x = cell.getLeft() + 5, y = cell.getTop() + 5;
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		settle();
		ShadowActivity shadow = shadowOf(book);
		// Gives null unless the book set RESULT_OK, so a tap that picked nothing returns null.
		return shadow.getResultCode() == Activity.RESULT_OK ? shadow.getResultIntent() : null;
	}

	@Test
	public void tapOnABundledStickerReturnsIt() {
		StickerBookActivity book = open();
		Intent result = tap(book, 4);
		// Cell 4 is the fifth cell on the first page, so it returns the fifth bundled sticker.
		assertEquals("appsticker_005", result.getStringExtra("stickerIndex"));
		// The Uri uses the drawable id of appsticker_001 plus 4, which expects the bundled
		// stickers to have consecutive ids.
		assertEquals("android.resource://com.pritara.P714Calendar/" + (R.drawable.appsticker_001 + 4),
				result.getData().toString());
		View cell = ((GridView) book.findViewById(R.id.sticker_grid)).getChildAt(4);
		assertEquals(cell.getLeft() + 5, result.getIntExtra("x", -1));
		// The returned point is where the finger touched, with y moved down by the
		// sticker_touchbase dimension.
		assertEquals(cell.getTop() + 5 + (int) app.getResources().getDimension(R.dimen.sticker_touchbase),
				result.getIntExtra("y", -1));
		assertTrue(book.isFinishing());
	}

	@Test
	public void lockedPageOffersThePurchaseWhileUnpaid() {
		StickerBookActivity book = open();
		swipeLeft(book);
		// Two swipes from the first page land on the third book.
		swipeLeft(book);
		assertEquals(View.VISIBLE, book.findViewById(R.id.sticker_page_lock).getVisibility());
		assertEquals("Sticker book 3 is locked",
				((TextView) book.findViewById(R.id.sticker_page_num)).getText().toString());
		// Tapping a cell on a locked page sets no result.
		assertNull(tap(book, 0));
		book.findViewById(R.id.sticker_page_lock).performClick();
		Intent buy = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
		assertEquals("item_stickerbook_3", buy.getStringExtra("buyItem"));
		assertEquals(1, buy.getIntExtra("show", 0));
	}

	@Test
	public void ownStickersStayPickableWhileTheFirstBookIsLocked() {
		// Locks the first book before the book screen opens; a user sticker is then stored in the
		// store_image table.
		BuySettings.openStickerBooks[0] = false;
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("store_image");
		db.createTable();
		db.saveImage("usersticker_1", new byte[] { 1 });
		db.close();
		StickerBookActivity book = open();
		// With a user sticker present, the first page shows no lock, even though its book is not
		// bought.
		assertEquals(View.GONE, book.findViewById(R.id.sticker_page_lock).getVisibility());
		// Cell 0 now holds the user sticker rather than a bundled one.
		assertEquals("usersticker_1", tap(book, 0).getStringExtra("stickerIndex"));
	}

	@Test
	public void theListHandedBackToTheAdapterKeepsItsItems() {
		ImageAdapter adapter = new ImageAdapter(app, new ArrayList<Uri>());
		adapter.mThumbIds.add(Uri.parse("file:///sdcard/pritara/usersticker_1.png"));
		// Hands the adapter its own list back; the count staying 1 shows the setter keeps the
		// items of the list it is given even when it is that same list.
		adapter.setThumbIds(adapter.mThumbIds);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void textKeepsItsColourBesideAndAfterTheFrame() {
		StickerImageView sticker = new StickerImageView(app);
		sticker.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		sticker.setText("Hi");
		sticker.setTextColor(Color.BLUE);
		sticker.setRect(true);
		List<Integer> colours = new ArrayList<>();
		// Overriding drawText records the paint colour of every text draw, both with the frame
		// shown and without it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				colours.add(paint.getColor());
			}
		};
		sticker.onDraw(canvas);
		sticker.setRect(false);
		sticker.onDraw(canvas);
		assertEquals(Arrays.asList(Color.BLUE, Color.BLUE), colours);
	}

	@Test
	public void lastCellOfPageSevenInsertsTheStickerShown() {
		// Unlocks the seventh book, so that its cells can be picked.
		BuySettings.openStickerBooks[6] = true;
		StickerBookActivity book = open();
		// Six swipes move from the first page to the seventh.
		for (int i = 0; i < 6; i++) swipeLeft(book);
		GridView grid = book.findViewById(R.id.sticker_grid);
		// Position 19 is the last cell of this page; its Uri is read before tapping, so the result
		// can be compared with what was shown.
		Uri shown = ((ImageAdapter) grid.getAdapter()).mThumbIds.get(19);
		Intent result = tap(book, 19);
		assertEquals(shown, result.getData());
		// The Uri's last path segment is stickerStartIndex + 112, which matches the name
		// appsticker_113 below.
		assertEquals(ImageCategory.stickerStartIndex + 112, Integer.parseInt(shown.getLastPathSegment()));
		assertEquals("appsticker_113", result.getStringExtra("stickerIndex"));
	}
}
