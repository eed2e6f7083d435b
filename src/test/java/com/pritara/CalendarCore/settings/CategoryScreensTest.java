/*
 * Tests the event and diary category screens: the list screen a Settings row opens, the editor it
 * starts for adding and renaming, and the delete confirmation. After each step it checks the
 * category table and the items that name a category. The helpers open a DatabaseHelper per call,
 * select and create the table, then close it; each row comes back as its column values, each
 * followed by pritara_split. One shared routine runs add, rename and delete for both kinds, since
 * they differ only in activity classes, table names and default title. The static paid category
 * flags are reset after each test.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void unpaid() {
		BuySettings.openEventCategory = false;
		BuySettings.openDiaryCategory = false;
	}

	private void insert(String table, String... values) {
		// Each call opens and closes its own helper, so no connection stays open between activity
		// steps.
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable(table);
		db.createTable();
		db.insert(Arrays.asList(values));
		db.close();
	}

	/**
	 * The columns are column indexes. Rows are ordered by _ID, so the seeded General row comes
	 * first.
	 */
	private List<Object> rows(String table, int[] columns) {
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable(table);
		db.createTable();
		List<Object> rows = db.query(columns, null, null, "_ID");
		db.close();
		return rows;
	}

	/** The screen a Settings row starts (no extras), then each editor it starts, answered with its result. */
	private void addEditDelete(Class<? extends Activity> showClass, Class<? extends Activity> editClass,
			String itemTable, String categoryTable, String defaultTitle) {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", showClass.getName());
		Activity show = Robolectric.buildActivity(showClass, intent).setup().get();
		// The screen is unlocked because the caller set the paid flag before opening it.
		assertEquals(View.GONE, show.findViewById(R.id.lock_view).getVisibility());

		show.findViewById(R.id.setting_add_category).performClick();
		Intent toEdit = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals(editClass.getName(), toEdit.getComponent().getClassName());
		// An empty oldTitle is what the editor gets when adding.
		assertEquals("", toEdit.getStringExtra("oldTitle"));
		Activity edit = Robolectric.buildActivity(editClass, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.button_edit_title)).setText("Work");
		GridView grid = edit.findViewById(R.id.category_grid);
		// Idling lets the grid lay out its children before the click. Grid position 2 is stored as
		// 3 in the third column, as the row check below shows.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		edit.findViewById(R.id.setting_set_category).performClick();
		assertTrue(edit.isFinishing());
		// The new row gets _ID 2, after the seeded General row with _ID 1.
		assertEquals(Arrays.asList("1pritara_splitGeneralpritara_split1pritara_split", "2pritara_splitWorkpritara_split3pritara_split"),
				rows(categoryTable, new int[] { 0, 1, 2 }));

		// The editor's result is handed to the list screen by hand because the two were built
		// separately; the list reloads on it.
		shadowOf(show).receiveResult(toEdit, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = show.findViewById(R.id.event_category_list_view);
		// General is in the table but not in the list, so only Work shows.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Work", ((TextView) row.findViewById(R.id.category_title_text)).getText().toString());

		row.findViewById(R.id.category_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		toEdit = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals("Work", toEdit.getStringExtra("oldTitle"));
		// The editor receives the colour value at CategoryColors.arrays[3], not the stored index
		// 3.
		assertEquals(CategoryColors.arrays[3], toEdit.getIntExtra("oldColor", 0));
		edit = Robolectric.buildActivity(editClass, toEdit).setup().get();
		assertEquals("Work", ((EditText) edit.findViewById(R.id.button_edit_title)).getText().toString());
		((EditText) edit.findViewById(R.id.button_edit_title)).setText("Office");
		edit.findViewById(R.id.setting_set_category).performClick();
		assertEquals("2pritara_splitOfficepritara_split3pritara_split", rows(categoryTable, new int[] { 0, 1, 2 }).get(1));
		// Renaming also rewrites items filed under the old title. That is column 14 for events and
		// column 2 for diary entries, read as the second field of the split row.
		assertEquals("Office", rows(itemTable, new int[] { 0, itemTable.equals("event") ? 14 : 2 }).get(0).toString().split("pritara_split")[1]);

		shadowOf(show).receiveResult(toEdit, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.category_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete is confirmed only General remains, and the item falls back to the
		// default title.
		assertEquals(1, rows(categoryTable, new int[] { 0 }).size());
		assertEquals(defaultTitle, rows(itemTable, new int[] { 0, itemTable.equals("event") ? 14 : 2 }).get(0).toString().split("pritara_split")[1]);
		assertEquals(0, list.getCount());
	}

	@Test
	public void eventCategoriesAreAddedEditedAndDeleted() {
		BuySettings.openEventCategory = true;
		String general = app.getString(R.string.category_event_00);
		insert("event_category", "null", general, "1", "");
		// Fifteen values with Work last, at column 14, the column the shared routine reads for
		// events.
		insert("event", "1700000000000", "Meeting", "", "2026-12-17", "2026-12-17", "", "", "", "0", "", "0", "0", "", "", "Work");
		addEditDelete(EventCategoryShowActivity.class, EventCategoryEditActivity.class, "event", "event_category", general);
	}

	@Test
	public void diaryCategoriesAreAddedEditedAndDeleted() {
		BuySettings.openDiaryCategory = true;
		String general = app.getString(R.string.category_diary_00);
		insert("diary_category", "null", general, "1", "");
		// For diary rows the category, Work, is the third value, at column 2.
		insert("diary", "1700000000000", "2026-12-17", "Work", "Dear diary");
		addEditDelete(DiaryCategoryShowActivity.class, DiaryCategoryEditActivity.class, "diary", "diary_category", general);
	}

	@Test
	public void lockedCategoriesOfferThePurchase() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", EventCategoryShowActivity.class.getName());
		Activity show = Robolectric.buildActivity(EventCategoryShowActivity.class, intent).setup().get();
		// With the flag left false the lock covers the list.
		assertEquals(View.VISIBLE, show.findViewById(R.id.lock_view).getVisibility());
		show.findViewById(R.id.lock_view).performClick();
		Intent buy = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
		assertEquals(BuySettings.EVENTCATEGORY_ITEM, buy.getStringExtra("buyItem"));
		// A cancelled purchase leaves the flag false, so the lock stays.
		shadowOf(show).receiveResult(buy, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, show.findViewById(R.id.lock_view).getVisibility());

		intent = new Intent().setClassName("com.pritara.P714Calendar", DiaryCategoryShowActivity.class.getName());
		show = Robolectric.buildActivity(DiaryCategoryShowActivity.class, intent).setup().get();
		// On the locked diary screen the add button also leads to the purchase.
		show.findViewById(R.id.setting_add_category).performClick();
		assertEquals(BuySettings.DIARYCATEGORY_ITEM, shadowOf(show).getNextStartedActivityForResult().intent.getStringExtra("buyItem"));
	}

	@Test
	public void emptyOrExistingTitlesAreRefused() {
		insert("event_category", "null", "Work", "2", "");
		Intent intent = new Intent().putExtra("oldTitle", "").putExtra("oldColor", 0);
		Activity edit = Robolectric.buildActivity(EventCategoryEditActivity.class, intent).setup().get();
		// An empty title is refused with the category_input toast.
		edit.findViewById(R.id.setting_set_category).performClick();
		assertEquals(app.getString(R.string.category_input), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.button_edit_title)).setText("Work");
		// Work already exists, so this try gets category_alert, no row is added and the editor
		// stays open.
		edit.findViewById(R.id.setting_set_category).performClick();
		assertEquals(app.getString(R.string.category_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("event_category", new int[] { 0 }).size());
		assertEquals(false, edit.isFinishing());
	}

	@Test
	public void anAdapterRefreshedWithTheSameListsKeepsTheirRows() {
		List<Integer> ids = new ArrayList<>(Arrays.asList(2)), colors = new ArrayList<>(Arrays.asList(CategoryColors.arrays[3])),
				index = new ArrayList<>(Arrays.asList(0));
		List<String> titles = new ArrayList<>(Arrays.asList("Work"));
		CategoryShowListAdapter adapter = new CategoryShowListAdapter(app, null);
		// Calling init twice with the same list objects must neither clear nor duplicate them: the
		// count stays 1 and the caller's titles list is unchanged.
		adapter.init(ids, titles, colors, index, true);
		adapter.init(ids, titles, colors, index, true);
		assertEquals(1, adapter.getCount());
		assertEquals(Arrays.asList("Work"), titles);
	}

	@Test
	public void renamingToAnotherCategorysTitleIsRefused() {
		// For both kinds, renaming Home to an existing title is refused and both rows keep their
		// titles in _ID order.
		for (Class<? extends Activity> editClass : Arrays.asList(EventCategoryEditActivity.class, DiaryCategoryEditActivity.class)) {
			String table = editClass == EventCategoryEditActivity.class ? "event_category" : "diary_category";
			insert(table, "null", "Work", "2", "");
			insert(table, "null", "Home", "3", "");
			Intent intent = new Intent().putExtra("oldTitle", "Home").putExtra("oldColor", CategoryColors.arrays[3]);
			Activity edit = Robolectric.buildActivity(editClass, intent).setup().get();
			((EditText) edit.findViewById(R.id.button_edit_title)).setText("Work");
			edit.findViewById(R.id.setting_set_category).performClick();
			assertEquals(app.getString(R.string.category_alert), ShadowToast.getTextOfLatestToast());
			assertEquals(Arrays.asList("Workpritara_split", "Homepritara_split"), rows(table, new int[] { 1 }));
		}
	}
}
