/*
 * Drives the diary editor under Robolectric the way the app reaches it: from the day list for
 * 2026-12-05 (a new page or a listed row), and from the range list that the day list's month
 * button opens. Helpers play the outside apps: photo answers the gallery or camera request and
 * runs the crop activity, Media answers calls to the media provider, and the sticker book is run
 * for real. The field opened holds the intent the list last started for a result, so a test can
 * hand the editor's result back to that list and check the refreshed rows. Saved pictures are read
 * back from the pritara folder on external storage, which setup creates.
 */
package com.pritara.CalendarCore.diary;

import static com.pritara.CalendarCore.event.EventRows.one;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.row;
import static com.pritara.CalendarCore.listResult.DayListShowActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.facebook.android.SharingActivity;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import eu.janmuller.android.simplecropimage.CropImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics make bitmaps real, so the pixel checks in tone read what was actually drawn and
 * encoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryEditActivityTest {
	private Application app;
	private File ext;
	private DayListShowActivity day;
	/**
	 * Intent of the editor last opened by open or fromRange; receiveResult needs this same intent
	 * to route the editor's result to the list that started it.
	 */
	private Intent opened;

	@Before
	public void device() {
		app = LaunchApp.device();
		ext = Environment.getExternalStorageDirectory();
		// tone and the share asserts read pictures from this folder, so it must exist before any
		// editor opens.
		new File(ext, "pritara").mkdirs();
		// Registered under MediaStore.AUTHORITY so calls the app makes to the media provider reach
		// Media.call below.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// the month screen seeds the categories
		Robolectric.buildActivity(CalendarMainActivity.class).setup();
		Intent i = new Intent().setClassName(app, DayListShowActivity.class.getName());
		// Year, month, day with the calendar month number, so this is 2026-12-05; the editor's
		// result uses the same form, e.g. [2026, 12, 9].
		i.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2026, 12, 5)));
		day = Robolectric.buildActivity(DayListShowActivity.class, i).setup().get();
	}

	/** The system's media provider, which the camera intent's file Uri passes through: its scan answers the file. */
	public static class Media extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The other overrides only satisfy the abstract class: queries answer null and insert,
		 * delete and update change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void settle() {
		// Runs main-looper tasks due within one second of virtual time, so posted and delayed UI
		// work finishes before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The editor as the day list opens it: a new page, or the list's diary at row i. */
	DiaryEditActivity open(int i) {
		// A negative index means a new page through the add button; otherwise list row i is
		// clicked, with i as both position and id.
		if (i < 0) day.findViewById(R.id.daylist_add_diary).performClick();
		else ((ListView) day.findViewById(R.id.diary_list_view)).performItemClick(row(day, R.id.diary_list_view, i), i, i);
		// The list starts the editor for a result; that intent is kept and used unchanged to build
		// the editor, so its extras are exactly what the list sent.
		opened = shadowOf(day).getNextStartedActivityForResult().intent;
		DiaryEditActivity edit = Robolectric.buildActivity(DiaryEditActivity.class, opened).setup().get();
		settle();
		return edit;
	}

	static File image(File f, int color) {
		// One opaque colour over all 80x60 pixels, so the centre pixel tone samples has that
		// colour before JPEG re-encoding.
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// Wrapped so the helper needs no throws clause in the tests.
			throw new UncheckedIOException(e);
		}
		return f;
	}

	/** Picks item which (0 gallery, 1 camera) of the photo dialog, answers as that app would, runs the crop activity. */
	void photo(DiaryEditActivity edit, int which, int color) {
		// The photo dialog must already be showing, opened by a card touch or by the camera
		// button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
		if (which == 0) {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// The gallery answer carries the picked picture as the result's data Uri.
			Uri picked = Uri.fromFile(image(new File(ext, "picked.png"), color));
			shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera answer has no data: the picture is written to the EXTRA_OUTPUT path the
			// editor chose, before the result arrives.
			image(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
			shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, null);
		}
		// Either answer must make the editor start the crop activity next; it runs from that
		// intent, and its own result code and intent are fed back.
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		CropImage c = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(edit).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Robolectric's SystemClock.sleep advances the virtual clock by 5 ms instead of blocking;
		// settle then runs what the crop result posted.
		SystemClock.sleep(5);
		settle();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are equal; one DOWN opens a card's photo dialog, and DOWN, UP, DOWN
		// forms the double tap used for text stickers.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/**
	 * Only children of diary_ab_layout tagged tmpSticker are collected, in child order, so index 0
	 * is the first sticker added.
	 */
	static List<StickerImageView> stickers(Activity a) {
		ViewGroup page = a.findViewById(R.id.diary_ab_layout);
		List<StickerImageView> found = new ArrayList<>();
		for (int i = 0; i < page.getChildCount(); i++)
			if ("tmpSticker".equals(page.getChildAt(i).getTag())) found.add((StickerImageView) page.getChildAt(i));
		return found;
	}

	/** Colour of the middle of a stored image, to 2 bits a channel (JPEG). */
	int tone(String key) {
		Bitmap b = BitmapFactory.decodeFile(new File(ext, "pritara/" + key + ".jpg").getPath());
		// The mask keeps alpha and the top two bits of each channel, so small JPEG errors vanish:
		// 0xFFFD0203 & 0xFFC0C0C0 = 0xFFC00000, the same as Color.RED masked.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFC0C0C0;
	}

	/**
	 * Builds a page with a photo card and three stickers, saves it, deletes every file in pritara
	 * and reopens it, so the reloaded page can only come from stored data.
	 */
	@Test
	public void photosIntoACardAndAsStickersBookAndTextStickersSavedAndLoadedAgain() {
		DiaryEditActivity edit = open(-1);
		// Touching this card opens the photo dialog that photo answers.
		StickerImageView card = edit.findViewById(R.id.diary_card_view1);
		// the card from the gallery, then again from the camera
		touch(card, MotionEvent.ACTION_DOWN);
		photo(edit, 0, Color.RED);
		assertEquals(Color.RED & 0xFFC0C0C0, tone(card.getStickerIndex()));
		touch(card, MotionEvent.ACTION_DOWN);
		photo(edit, 1, Color.BLUE);
		// Read after the second photo, because the reopened page must show this key.
		String cardKey = card.getStickerIndex();
		assertEquals(Color.BLUE & 0xFFC0C0C0, tone(cardKey));
		// photo stickers from the camera and from the gallery
		edit.findViewById(R.id.button_diary_camera).performClick();
		photo(edit, 1, Color.GREEN);
		edit.findViewById(R.id.button_sticker_save).performClick();
		edit.findViewById(R.id.button_diary_camera).performClick();
		photo(edit, 0, Color.YELLOW);
		edit.findViewById(R.id.button_sticker_save).performClick();
		// a sticker from the sticker book, given a text
		edit.findViewById(R.id.button_diary_sticker).performClick();
		// The more button starts the sticker book for a result; it is built for real and its
		// chosen cell is fed back.
		edit.findViewById(R.id.button_sticker_more).performClick();
		Intent book = shadowOf(edit).getNextStartedActivityForResult().intent;
		StickerBookActivity b = Robolectric.buildActivity(StickerBookActivity.class, book).setup().get();
		settle();
		GridView grid = b.findViewById(R.id.sticker_grid);
		// Cell 4 counts from 0, so it is the fifth bundled sticker, which the assert below expects
		// as appsticker_005.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		shadowOf(edit).receiveResult(book, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		settle();
		// Index 2 because the two photo stickers were placed first.
		StickerImageView bookSticker = stickers(edit).get(2);
		assertEquals("appsticker_005", bookSticker.getStickerIndex());
		// no bundled sticker is on the (empty) TextSticker list; one that were gets its text on a double tap
		bookSticker.setTextSticker(true);
		// The third event completes the double tap; the text set next in my_edit_text is what the
		// reloaded sticker must show.
		touch(bookSticker, MotionEvent.ACTION_DOWN);
		touch(bookSticker, MotionEvent.ACTION_UP);
		touch(bookSticker, MotionEvent.ACTION_DOWN);
		((EditText) edit.findViewById(R.id.my_edit_text)).setText("Hi");
		edit.findViewById(R.id.button_sticker_save).performClick();
		// Saving sets the editor's result intent, which is handed to the day list through opened,
		// as the list's own result would be.
		edit.findViewById(R.id.button_diary_save).performClick();
		shadowOf(day).receiveResult(opened, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

		// opened again from the day list, the files gone: the card comes back from the database
		for (File f : new File(ext, "pritara").listFiles()) f.delete();
		// Row 0 is the page just saved, the only diary this test writes.
		DiaryEditActivity again = open(0);
		assertEquals(cardKey, ((StickerImageView) again.findViewById(R.id.diary_card_view1)).getStickerIndex());
		// The card's JPEG exists again although the folder was emptied, so reopening the page
		// wrote it back.
		assertEquals(Color.BLUE & 0xFFC0C0C0, tone(cardKey));
		List<StickerImageView> loaded = stickers(again);
		assertEquals(3, loaded.size());
		// Both photo stickers come back under diarysticker_ keys, unlike the bundled appsticker_
		// one.
		assertTrue(loaded.get(0).getStickerIndex().startsWith("diarysticker_"));
		assertTrue(loaded.get(1).getStickerIndex().startsWith("diarysticker_"));
		assertEquals("Hi", loaded.get(2).getText());
	}

	/**
	 * Writes one diary row straight into the table, with no editor involved; sum is the date's
	 * digits, e.g. 2026-12-03 gives 20261203, the start_date_sum read back later.
	 */
	void diary(String id, String date, String text) {
		DatabaseHelper h = new DatabaseHelper(app, null, null, 1);
		h.setTable("diary");
		h.createTable();
		String sum = date.replace("-", "");
		h.insert(new ArrayList<>(Arrays.asList(id, date, "General", text, "1", "-16777216", "", date, sum, sum, "0", "", sum)));
		h.close();
	}

	/**
	 * A horizontal fling on diary_browser_view, DOWN at x 150 and UP at 150+dx with the same
	 * timestamp; dx -100 moves to the next diary by date and +100 moves back.
	 */
	static void swipe(Activity a, int dx) {
		View v = a.findViewById(R.id.diary_browser_view);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
	}

	/**
	 * Like open but from row i of the range list; it does not settle, so callers settle where
	 * needed.
	 */
	DiaryEditActivity fromRange(MoreDaysListShowActivity range, int i) {
		((ListView) range.findViewById(R.id.more_list_view)).performItemClick(row(range, R.id.more_list_view, i), i, i);
		opened = shadowOf(range).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DiaryEditActivity.class, opened).setup().get();
	}

	/**
	 * Two diaries a week apart are rows 0 and 1 of the range list opened from the day list's month
	 * button.
	 */
	@Test
	public void viewSwipeEditSaveAndDeleteFromTheRangeList() {
		diary("100", "2026-12-03", "Alpha");
		diary("200", "2026-12-09", "Beta");
		day.findViewById(R.id.daylist_goto_month).performClick();
		MoreDaysListShowActivity range = Robolectric.buildActivity(MoreDaysListShowActivity.class,
				shadowOf(day).getNextStartedActivityForResult().intent).setup().get();
		DiaryEditActivity view = fromRange(range, 0);
		EditText text = view.findViewById(R.id.diary_edit_textView);
		TextView date = view.findViewById(R.id.diary_date_textView);
		assertEquals("Alpha", text.getText().toString());
		// A page opened from a list row is in view mode: save stays hidden until button_diary_edit
		// is clicked.
		assertEquals(View.GONE, view.findViewById(R.id.button_diary_save).getVisibility());
		swipe(view, -100);
		assertEquals("Beta", text.getText().toString());
		assertEquals("2026-12-09", date.getText().toString());
		swipe(view, 100);
		assertEquals("Alpha", text.getText().toString());
		// The third swipe leaves Beta showing, so the edit below applies to the swiped-to diary,
		// not the one first opened.
		swipe(view, -100);
		// edit the swiped-to diary and save: it keeps its own day (D-4)
		view.findViewById(R.id.button_diary_edit).performClick();
		text.setText("Beta 2");
		view.findViewById(R.id.button_diary_save).performClick();
		// The result carries Beta's date 2026-12-09, not the 2026-12-03 of Alpha, whose row opened
		// the editor.
		assertEquals(Arrays.asList(2026, 12, 9), shadowOf(view).getResultIntent().getIntegerArrayListExtra("selectDate"));
		shadowOf(range).receiveResult(opened, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		assertEquals("Beta 2", text(row(range, R.id.more_list_view, 1), R.id.more_content_text));
		// start_date_sum is still the date's digits after the edit: the row's date did not move.
		assertEquals("20261209", one(app, "diary", "select start_date_sum from diary where _ID='200'"));
		// delete it from the editor
		DiaryEditActivity again = fromRange(range, 1);
		again.findViewById(R.id.button_diary_delete).performClick();
		// Delete asks first; the positive button confirms, after which the editor finishes and row
		// 200 is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(again.isFinishing());
		assertNull(one(app, "diary", "select _ID from diary where _ID='200'"));
	}

	/** Share button, then item which of the share dialog. */
	static void share(DiaryEditActivity page, int items, int which) {
		// Callers pass the expected number of entries, so a change in the offered options shows up
		// at the count.
		page.findViewById(R.id.button_diary_share).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(items, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(which);
		// in view mode the edit controls stay hidden (S-6)
		assertEquals(View.GONE, page.findViewById(R.id.button_diary_save).getVisibility());
	}

	/**
	 * Entries 0, 1 and 2 save the page as a picture, mail it and send it to other apps; with the
	 * com.facebook.katana package installed a fourth entry comes first.
	 */
	@Test
	public void saveAsImageMailAndShareThePageFacebookAwardsNothing() {
		diary("100", "2026-12-03", "Alpha");
		day.findViewById(R.id.daylist_goto_month).performClick();
		MoreDaysListShowActivity range = Robolectric.buildActivity(MoreDaysListShowActivity.class,
				shadowOf(day).getNextStartedActivityForResult().intent).setup().get();
		DiaryEditActivity page = fromRange(range, 0);
		settle();
		share(page, 3, 0);
		String[] saved = new File(ext, "pritara").list();
		// Exactly one file after saving: setup only creates the folder, so it starts empty.
		assertEquals(1, saved.length);
		assertTrue(saved[0].startsWith("P714Calendar_"));
		share(page, 3, 1);
		// The send intent arrives wrapped under EXTRA_INTENT of an activity started without
		// awaiting a result.
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// mailing saves the page again and attaches that picture
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(attached.toString().startsWith("file:///sdcard/pritara/P714Calendar_"));
		assertTrue(new File(ext, "pritara/" + attached.getLastPathSegment()).length() > 0);
		share(page, 3, 2);
		Intent more = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The third entry writes share.jpg under a fixed name instead of a new P714Calendar_ file.
		assertEquals(Uri.parse("file:///sdcard/pritara/share.jpg"), more.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(ext, "pritara/share.jpg").length() > 0);

		// with the Facebook app installed its entry comes first; the stand-in answers not shared
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		// With this package installed the dialog lists four entries, this one at index 0.
		shadowOf(app.getPackageManager()).installPackage(fb);
		share(page, 4, 0);
		Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
		SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, asked).setup().get();
		shadowOf(page).receiveResult(asked, shadowOf(sharing).getResultCode(), shadowOf(sharing).getResultIntent());
		// Once SharingActivity's result is fed back, the diary award count is still 0.
		assertEquals(0, BuySettings.getDiaryAddAward(app));
	}

	/**
	 * After RESULT_CANCELED from the camera, no further activity is started for a result, so no
	 * crop is run.
	 */
	@Test
	public void aCancelledCameraStartsNoCrop() {
		DiaryEditActivity edit = open(-1);
		touch(edit.findViewById(R.id.diary_card_view1), MotionEvent.ACTION_DOWN);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
	}

	/**
	 * An untouched new page can be saved; the day list then shows its row with empty content text.
	 */
	@Test
	public void aPageSavedWithoutTextIsKeptAndListedBlank() {
		DiaryEditActivity edit = open(-1);
		edit.findViewById(R.id.button_diary_save).performClick();
		shadowOf(day).receiveResult(opened, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("", text(row(day, R.id.diary_list_view, 0), R.id.diary_content_text));
	}
}
