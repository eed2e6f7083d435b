/*
 * Adds a new event category, or edits an existing one, in the event_category table. The caller
 * passes oldTitle and oldColor; an empty oldTitle means add mode, and any other title means edit
 * mode with that title prefilled. The grid shows one tinted icon for each CategoryColors entry
 * from index 1 onward. Grid position p therefore maps to stored color index p+1, whose color value
 * is CategoryColors.arrays[p+1]. Saving checks the title, writes the category (in edit mode also
 * renaming it on matching event rows) and finishes with RESULT_OK.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryEditActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryEditActivity";
	ImageView backButton;
	ImageView addButton;
	EditText titleEditText;
	TextView titleView;
	Context mContext;

	private CategoryImageAdapter mImageAdapter;
	View tmpSelectedView = null;
	/**
	 * Grid position of the chosen color; the value stored in the database is selectedIndex + 1.
	 */
	int selectedIndex = 0;

	boolean EditMode = false;
	String oldCategoryTitle = "";
	int oldcategoryColor = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.event_category_edit_big);
		} else {
			setContentView(R.layout.event_category_edit);
		}

		mContext = this;

		titleEditText = (EditText) findViewById(R.id.button_edit_title);
		Bundle params = getIntent().getExtras();
		// The extras and oldTitle must be present, because equals is called on oldCategoryTitle
		// next.
		oldCategoryTitle = params.getString("oldTitle");
		oldcategoryColor = params.getInt("oldColor");

		titleView = (TextView)findViewById(R.id.setting_title);
		if (oldCategoryTitle.equals("")) {
			EditMode = false;
			titleView.setText(R.string.category_event_add_title);
		} else {
			EditMode = true;
			titleEditText.setText(oldCategoryTitle);
			titleView.setText(R.string.category_event_self_title);
		}

		backButton = (ImageView) findViewById(R.id.setting_back);
		addButton = (ImageView) findViewById(R.id.setting_set_category);
		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);

		ArrayList<PorterDuffColorFilter> colorFilters = new ArrayList<PorterDuffColorFilter>();
		ArrayList<Uri> iconPaths = new ArrayList<Uri>();
		selectedIndex = 0;
		// Starting at 1 leaves entry 0 out of the grid. For example, with 9 entries the grid has 8
		// icons, at positions 0 to 7, for color indexes 1 to 8.
		for (int i = 1; i < CategoryColors.arrays.length; i++) {
			Uri imagePath;
			if(SystemSettings.getW()==1080){
				imagePath = Uri.parse("android.resource://com.pritara.P714Calendar/2131166061");
			} else {
				imagePath = Uri.parse("android.resource://com.pritara.P714Calendar/2131166060");
			}
			
			iconPaths.add(imagePath);
			colorFilters.add(new PorterDuffColorFilter(
					CategoryColors.arrays[i], PorterDuff.Mode.SRC_ATOP));

			// Preselects the grid position whose color value equals oldColor. If several entries
			// match, the last one wins; if none match, as in add mode unless an entry equals 0,
			// the selection stays at position 0.
			if (oldcategoryColor == CategoryColors.arrays[i]) {
				selectedIndex = i - 1;
			}
		}
		mImageAdapter = new CategoryImageAdapter(mContext, iconPaths,
				colorFilters);
		GridView gridView = (GridView) findViewById(R.id.category_grid);
		mImageAdapter.setSelectedIndex(selectedIndex);
		gridView.setAdapter(mImageAdapter);

		// Keeps the view that is currently highlighted so a later click can restore its plain
		// background.
		tmpSelectedView = mImageAdapter.getSelectedView(selectedIndex);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			    // Resets the previous cell to the cube background, marks the clicked cell, then
			    // records it and its position as the new selection.
			    if(SystemSettings.getW() == 1080){
			    	tmpSelectedView.setBackgroundResource(R.drawable.setting_cube_big);
			    	arg1.setBackgroundResource(R.drawable.setting_chiose_big);
			    } else {
			    	tmpSelectedView.setBackgroundResource(R.drawable.setting_cube);
			    	arg1.setBackgroundResource(R.drawable.setting_chiose);
				}

				tmpSelectedView = arg1;
				selectedIndex = arg2;
				mImageAdapter.setSelectedIndex(selectedIndex);
			}
		});
	}
	
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_set_category:
				String newTitle = titleEditText.getText().toString();
				// Only a completely empty title is rejected; a title made of spaces is accepted.
				if (newTitle.compareTo("") == 0) {
					Toast.makeText(mContext, R.string.category_input,
							Toast.LENGTH_LONG).show();
					break;
				}
				if (EditMode) {
					// In edit mode, the save is refused when a row already has this exact title and
					// color, or when the title is changed to one another category already has.
					boolean check = istheSameCategoryColor(selectedIndex,newTitle, "event_category");
					if (check) {
						Toast.makeText(mContext, R.string.event_category_diff, Toast.LENGTH_LONG).show();
						break;
					}
					// The duplicate check applies only when the title changed, so keeping the old
					// title with a new color is allowed.
					if (!newTitle.equals(oldCategoryTitle) && isExistCategory(newTitle,"event_category")) {
						Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
						break;
					}
					// Event rows are renamed before the category row is updated. Both steps find
					// rows by the old title, so they must both run before oldCategoryTitle changes
					// meaning.
					changeEventCategory(newTitle,oldCategoryTitle);
					updateCategory(selectedIndex, newTitle, oldCategoryTitle);
					Toast.makeText(mContext, R.string.event_category_update, Toast.LENGTH_LONG).show();
				} else {
					boolean check = isExistCategory(newTitle,"event_category");
					if (check) {
						Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
						break;
					} else {
						addNewCategory(selectedIndex, newTitle);
						Toast.makeText(mContext, R.string.event_category_add, Toast.LENGTH_LONG).show();
					}
				}
				backToLastActivity();
				break;
			}
		}
	};

	/**
	 * Inserts four values: "null", the title, the color index as text (grid position 2 becomes
	 * "3") and an empty string.
	 */
	private void addNewCategory(int index, String categoryTitle) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_category");
		iGameDB.createTable();

		ArrayList<String> insertValue = new ArrayList<String>();
		int color = index + 1;
		String ColorString = String.valueOf(color);
		insertValue.add("null");
		insertValue.add(categoryTitle);
		insertValue.add(ColorString);
		insertValue.add("");

		iGameDB.insert(insertValue);
		iGameDB.close();
	}

	/**
	 * Every category row whose title equals the old title gets the new title and the color index
	 * selectedIndex + 1.
	 */
	private void updateCategory(int index, String categoryTitle,
			String oldCategoryTitle) {

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_category");
		iGameDB.createTable();

		int[] queryShow = { 0 };
		String queryCondition[] = { oldCategoryTitle };
		String queryKey = "title=?";
		int color = index + 1;
		String ColorString = String.valueOf(color);

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey,null);
		for (int i = 0; i < queryResult.size(); i++) {
			String onResult = (String) queryResult.get(i);
			String category_id = onResult.split("pritara_split")[0];
			List<String> updateKey = new ArrayList<String>();
			List<String> updateValue = new ArrayList<String>();

			updateKey.add("title");
			updateValue.add(categoryTitle);
			updateKey.add("color");
			updateValue.add(ColorString);

			iGameDB.update(category_id, updateKey, updateValue);
		}
		iGameDB.close();
	}

	/**
	 * Sets the category column of every event row that names the old title to the new title,
	 * issuing one update for each row found.
	 */
	private void changeEventCategory(String categoryTitle,
			String oldCategoryTitle) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();

		int[] queryShow = { 0 };
		String queryCondition[] = { oldCategoryTitle };
		String queryKey = "category=?";

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey,null);
		for (int i = 0; i < queryResult.size(); i++) {
			String event_id = ((String) queryResult.get(i)).split("pritara_split")[0];
			List<String> updateKey = new ArrayList<String>();
			List<String> updateValue = new ArrayList<String>();
			updateKey.add("category");
			updateValue.add(categoryTitle);
			iGameDB.update(event_id, updateKey, updateValue);
		}
		iGameDB.close();
	}

	/**
	 * True when at least one row in the given table has exactly this title.
	 */
	private boolean isExistCategory(String categoryTitle, String dbName) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(dbName);
		iGameDB.createTable();
		int[] queryShow = { 0 };
		String[] queryCondition = { categoryTitle };
		String queryKey = "title=?";

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,queryKey, null);
		iGameDB.close();
		return queryResult.size() > 0;
	}

	/**
	 * True when a row has this title and the color index index + 1. In edit mode with neither
	 * title nor color changed, the category matches itself, so an unchanged save is refused.
	 */
	private boolean istheSameCategoryColor(int index, String categoryTitle,String dbName) {
		int color = index + 1;
		String ColorString = String.valueOf(color);
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(dbName);
		iGameDB.createTable();
		int[] queryShow = { 0 };
		String[] queryCondition = { categoryTitle, ColorString };
		String queryKey = "title=? AND color=?";

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,queryKey, null);
		iGameDB.close();

		return queryResult.size() > 0;
	}

	private void backToLastActivity() {
		// The back button also returns RESULT_OK, so the caller sees the same result whether or
		// not anything was saved.
		setResult(RESULT_OK);
		finish();
	}
}
