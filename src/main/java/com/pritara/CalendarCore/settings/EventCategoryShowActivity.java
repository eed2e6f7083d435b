/*
 * Lists the user's own event categories from the event_category table, leaving out the default
 * category, and routes add, edit and delete requests. Row buttons reach MyHandler as messages
 * carrying the row position, and it reads the category from the parallel lists built by
 * loadCategorySetting. Each action first checks CalendarSettings.getCalendar and
 * BuySettings.openEventCategory; if neither holds, the purchase screen opens instead. Deleting
 * moves the category's events to the default category, removes the category row, and reloads the
 * list. Results from the edit and purchase screens reload the list in onActivityResult.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

public class EventCategoryShowActivity extends Activity {
	public final static String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryShowActivity";
	/**
	 * EDIT and DELETE are both message codes from the adapter; EDIT is also the request code for
	 * the edit screen.
	 */
	public final static int EDIT = 0;
	public final static int DELETE = 1;
	
	Context mContext;
	
	/**
	 * These three lists run in parallel, so one index gives a category's title, resolved color and
	 * database ID.
	 */
	List<String> _titleArrayList;
	List<Integer> _CategoryColorArrayList;
	List<Integer> _IDArrayList;
	
	/**
	 * Holds each row's position, 0 to n-1, in load order.
	 */
	List<Integer> _indexArrayList;
	
	ImageView backButton;	
	ImageView addButton;	
	ListView categoryListView;
	TextView titleView;
	ImageView buyView;
	ViewGroup mLayout;
	CategoryShowListAdapter mCategoryListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screens 1080 wide get the large layout; every other width gets the normal one.
		if(SystemSettings.getW() == 1080){
			setContentView(R.layout.event_category_show_big);
		}else{
			setContentView(R.layout.event_category_show);
		}
		mContext = this;
		buyView = (ImageView) findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);
		
        backButton = (ImageView) findViewById(R.id.setting_back);
        addButton = (ImageView) findViewById(R.id.setting_add_category);
        categoryListView = (ListView) findViewById(R.id.event_category_list_view);
        titleView = (TextView) findViewById(R.id.setting_title);
        titleView.setText(R.string.category_event_self_title);
        backButton.setOnClickListener(mOnClickListener);
        addButton.setOnClickListener(mOnClickListener);
        
        categoryListView.setCacheColorHint(Color.TRANSPARENT);
        
        MyHandler myHandler = new MyHandler();
        // The adapter gets the handler so its row buttons can post EDIT or DELETE messages back to
        // this activity.
        mCategoryListAdapter = new CategoryShowListAdapter(this, myHandler);
        
        // The adapter must exist before this call, because loadCategorySetting hands it the lists.
        loadCategorySetting();
        
        // The lock overlay shows only when both unlock conditions are false.
        if(!CalendarSettings.getCalendar(this) && !BuySettings.openEventCategory){
        	buyView.setVisibility(View.VISIBLE);
        }else{        	
        	buyView.setVisibility(View.GONE);
        }
        
        mLayout = (ViewGroup) findViewById(R.id.setting_category_bg);
	}
	
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
   		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_add_category:
				if(CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory){
					// An empty title and color 0 are passed as the old values when adding a
					// category.
					String categoryTitle = "";
					int color = 0;
					goToCategoryEditActivity(categoryTitle, color);
				}else{
					goToInApp();
				}
				break;
			case R.id.lock_view:
				if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openEventCategory){
		        	goToInApp();
		        }
				break;
			}
		}	
	};
    
    
	/**
	 * Rebuilds all four lists as new instances on each call, so later handler messages and dialogs
	 * read the current rows.
	 */
	public void loadCategorySetting(){
    	
    	// Show the data from database, except the default category
        int columnID[] = {0,1,2};
        String defaultCategoryTitle = getResources().getString(R.string.category_event_00);
        // Skips ID 0 and any row titled with the default category name, so the default category
        // never appears or gets deleted here.
        String key =  " _ID > 0 AND title !='"+ defaultCategoryTitle+"' ";
        DatabaseHelper iGameDB;
        
        iGameDB = new DatabaseHelper(mContext, null, null, 1);
        iGameDB.setTable("event_category");
        iGameDB.createTable();
        
        // Each result row comes back as one string; columns 0, 1 and 2 are joined by the split
        // marker below.
        List<Object> _allDatas = iGameDB.query(columnID, null, key, null);
        
		iGameDB.close();
       
        _IDArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		
		_indexArrayList = new ArrayList<Integer>();
        
        // Add from database
        for(int i=0; i<_allDatas.size(); i++){
        	String splitString = "pritara" + "_" + "split";
 	        // The parts are ID, title and color index, in the order of columnID.
 	        String _dataString[] = ((String)_allDatas.get(i)).split(splitString);
 	        _IDArrayList.add(Integer.parseInt(_dataString[0]));
	        _titleArrayList.add(_dataString[1]);
	        
	        int color = Integer.parseInt(_dataString[2]);
			// The stored value is an index into CategoryColors.arrays, so stored "2" becomes
			// CategoryColors.arrays[2]; the list keeps the resolved color.
			color = CategoryColors.arrays[color];
			_CategoryColorArrayList.add(color);
			
			_indexArrayList.add(i);
		}
        
        mCategoryListAdapter.init(_IDArrayList, _titleArrayList, _CategoryColorArrayList, _indexArrayList, true);
        
        int list_item_h = 0; 
        if(SystemSettings.getW() == 1080){
        	list_item_h = (int) getResources().getDimension(R.dimen.listview_item_h_big);
        }else{
        	list_item_h = (int) getResources().getDimension(R.dimen.listview_item_h);
        }
        ViewGroup.LayoutParams tmp = categoryListView.getLayoutParams();
        // Sizes the list to its content; for example, 4 rows at a 60 px item height gives 240 px,
        // and a 320x480 screen adds 20 px on top.
        tmp.height = (_titleArrayList.size() * list_item_h);
        if(SystemSettings.getW() == 320 && SystemSettings.getH() == 480){
        	tmp.height += 20;
        }
        categoryListView.setLayoutParams(tmp);
        
        
        // Set dataList for categoryListView
        categoryListView.setAdapter(mCategoryListAdapter);
        
        // Row clicks do nothing here; edit and delete arrive through MyHandler.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	}
		});
	}
	
	
	// delete selected category setting
	private void deleteEventCategory(int realIndex, long deleteID){		
        // Removes the event_category row whose ID is deleteID.
        DatabaseHelper iGameDB;
        iGameDB = new DatabaseHelper(mContext, null, null, 1);
        iGameDB.setTable("event_category");
        iGameDB.createTable();
        
        iGameDB.delete(String.valueOf(deleteID));
        iGameDB.close();	
	}
    
    
    // move events of the given category to the default category
	private void changeEventCategory(int realIndex, String categoryTitle){		
        DatabaseHelper iGameDB;
        iGameDB = new DatabaseHelper(mContext, null, null, 1);
        // Works on the event table, not event_category, because this step rewrites events.
        iGameDB.setTable("event");
        iGameDB.createTable();
        
        int columnID[] = {0};
        
        // The title is bound as a parameter, so quotes in a title do not change the query.
        String key =  "category=?";
        String primaryKey[] = new String[1];
        primaryKey[0] = categoryTitle;
        
        List<Object> _allDatas = iGameDB.query(columnID, primaryKey, key, null);
        for(int i=0; i<_allDatas.size(); i++){
        	String splitString = "pritara" + "_" + "split";
 	        String _dataString[] = ((String)_allDatas.get(i)).split(splitString);
 	        String targetID = _dataString[0];
 	        
 	        // change attributes
 	        List<String> fields = new ArrayList<String>();
	        List<String> updateValues = new ArrayList<String>();
	        
	        fields.add("category");
	        // Uses the same default title that loadCategorySetting filters out, so moved events
	        // land in the hidden default category.
	        String defaultCategoryTitle = getResources().getString(R.string.category_event_00);
	        updateValues.add(defaultCategoryTitle);	     
	        
	        // Each matching event is updated by its own ID, one at a time.
	        iGameDB.update(targetID, fields, updateValues);
        }
        iGameDB.close();
	}
    
	
	/**
	 * Set by MyHandler before the dialog opens and read again when OK is pressed, so the dialog
	 * and the delete refer to the same row.
	 */
	int forDeleteIndex=0;
    public void showDeleteAlertDialog() {
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
		
		String categoryTitle = _titleArrayList.get(forDeleteIndex);
		
		String deleteDialogTitle = getResources().getString(R.string.event_category_delete_title);
		deleteAlertDialog.setTitle(deleteDialogTitle + categoryTitle);
		
		deleteAlertDialog.setPositiveButton(
			R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String categoryTitle = _titleArrayList.get(forDeleteIndex);
									
					// Events are moved before the category row is deleted, then the list reload
					// drops the removed row.
					changeEventCategory(forDeleteIndex, categoryTitle);
					
					long deleteID = _IDArrayList.get(forDeleteIndex);
					deleteEventCategory(forDeleteIndex, deleteID);
					
					loadCategorySetting();
				}
			}
		);
		deleteAlertDialog.setNegativeButton(
			R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}
		);
		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}
    
    private void goToCategoryEditActivity(String categoryTitle, int color) {		
		Intent intent = new Intent();
        // The edit screen is started by explicit package and class name, with request code EDIT,
        // so a RESULT_OK return reloads the list.
        intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.EventCategoryEditActivity");
        
        // Set predefined category name
        Bundle extras = new Bundle();
        extras.putInt("oldColor", color);
        extras.putString("oldTitle", categoryTitle);
        intent.putExtras(extras);
        startActivityForResult(intent, EDIT);
	}
	
	public final int CALL_IN_APP = 1;
    public void goToInApp(){
    	Intent intent = new Intent();
        intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle extras = new Bundle();
        extras.putInt("show", 1);
        extras.putString("buyItem", BuySettings.EVENTCATEGORY_ITEM);
        intent.putExtras(extras);
        // Uses request code 1, which onActivityResult handles apart from EDIT.
        startActivityForResult(intent, CALL_IN_APP);
    }
	
	private void backToLastActivity() {	
		setResult(Activity.RESULT_OK);
		finish();
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes with RESULT_OK, then still passes the key to the superclass.
			backToLastActivity();
		}
        return super.onKeyDown(keyCode, event);
    }
	
	class MyHandler extends Handler{
		public void handleMessage(Message msg){
			// arg1 is the row position; the title and color are read before the switch, so both
			// actions get the same row.
			int index = msg.arg1;
			String categoryTitle = _titleArrayList.get(index);
			int categoryColor = _CategoryColorArrayList.get(index);
			
			switch(msg.what) {
			case EDIT:
				if(CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory){
					goToCategoryEditActivity(categoryTitle, categoryColor);
				}else{
					goToInApp();
				}
				break;
				
			case DELETE:
				if(CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory){
					// Records the row for the dialog's OK handler.
					forDeleteIndex = index;
					showDeleteAlertDialog();
				}else{
					goToInApp();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case CALL_IN_APP:
			// The purchase screen's result reloads on both OK and cancel, since the unlock state
			// may have changed either way; the lock overlay is then set again.
			if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
				if(!CalendarSettings.getCalendar(this) && !BuySettings.openEventCategory){
		        	buyView.setVisibility(View.VISIBLE);
		        }else{        	
		        	buyView.setVisibility(View.GONE);
		        }
				loadCategorySetting();
			}
			break;
		default:			
			// Other request codes, in practice EDIT, reload only on RESULT_OK.
			if(resultCode == Activity.RESULT_OK) {
				// Reload SettingView 
				loadCategorySetting();
			}
			break;
		}
	}
	
}
