/*
 * Lists the user-defined diary categories from the diary_category table, leaving out the default
 * category, and lets the user add, edit or delete them. loadCategorySetting rebuilds four parallel
 * lists (id, title, color value, position) that the list adapter and MyHandler both index by row
 * position. MyHandler is handed to the adapter and receives EDIT or DELETE messages whose arg1 is
 * that position. Adding and editing open the editor activity, and the list reloads when it
 * returns. Deleting first moves the category's diaries to the default category, then removes the
 * row and reloads. Each action is gated on CalendarSettings.getCalendar and
 * BuySettings.openDiaryCategory: when both are false, the purchase screen opens instead.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.List;

public class DiaryCategoryShowActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.DiaryCategoryShowActivity";
	public static final int EDIT = 0;
	public static final int DELETE = 1;

	/**
	 * Request code for the purchase screen, checked in onActivityResult; EDIT (0) is the request
	 * code used for the editor.
	 */
	public final int CALL_IN_APP = 1;
	ImageView backButton;
	ImageView addButton;
	ImageView buyView;
	TextView titleView;
	ListView categoryListView;
	Context mContext;
	View line;
	ImageView listBgView;
	ViewGroup bgView;
	/**
	 * Parallel lists, replaced on every loadCategorySetting call; entry i of each list describes
	 * the same displayed row.
	 */
	List<Integer> _IDArrayList;
	List<String> _titleArrayList;
	List<Integer> _CategoryColorArrayList;
	List<Integer> _indexArrayList;

	ViewGroup mLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A screen width of exactly 1080 selects the large layout and drawables; every other width
		// uses the normal ones.
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.event_category_show_big);
		} else {
			setContentView(R.layout.event_category_show);
		}

		mContext = this;
		buyView = (ImageView) findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);
		backButton = (ImageView) findViewById(R.id.setting_back);
		addButton = (ImageView) findViewById(R.id.setting_add_category);
		categoryListView = (ListView) findViewById(R.id.event_category_list_view);
		
		titleView = (TextView)findViewById(R.id.setting_title);
		titleView.setText(R.string.category_diary_self_title);
		
		bgView = (ViewGroup) findViewById(R.id.setting_category_bg);
        getApplicationContext().getPackageName();
		bgView.setBackgroundResource(R.drawable.setting_bg3);
        
		listBgView = (ImageView) findViewById(R.id.setting_ns_bar);
		if(SystemSettings.getW()==1080){
			listBgView.setImageResource(R.drawable.setting_nd_bar_big);
		} else {
			listBgView.setImageResource(R.drawable.setting_nd_bar);
		}

		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
		categoryListView.setCacheColorHint(Color.TRANSPARENT);
		Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.setting_nd_line);
		categoryListView.setDivider(mDrawable);
		line = findViewById(R.id.event_category_list_line);
		line.setBackgroundResource(R.drawable.setting_nd_line);

		// The adapter needs the handler, and loadCategorySetting calls init on the adapter, so
		// both must be created before that call.
		MyHandler myHandler = new MyHandler();
		mCategoryListAdapter = new CategoryShowListAdapter(this, myHandler);
		
		loadCategorySetting();
		
		// The lock overlay is shown only when neither the calendar setting nor the diary-category
		// flag unlocks the feature.
		if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openDiaryCategory)
			buyView.setVisibility(View.VISIBLE);
		else
			buyView.setVisibility(View.GONE);
		
		mLayout = (ViewGroup)findViewById(R.id.setting_category_bg);
	}

	/**
	 * Reads columns 0 to 2 of each non-default category, refills the parallel lists and hands them
	 * to the adapter. It then sizes the ListView to rows times item height so every row is laid
	 * out at once. For example, three rows with a 60-pixel item height give 180, and 200 on a
	 * 320x480 screen. It runs from onCreate, after a delete, and from onActivityResult.
	 */
	public void loadCategorySetting() {
		int[] queryShow = { 0, 1, 2 };
		String defaultCategoryTitle = getResources().getString(R.string.category_diary_00);
		// Excluding the default title keeps the category that orphaned diaries fall back to out of
		// reach of edit and delete.
		String queryKey = " _ID > 0 AND title !='" + defaultCategoryTitle + "' ";
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary_category");
		// Each helper use in this class selects the table, calls createTable, runs one operation
		// set and then closes the helper.
		iGameDB.createTable();
		List<Object> queryResult = iGameDB.query(queryShow, null, queryKey,null);
		iGameDB.close();

		_IDArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_indexArrayList = new ArrayList<Integer>();
		
		// Each result is "id pritara_split title pritara_split colorIndex". The color index is
		// mapped to a color value through CategoryColors.arrays.
		for (int i = 0; i < queryResult.size(); i++) {
			String[] splitResult = ((String) queryResult.get(i)).split("pritara_split");
			_IDArrayList.add(Integer.parseInt(splitResult[0]));
			_titleArrayList.add(splitResult[1]);
			
			int color = Integer.parseInt(splitResult[2]);
			// The stored number is used directly as an index into CategoryColors.arrays, so a
			// stored "3" becomes arrays[3]; an index past the array's end throws.
			color = CategoryColors.arrays[color];
			
			_CategoryColorArrayList.add(color);

			_indexArrayList.add(i);
		}
		mCategoryListAdapter.init(_IDArrayList, _titleArrayList,_CategoryColorArrayList, _indexArrayList, false);

		int list_item_h;
		if (SystemSettings.getW() == 1080) {
			list_item_h = (int) getResources().getDimension(R.dimen.listview_item_h_big);
		} else {
			list_item_h = (int) getResources().getDimension(R.dimen.listview_item_h);
		}

		ViewGroup.LayoutParams tmp = categoryListView.getLayoutParams();
		// The height is the row count times the item height, so zero categories give a zero-height
		// list.
		tmp.height = _titleArrayList.size() * list_item_h;
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480) {
			tmp.height += 20;
		}
		categoryListView.setLayoutParams(tmp);
		categoryListView.setAdapter(mCategoryListAdapter);

		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	/**
	 * Removes the category row whose id is deleteID.
	 */
	private void deleteDiaryCategory(int index, int deleteID) {

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary_category");
		iGameDB.createTable();
		iGameDB.delete(String.valueOf(deleteID));
		iGameDB.close();
	}

	/**
	 * Rewrites the category of every diary row that names categoryTitle to the default category
	 * title, one update per matching row. The confirm handler runs this before the category row is
	 * deleted, so no diary is left naming a removed category.
	 */
	private void changeDiaryCategory(int index, String categoryTitle) {

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();

		int[] queryShow = { 0 };
		String queryCondition[] = { categoryTitle };
		String queryKey = "category=?";

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey,null);
		for (int i = 0; i < queryResult.size(); i++) {
			String diaryId = ((String) queryResult.get(i)).split("pritara_split")[0];
			List<String> updateKey = new ArrayList<String>();
			List<String> updateValue = new ArrayList<String>();
			updateKey.add("category");
			String defaultCategoryTitle = getResources().getString(R.string.category_diary_00);
			updateValue.add(defaultCategoryTitle);
			iGameDB.update(diaryId, updateKey, updateValue);
		}
		iGameDB.close();
	}

	/**
	 * Shows the confirm dialog for the category at forDeleteIndex, so forDeleteIndex must be set
	 * before this is called.
	 */
	public void showDeleteAlertDialog() {
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);

		String categoryTitle = _titleArrayList.get(forDeleteIndex);

		String deleteDialogTitle = getResources().getString(R.string.event_category_delete_title);
		deleteAlertDialog.setTitle(deleteDialogTitle + categoryTitle);

		deleteAlertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The title and id are read again at click time from forDeleteIndex. The
						// reload is needed because the lists still hold the deleted row.
						String categoryTitle = _titleArrayList.get(forDeleteIndex);
						changeDiaryCategory(forDeleteIndex, categoryTitle);
						int deleteID = _IDArrayList.get(forDeleteIndex);
						deleteDiaryCategory(forDeleteIndex, deleteID);
						loadCategorySetting();
					}
				});

		deleteAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Passes the current title and color value. An empty title with color 0 is the add case, and
	 * the EDIT request code makes onActivityResult reload only on RESULT_OK.
	 */
	private void goToCategoryEditActivity(String categoryTitle, int color) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.DiaryCategoryEditActivity");

		Bundle extras = new Bundle();
		extras.putInt("oldColor", color);
		extras.putString("oldTitle", categoryTitle);
		intent.putExtras(extras);
		startActivityForResult(intent, EDIT);
	}

	private void backToLastActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set to RESULT_OK before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		// The superclass still receives the back key after the activity has already been told to
		// finish.
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the lock overlay opens the purchase screen only while the feature is still
			// locked; otherwise the tap does nothing.
			case R.id.lock_view:
				if(!CalendarSettings.getCalendar(mContext)&& !BuySettings.openDiaryCategory){
					goToInApp();
				}
				break;
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_add_category:
				if(!CalendarSettings.getCalendar(mContext)&& !BuySettings.openDiaryCategory){
					goToInApp();
				} else {
					// an empty title opens the editor in add mode
					String categoryTitle = "";
					int color = 0;
					goToCategoryEditActivity(categoryTitle, color);
				}
				break;
			}
		}
	};

	CategoryShowListAdapter mCategoryListAdapter;
	int forDeleteIndex = 0;

	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			// arg1 is the row position in the parallel lists, so title and color are looked up
			// before the switch for both cases.
			int index = msg.arg1;
			String categoryTitle = _titleArrayList.get(index);
			int categoryColor = _CategoryColorArrayList.get(index);
			switch (msg.what) {
			case EDIT:
				if(!CalendarSettings.getCalendar(mContext)&& !BuySettings.openDiaryCategory){
					goToInApp();
				} else {
					goToCategoryEditActivity(categoryTitle, categoryColor);
				}
				break;
			case DELETE:
				if(!CalendarSettings.getCalendar(mContext)&& !BuySettings.openDiaryCategory){
					goToInApp();
				} else {
					// Stored first because both the dialog title and its OK handler read
					// forDeleteIndex.
					forDeleteIndex = index;
					showDeleteAlertDialog();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Opens the purchase screen with show set to 1 and the diary-category item, using CALL_IN_APP
	 * so the result is routed back to the first branch of onActivityResult.
	 */
	public void goToInApp(){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.BuyActivity");

		Bundle extras = new Bundle();
		extras.putInt("show", 1);
		extras.putString("buyItem", BuySettings.DIARYCATEGORY_ITEM);
		intent.putExtras(extras);
		startActivityForResult(intent, CALL_IN_APP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_IN_APP:
			// Both OK and cancel reload the list and check the unlock flags again, so the lock
			// overlay matches the state after the purchase screen closes.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				loadCategorySetting();
				if(!CalendarSettings.getCalendar(this)&& !BuySettings.openDiaryCategory)
					buyView.setVisibility(View.VISIBLE);
				else
					buyView.setVisibility(View.GONE);
			}
			break;
		default:
			// Any other request code, such as EDIT from the editor, reloads only on RESULT_OK.
			if (resultCode == RESULT_OK) {
				loadCategorySetting();
			}
		}
	}
}
