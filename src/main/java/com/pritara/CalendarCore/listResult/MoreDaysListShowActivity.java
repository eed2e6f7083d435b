/*
 * Lists events and diary entries either for a run of selected days (MORE_MODE) or for a whole
 * month (MONTH_MODE), reading local tables through DatabaseHelper. onCreate reads the mode from
 * the launching intent; loadEventData or loadUndoneEventData then refill eleven parallel row lists
 * by calling queryRepeatEvent once per day, which expands each stored row into the occurrences
 * touching that day. Two MoreListAdapter instances hold either all rows or only unfinished events,
 * and undoneMode says which is shown, so every handler looks up a row by index in that adapter.
 * MyHandler routes delete and check-off messages to a confirm dialog or to event_finish writes,
 * and reloadData rebuilds the shown list after edits and deletes.
 */
package com.pritara.CalendarCore.listResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * All state lives in instance fields that the list-building methods overwrite; every caller of
 * those methods in this class is a lifecycle method, a click or dialog listener, or MyHandler, so
 * they all run on the main thread.
 */
public class MoreDaysListShowActivity extends Activity{
	public final String DEBUG = "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity";
		
	
	/**
	 * Request codes for the editors opened by ViewDiary and ViewEvent; onActivityResult rebuilds
	 * the list when either one returns RESULT_OK.
	 */
	public final int CALL_DIARY_EDIT = 2;
	public final int CALL_EVENT_EDIT = 3;
	public final int CALL_FULL_AD = 4;
	
	/**
	 * Message what values handled by MyHandler. For all three, arg1 is the row's position in the
	 * shown adapter's lists; for MORE_LIST_CHECKED, arg2 is 1 when the row was checked and any
	 * other value when it was unchecked.
	 */
	public static final int EVENT_LIST_DELETE = 0;
	public static final int DIARY_LIST_DELETE = 1;
	public static final int MORE_LIST_CHECKED = 2;
	
	/**
	 * Values of showMode, read from the "showMode" intent extra. They decide how the list of days
	 * is built and what the header shows.
	 */
	public static final int MORE_MODE = 0;
	public static final int MONTH_MODE = 1;
	public static final int SEARCH_MODE = 2;
	
	/**
	 * The month being browsed in MONTH_MODE, with a 1-based month, so every Calendar call
	 * subtracts one. goNextMonth and goPreMonth move them; in MORE_MODE they are never set and
	 * stay 0, and ViewEvent still passes them as "selectDate".
	 */
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	/**
	 * Toggled by the edit tab and passed to showDeleteButton of whichever adapter is shown, both
	 * on each toggle and on every reload.
	 */
	boolean editMode = false;
	/**
	 * True while the undone tab is selected. It decides which adapter reloadData fills and which
	 * one the delete and check-off helpers read row data from, so it must match the adapter
	 * currently set on moreListView.
	 */
	boolean undoneMode = false;
	
	Context mContext;
	ViewGroup moreListBg;

	/**
	 * Container whose height onCreate sets from a dimension scaled by
	 * SystemSettings.getZoomYSize(), except on 320x480 screens.
	 */
	ViewGroup listScrollView;
	ImageView preMonthButton;
	ImageView nextMonthButton;
	ImageView goToDayListButton;
	TextView selectDateText;
	ListView moreListView;
	/**
	 * mMoreListAdapter shows every row of the range; mEventListAdapter shows only events not yet
	 * marked done. Both share myHandler.
	 */
	MoreListAdapter mMoreListAdapter;
	MoreListAdapter mEventListAdapter;
	/**
	 * Parallel lists: position i in each list describes the same list row, and queryRepeatEvent
	 * appends to all eleven together for each row it adds. The loaders replace them with new lists
	 * before every fill. _showdateArrayList holds the day the row is listed under, while
	 * _startdateArrayList and _enddateArrayList hold the occurrence's own span.
	 */
	List<String> _IDArrayList;
	List<String> _dateArrayList;
	List<String> _showdateArrayList;
	List<String> _startdateArrayList;
	List<String> _enddateArrayList;
	List<String> _titleArrayList;
	List<String> _contnetAarrayList;
	/**
	 * _doneCheckBoxArrayList holds 1 for an occurrence marked done on its listed day and 0
	 * otherwise; _isEvent is false for diary rows; _isHead is true for the first row of each day.
	 */
	List<Integer> _doneCheckBoxArrayList;
	List<Integer> _CategoryColorArrayList;
	List<Boolean> _isEvent;
	List<Boolean> _isHead;
	
	/**
	 * Days picked before opening in MORE_MODE, each as "year-month-day" text that the code splits
	 * on "-". The first and last entries serve as the range ends in the header and in
	 * gotoDayListShow.
	 */
	ArrayList<String> moreDaysInfo;
	/**
	 * The "selectDate" extra in MONTH_MODE: year, 1-based month and day, in that order.
	 */
	ArrayList<Integer> dateInfo;
	ImageView backButton;
	ImageView tabUndoneButton;
	ImageView tabAllButton;
	ImageView tabBarView;
	ImageView tabEditButton;
	ImageView goToNextMonth;
	ImageView goToPreMonth;
	
	MyHandler myHandler;
	/**
	 * List position of the row whose delete dialog is open. MyHandler sets it before showing the
	 * dialog, and the dialog buttons read it only when pressed.
	 */
	private int deleteIndex = 0;
	/**
	 * Sets up the window and views, reads the mode and dates from the intent extras, loads the
	 * first list, then sizes the scroll container. It expects extras to be present; MORE_MODE also
	 * expects a non-empty "selectDays" list and MONTH_MODE a three-element "selectDate" list.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why the title and
		// fullscreen flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout is picked by exact screen width: only a width of 1080 gets the _big variant,
		// and every other width uses the regular one. The same test picks drawables and dimensions
		// further down.
		if (SystemSettings.getW() == 1080.0f
				)setContentView(R.layout.more_daylist_show_big);
		else setContentView(R.layout.more_daylist_show);
		mContext = this;
		
		moreListBg = (ViewGroup)findViewById(R.id.morelist_layout);
		preMonthButton = (ImageView)findViewById(R.id.morelist_goto_premonth);
		nextMonthButton = (ImageView)findViewById(R.id.morelist_goto_nextmonth);
		goToDayListButton = (ImageView)findViewById(R.id.morelist_goto_day);
		listScrollView = (ViewGroup)findViewById(R.id.list_scrollview);
		
		selectDateText = (TextView)findViewById(R.id.morelist_select_date);
		selectDateText.setTextColor(Color.WHITE);
		moreListView = (ListView)findViewById(R.id.more_list_view);
		backButton = (ImageView)findViewById(R.id.morelist_back);
		
		tabUndoneButton = (ImageView)findViewById(R.id.morelist_tab_undone);
		tabAllButton = (ImageView)findViewById(R.id.morelist_tab_all);
		tabBarView = (ImageView)findViewById(R.id.morelist_tabbar);
		tabEditButton = (ImageView)findViewById(R.id.morelist_tab_edit);
		// These look up the same ids as preMonthButton and nextMonthButton, so they are the same
		// views; listeners are attached through these fields while visibility changes go through
		// the others.
		goToNextMonth = (ImageView)findViewById(R.id.morelist_goto_nextmonth);
		goToPreMonth = (ImageView)findViewById(R.id.morelist_goto_premonth);
		
		goToDayListButton.setOnClickListener(mOnClickListener);
		tabUndoneButton.setOnClickListener(mOnClickListener);
		tabAllButton.setOnClickListener(mOnClickListener);
		tabEditButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		goToNextMonth.setOnClickListener(mOnClickListener);
		goToPreMonth.setOnClickListener(mOnClickListener);
		
		// A transparent cache color hint keeps the list from drawing a solid color behind its rows
		// while it scrolls over the background.
		moreListView.setCacheColorHint(Color.TRANSPARENT);
		
		// getExtras() must not return null here. A missing "showMode" key reads as 0, which is
		// MORE_MODE.
		Bundle params = getIntent().getExtras();
		
		myHandler = new MyHandler();
		// Both adapters report row actions to the same handler, and both must exist before the
		// first load below fills one of them.
		mMoreListAdapter = new MoreListAdapter(this, myHandler);
		mEventListAdapter = new MoreListAdapter(this, myHandler);
		showMode = params.getInt("showMode");
		switch (showMode) {
		case MORE_MODE:
			moreDaysInfo = params.getStringArrayList("selectDays");
			// The header shows the first and last selected days joined by "~". get(0) on an empty
			// list throws, so the caller must pass at least one day.
			selectDateText.setText(moreDaysInfo.get(0) + "~" + moreDaysInfo.get(moreDaysInfo.size()-1));
			// Month navigation and the day-list button are hidden in this mode, so their click
			// handlers run only in MONTH_MODE.
			preMonthButton.setVisibility(View.GONE);
			nextMonthButton.setVisibility(View.GONE);
			goToDayListButton.setVisibility(View.GONE);
			
			// Both adapters get the first selected day as their selected date.
			mMoreListAdapter.setSelectDate(moreDaysInfo.get(0));
			mEventListAdapter.setSelectDate(moreDaysInfo.get(0));
			loadEventData(showMode);
			break;
		case MONTH_MODE:
			dateInfo = params.getIntegerArrayList("selectDate");
			current_year = dateInfo.get(0);
			current_month = dateInfo.get(1);
			current_day = dateInfo.get(2);
			// The header shows only year and month, while the adapters receive the full day.
			selectDateText.setText(Constant.convertToYYYY_MM(dateInfo.get(0), dateInfo.get(1)));
			
			String selectDate = Constant.convertToYYYY_MM_DD(dateInfo.get(0), dateInfo.get(1), dateInfo.get(2));
			mMoreListAdapter.setSelectDate(selectDate);
			mEventListAdapter.setSelectDate(selectDate);
			loadEventData(showMode);
			break;
		default:
			break;
		}
		
		// 320x480 screens keep the layout's own list height
		if (SystemSettings.getW() == 320.0f && SystemSettings.getH() == 480.0f){
			
		} else {
			// Target height is the layout dimension times SystemSettings.getZoomYSize(), truncated
			// to int; a 400px dimension with zoom 1.5 gives 600.
			int scrollHeight = 0;
			if (SystemSettings.getW() == 1080.0f
					)scrollHeight = (int)getResources().getDimension(R.dimen.more_list_view_height_big);
			else scrollHeight = (int)getResources().getDimension(R.dimen.more_list_view_height);
			ViewGroup.LayoutParams tmp = listScrollView.getLayoutParams();
			tmp.height = (int)(scrollHeight*SystemSettings.getZoomYSize());
			listScrollView.setLayoutParams(tmp);
		}
	}
	
	/**
	 * One listener for all header and tab buttons, dispatching on the view id. The tab handlers
	 * reload first and then apply editMode, so the new list keeps the current delete-button state.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.morelist_goto_premonth:
            	goPreMonth();
        		break;
            case R.id.morelist_goto_day:
            	gotoDayListShow(showMode);
            	break;
            case R.id.morelist_goto_nextmonth:
            	goNextMonth();
            	break;
            case R.id.morelist_back:
            	backToLastActivity();
            	break;
            // Undone tab: changes the tab bar image, rebuilds the unfinished-event list, then
            // reapplies editMode. undoneMode is set first because the delete and check-off helpers
            // read it later to pick the adapter.
            case R.id.morelist_tab_undone:
            	
            	undoneMode = true;
            	if (SystemSettings.getW() == 1080.0f
        				)tabBarView.setImageResource(R.drawable.monthlist_tag_1_big);
        		else tabBarView.setImageResource(R.drawable.monthlist_tag_1);
        		moreListBg.setBackgroundResource(R.drawable.monthlist_bg_1);
                loadUndoneEventData(showMode);
                mEventListAdapter.showDeleteButton(editMode);
        		moreListView.setAdapter(mEventListAdapter);
        		moreListView.postInvalidate();
                break;
            // All tab: mirror of the undone tab, rebuilding the full list into mMoreListAdapter.
            case R.id.morelist_tab_all:
            	
            	undoneMode = false;
            	if (SystemSettings.getW() == 1080.0f
        				)tabBarView.setImageResource(R.drawable.monthlist_tag_2_big);
        		else tabBarView.setImageResource(R.drawable.monthlist_tag_2);
        		moreListBg.setBackgroundResource(R.drawable.monthlist_bg_1);
                loadEventData(showMode);
                mMoreListAdapter.showDeleteButton(editMode);
        		moreListView.setAdapter(mMoreListAdapter);
        		moreListView.postInvalidate();
                break;
            case R.id.morelist_tab_edit:
            	// Flips editMode. When leaving edit mode, setImageResource(0) clears the tab
            	// image.
            	editMode = (editMode)? false :true;
            	if (editMode) {
                	if (SystemSettings.getW() == 1080.0f
            				)tabEditButton.setImageResource(R.drawable.monthlist_tag_3_big);
            		else tabEditButton.setImageResource(R.drawable.monthlist_tag_3);
            	} else {
            		tabEditButton.setImageResource(0);
            	}
            	// Only the adapter currently on screen is updated here; the other one receives
            	// editMode at its next tab switch or reload.
            	if (undoneMode) {
            		mEventListAdapter.showDeleteButton(editMode);
            		moreListView.setAdapter(mEventListAdapter);
            		moreListView.postInvalidate();
            	} else {
            		mMoreListAdapter.showDeleteButton(editMode);
            		moreListView.setAdapter(mMoreListAdapter);
            		moreListView.postInvalidate();
            	}
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * Moves the browsed date one month forward and reloads. Calendar.add on MONTH clamps the day
     * to the new month's length, so a 31st becomes the 30th, or the 28th or 29th in February, and
     * that shorter day is then kept for later moves. Only date fields are set, so the time of day
     * from getInstance() does not affect the result.
     */
    public void goNextMonth() {
    	Calendar myCalendar = Calendar.getInstance();
    	myCalendar.set(current_year, current_month - 1, current_day);
    	myCalendar.add(Calendar.MONTH, +1);
    	
    	current_year = myCalendar.get(Calendar.YEAR);
		current_month = (myCalendar.get(Calendar.MONTH) + 1);
		current_day = myCalendar.get(Calendar.DAY_OF_MONTH);
		selectDateText.setText(Constant.convertToYYYY_MM(current_year, current_month));
		
		String selectDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
		mMoreListAdapter.setSelectDate(selectDate);
		mEventListAdapter.setSelectDate(selectDate);
		// loadEventData refills the all-rows adapter; reloadData then rebuilds whichever tab is
		// active, so the undone list also follows the new month.
		loadEventData(MONTH_MODE);
		reloadData();
    }
    
    /**
     * Same as goNextMonth, one month back; a March 31 becomes the last day of February.
     */
    public void goPreMonth() {
    	Calendar myCalendar = Calendar.getInstance();
    	myCalendar.set(current_year, current_month - 1, current_day);
    	myCalendar.add(Calendar.MONTH, -1);
    	
    	current_year = myCalendar.get(Calendar.YEAR);
		current_month = (myCalendar.get(Calendar.MONTH) + 1);
		current_day = myCalendar.get(Calendar.DAY_OF_MONTH);
		selectDateText.setText(Constant.convertToYYYY_MM(current_year, current_month));
		
		String selectDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
		mMoreListAdapter.setSelectDate(selectDate);
		mEventListAdapter.setSelectDate(selectDate);
		loadEventData(MONTH_MODE);
		reloadData();
    }
	
    
	/**
	 * Opens the single-day list for a date and closes this screen with RESULT_OK. In MORE_MODE the
	 * date is the first selected day, parsed from its "year-month-day" text; in MONTH_MODE it is
	 * the browsed date. The target activity is named by package and class strings, so a rename of
	 * that class must be matched here.
	 */
	public void gotoDayListShow(int showMode) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.listResult.DayListShowActivity");
		// This local list shadows the dateInfo field, so the field keeps the date the screen was
		// opened with.
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		Bundle extras = new Bundle();
		switch (showMode) {
		case MORE_MODE:
			String[] splitResult = moreDaysInfo.get(0).split("-");
			int setYear = Integer.parseInt(splitResult[0]);
			int setMonth = Integer.parseInt(splitResult[1]);
			int setDay = Integer.parseInt(splitResult[2]);
			
			dateInfo.add(setYear);
			dateInfo.add(setMonth);
			dateInfo.add(setDay);
			
			extras.putIntegerArrayList("selectDate", dateInfo);
			intent.putExtras(extras);
			break;

		case MONTH_MODE:
			dateInfo.add(current_year);
			dateInfo.add(current_month);
			dateInfo.add(current_day);
			
			extras.putIntegerArrayList("selectDate", dateInfo);
			intent.putExtras(extras);
			break;
		case SEARCH_MODE:
			break;
		default:
			break;
		}

		// setResult must run before finish() for the caller to receive RESULT_OK.
		startActivity(intent);
		setResult(RESULT_OK);
    	finish();
    }
	
	/**
	 * Rebuilds the unfinished-events list: collects the days of the current range, runs
	 * queryRepeatEvent in undone mode for each, hands the new lists to mEventListAdapter and sizes
	 * the list view. queryRepeatEvent leaves out diary rows and occurrences already marked done on
	 * their listed day.
	 */
	public void loadUndoneEventData(int showMode) {
		// daysInfo is filled only for MORE_MODE and MONTH_MODE.
		ArrayList<String> daysInfo = null;
		switch (showMode) {
		case MORE_MODE:
			daysInfo = moreDaysInfo;
			break;

		case MONTH_MODE:
			// For MONTH_MODE one entry is added per day, from 1 up to the count getDaysofMonth()
			// returns once the calendar is set to the browsed date and its fields computed; a
			// count of 31 gives the 1st through the 31st.
			ChineseCalendarGB myCalendar = new ChineseCalendarGB();
			myCalendar.setGregorian(current_year, current_month, current_day);
			myCalendar.computeChineseFields();
			myCalendar.computeSolarTerms();
			daysInfo = new ArrayList<String>();
			for (int i = 1; i <= myCalendar.getDaysofMonth(); i++) {
				daysInfo.add(Constant.convertToYYYY_MM_DD(current_year, current_month, i));
			}
			break;
		case SEARCH_MODE:
			break;
		default:
			break;
		}
		
		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
		_contnetAarrayList = new ArrayList<String>();
		_doneCheckBoxArrayList = new ArrayList<Integer>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_isEvent = new ArrayList<Boolean>();
		_showdateArrayList = new ArrayList<String>();
		_startdateArrayList = new ArrayList<String>();
		_enddateArrayList = new ArrayList<String>();
		_isHead = new ArrayList<Boolean>();
		
		// Each day is queried on its own, and a failure on one day is logged and skipped so the
		// other days still load. loadEventData has no such catch.
		for (int i = 0; i < daysInfo.size(); i++) {
			try {
				queryRepeatEvent(daysInfo.get(i), true);
			} catch (Exception e) {
				Log.d("Catlendar", "db failed.........");
			}
		}
		
		mEventListAdapter.init(_IDArrayList, _dateArrayList, _titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList, _CategoryColorArrayList, _isEvent, _showdateArrayList, _startdateArrayList, _enddateArrayList, _isHead);
		// The list view is sized to hold every row at once: one item height per row plus one more
		// for each day-header row. For 5 rows over 2 days with a 60px item height: 5*60 + 2*60 =
		// 420.
		int list_item_h = 0;
		if (SystemSettings.getW() == 1080.0f
				)list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h_big);
		else list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h);
		ViewGroup.LayoutParams tmp = moreListView.getLayoutParams();
		tmp.height = _IDArrayList.size()*list_item_h;
		for (int i = 0; i < _IDArrayList.size(); i++) {
			if (_isHead.get(i) == true) {
				tmp.height = tmp.height + list_item_h;
			}
		}
		moreListView.setLayoutParams(tmp);
		moreListView.setAdapter(mEventListAdapter);
		moreListView.postInvalidate();
		// A tap on position arg2 opens the event or diary editor for that row, passing the
		// adapter's whole lists along with the tapped row. The listener is replaced on every load,
		// so it always reads the adapter this method filled.
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mEventListAdapter.getIsEvent().get(arg2) == true) {
					ViewEvent(mEventListAdapter.getIDArrayList().get(arg2),mEventListAdapter.getstartDateArrayList().get(arg2),mEventListAdapter.getendDateArrayList().get(arg2),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getendDateArrayList(),mEventListAdapter.getIsEvent());
				} else {
					ViewDiary(mEventListAdapter.getIDArrayList().get(arg2),mEventListAdapter.getstartDateArrayList().get(arg2),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getIsEvent());
				}
			}
		});
	}
	
	/**
	 * Opens DiaryEditActivity for one diary row. It filters the passed lists down to diary rows
	 * (isEvent false), finds the tapped diary's position in that filtered list, and sends the
	 * filtered ids and start dates, that position, the diary id and the row's start date split
	 * into year, month and day.
	 */
	public void ViewDiary(String diary_id, String startDate, List<String> IDArrayList, List<String> startdateArrayList, List<Boolean> isEvent) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.diary.DiaryEditActivity");
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		String[] DateResult = startDate.split("-");
		int startyear = Integer.parseInt(DateResult[0]);
		int startmonth = Integer.parseInt(DateResult[1]);
		int startday = Integer.parseInt(DateResult[2]);
		dateInfo.add(startyear);
		dateInfo.add(startmonth);
		dateInfo.add(startday);
		
		int index = 0;
		Bundle extras = new Bundle();
		
		List<String> tmpIDArrayList = new ArrayList<String>();
		List<String> tmpstartdateArrayList = new ArrayList<String>();
		
		for (int i = 0; i < IDArrayList.size(); i++) {
			if (isEvent.get(i) == false) {
				tmpIDArrayList.add(IDArrayList.get(i));
				tmpstartdateArrayList.add(startdateArrayList.get(i));
			}
		}
		String[] IDArray = new String[tmpIDArrayList.size()]; 
		for (int i = 0; i < IDArray.length; i++) {
			// The match compares references with ==, which succeeds because diary_id is an element
			// taken from the same list. If that String object appears more than once, the last
			// match wins; with no match, index stays 0.
			if (tmpIDArrayList.get(i) == diary_id) {
				index = i;
			}
			
			IDArray[i] = tmpIDArrayList.get(i);
		}
		extras.putInt("index", index);
		extras.putStringArray("ID_Array", IDArray);
		// The cast holds because tmpstartdateArrayList is created as an ArrayList above.
		extras.putStringArrayList("startDateArray", (ArrayList<String>) tmpstartdateArrayList);
		
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("diary_id", diary_id);
		intent.putExtras(extras);
		startActivityForResult(intent, CALL_DIARY_EDIT);
	}
	
	/**
	 * Opens EventEditActivity for one event occurrence. It keeps only event rows, then finds the
	 * tapped occurrence by the same id object and an equal start date, since a repeating event
	 * appears several times with one id. It also sends the tapped start and end dates and the
	 * browsed date as "selectDate".
	 */
	public void ViewEvent(String event_id, String startDate, String endDate, List<String> IDArrayList, List<String> startdateArrayList, List<String> enddateArrayList, List<Boolean> isEvent) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.event.EventEditActivity");
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);
		
		int index = 0;
		Bundle extras = new Bundle();
		
		List<String> tmpIDArrayList = new ArrayList<String>();
		List<String> tmpstartdateArrayList = new ArrayList<String>();
		List<String> tmpenddateArrayList = new ArrayList<String>();
		
		for (int i = 0; i < IDArrayList.size(); i++) {
			if (isEvent.get(i) == true) {
				tmpIDArrayList.add(IDArrayList.get(i));
				tmpstartdateArrayList.add(startdateArrayList.get(i));
				tmpenddateArrayList.add(enddateArrayList.get(i));
			}
		}
		
		String[] IDArray = new String[tmpIDArrayList.size()]; 
		for (int i = 0; i < IDArray.length; i++) {
			// Start-date equality tells apart occurrences of one repeating event; as in ViewDiary
			// the id is compared by reference, and index stays 0 when nothing matches.
			if (tmpIDArrayList.get(i) == event_id && tmpstartdateArrayList.get(i).equals(startDate)) {
				index = i;
			}
			
			IDArray[i] = tmpIDArrayList.get(i);
		}
		extras.putInt("index", index);
		extras.putStringArray("ID_Array", IDArray);
		extras.putStringArrayList("startRepeatDateArray", (ArrayList<String>) tmpstartdateArrayList);
		extras.putStringArrayList("endRepeatDateArray", (ArrayList<String>) tmpenddateArrayList);
		
		extras.putString("startRepeatDate", startDate);
		extras.putString("endRepeatDate", endDate);
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("event_id", event_id);
		intent.putExtras(extras);
		startActivityForResult(intent, CALL_EVENT_EDIT);
	}
	
	/**
	 * Rebuilds the full list for the current range: one queryRepeatEvent call per day, in day
	 * order, then the new lists go to mMoreListAdapter, the list view is resized and its click
	 * listener replaced. Unlike loadUndoneEventData it catches no exceptions, so a failing day
	 * stops the whole load.
	 */
	public void loadEventData(int showMode) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();
		
		ArrayList<String> daysInfo = null;
		String queryText = "";
		switch (showMode) {
		case MORE_MODE:
			String[] startDateResult = moreDaysInfo.get(0).split("-");
			String[] EndDateResult = moreDaysInfo.get(moreDaysInfo.size() - 1).split("-");
			int this_start_year = Integer.parseInt(startDateResult[0]);
			int this_start_month = Integer.parseInt(startDateResult[1]);
			int this_start_day = Integer.parseInt(startDateResult[2]);
			int this_start_sum = this_start_year*10000 + this_start_month*100 + this_start_day;
			
			int this_end_year = Integer.parseInt(EndDateResult[0]);
			int this_end_month = Integer.parseInt(EndDateResult[1]);
			int this_end_day = Integer.parseInt(EndDateResult[2]);
			int this_end_sum = this_end_year*10000 + this_end_month*100 + this_end_day;
			String queryMoreDaysKey = " OR ((start_date_sum >= " + this_start_sum + " AND start_date_sum <= " + this_end_sum + ") OR " + 
					"(end_date_sum   >= " + this_start_sum + " AND end_date_sum <= " + this_end_sum + ") OR " + 
					"(start_date_sum   < " + this_start_sum + " AND end_date_sum > " + this_end_sum + "))";
			for (int i = 0; i < moreDaysInfo.size(); i++) {
				if (i == moreDaysInfo.size() - 1) {
					queryText += "start_date = '" + moreDaysInfo.get(i) + "'" + queryMoreDaysKey;
				} else {
					queryText += "start_date = '" + moreDaysInfo.get(i) + "' or ";
				}
			}
			daysInfo = moreDaysInfo;
			break;

		case MONTH_MODE:
			ChineseCalendarGB myCalendar = new ChineseCalendarGB();
			myCalendar.setGregorian(current_year, current_month, current_day);
			myCalendar.computeChineseFields();
			myCalendar.computeSolarTerms();
			daysInfo = new ArrayList<String>();
			for (int i = 1; i <= myCalendar.getDaysofMonth(); i++) {
				daysInfo.add(Constant.convertToYYYY_MM_DD(current_year, current_month, i));
			}
			break;
		case SEARCH_MODE:
			break;
		default:
			break;
		}
		
		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
		_contnetAarrayList = new ArrayList<String>();
		_doneCheckBoxArrayList = new ArrayList<Integer>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_isEvent = new ArrayList<Boolean>();
		_showdateArrayList = new ArrayList<String>();
		_startdateArrayList = new ArrayList<String>();
		_enddateArrayList = new ArrayList<String>();
		_isHead = new ArrayList<Boolean>();
		
		// Days are processed in order and every row for a day is appended before the next day
		// starts, which keeps each day's rows together; queryRepeatEvent marks only the first of
		// them as a header.
		for (int i = 0; i < daysInfo.size(); i++) {
			queryRepeatEvent(daysInfo.get(i), false);
		}
		
		// The adapter gets the freshly built lists; the list view height is computed the same way
		// as in loadUndoneEventData.
		mMoreListAdapter.init(_IDArrayList, _dateArrayList, _titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList, _CategoryColorArrayList, _isEvent, _showdateArrayList, _startdateArrayList, _enddateArrayList, _isHead);
		int list_item_h = 0;
		if (SystemSettings.getW() == 1080.0f
				)list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h_big);
		else list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h);
		ViewGroup.LayoutParams tmp = moreListView.getLayoutParams();
		tmp.height = _IDArrayList.size()*list_item_h;
		for (int i = 0; i < _IDArrayList.size(); i++) {
			if (_isHead.get(i) == true) {
				tmp.height = tmp.height + list_item_h;
			}
		}
		moreListView.setLayoutParams(tmp);
		moreListView.setAdapter(mMoreListAdapter);
		moreListView.postInvalidate();
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mMoreListAdapter.getIsEvent().get(arg2) == true) {
					ViewEvent(mMoreListAdapter.getIDArrayList().get(arg2),mMoreListAdapter.getstartDateArrayList().get(arg2),mMoreListAdapter.getendDateArrayList().get(arg2),mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getendDateArrayList(),mMoreListAdapter.getIsEvent());
				} else {
					ViewDiary(mMoreListAdapter.getIDArrayList().get(arg2),mMoreListAdapter.getstartDateArrayList().get(arg2),mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getIsEvent());
				}
			}
		});
		// The helper opened at the top is closed only after the whole load; queryRepeatEvent opens
		// and closes its own helpers for each day.
		iGameDB.close();
	}
	
	/**
	 * Looks up a category's color: queries column index 2 of table dbName for the row whose title
	 * equals the category name. Only exactly one match counts; zero or several give 0. The row
	 * text is split on "pritara_split" and its first piece is parsed as an index into
	 * CategoryColors.arrays, so a stored 3 yields CategoryColors.arrays[3]; a value outside that
	 * array throws.
	 */
	public int queryCategoryColor(String dbName, String title) {
		int color = 0;
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(dbName);
		iGameDB.createTable();
		
		int[] queryShow = {2};
        String queryKey = "title=?";
        String[] queryCondition = {title};
        
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();
        if (queryResult.size() == 1) {
        	String[] splitResult = ((String) queryResult.get(0)).split("pritara_split");
    		color = Integer.parseInt(splitResult[0]);
    		color = CategoryColors.arrays[color];
        }
        
		return color;
	}
	
	/**
	 * Closes the screen. In MONTH_MODE it first returns the browsed date as "selectDate" with
	 * RESULT_OK and also writes it into CalendarMainActivity's static date fields; in MORE_MODE no
	 * result is set, so the caller sees RESULT_CANCELED.
	 */
	public void backToLastActivity() {
    	if (showMode == MONTH_MODE) {
    		Intent intent = new Intent();
    		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
    		dateInfo.add(current_year);
    		dateInfo.add(current_month);
    		dateInfo.add(current_day);
    		Bundle extras = new Bundle();
    		extras.putIntegerArrayList("selectDate", dateInfo);
    		
    		intent.putExtras(extras);
    		setResult(RESULT_OK, intent);
    		
    		CalendarMainActivity.current_year = current_year;
    		CalendarMainActivity.current_month = current_month;
    		CalendarMainActivity.current_day = current_day;
    	}
    	finish();
    }
	
	/**
	 * Set once in onCreate from the intent; -1 only before that.
	 */
	private int showMode = -1;
	
	/**
	 * Marks one occurrence as done on the day it is listed under. Row data comes from the adapter
	 * on screen, chosen by undoneMode, and the stored values are event id, listed day, occurrence
	 * start and the listed day as a year*10000 + month*100 + day sum. queryFinishEvent later
	 * matches on the same id, listed day and start, so a multi-day occurrence is checked
	 * separately on each of its days.
	 */
	private void addFinishEvent(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();
		
		
		String finishID;
		String finishDate;
		String startDate;
		if (undoneMode) {
			finishID = mEventListAdapter.getIDArrayList().get(index);
			finishDate = mEventListAdapter.getshowDateArrayList().get(index);
			startDate = mEventListAdapter.getstartDateArrayList().get(index);
			
		} else {
			finishID = mMoreListAdapter.getIDArrayList().get(index);
			finishDate = mMoreListAdapter.getshowDateArrayList().get(index);
			startDate = mMoreListAdapter.getstartDateArrayList().get(index);
		}
		
		
		String event_id = String.valueOf(finishID);
		ArrayList<String> insertValue = new ArrayList<String>();
    	insertValue.add("null");
    	insertValue.add(event_id);
    	insertValue.add(finishDate);
    	insertValue.add(startDate);
    	
    	// A listed day with month 5 and day 10 gives year*10000 + 510.
    	String[] splitResult = finishDate.split("-");
		int finishYear = Integer.parseInt(splitResult[0]);
		int finishMonth = Integer.parseInt(splitResult[1]);
		int finishDay = Integer.parseInt(splitResult[2]);
		int finish_sum = finishYear*10000 + finishMonth*100 + finishDay;
		
		insertValue.add(String.valueOf(finish_sum));
    	
    	iGameDB.insert(insertValue);
		
		iGameDB.close();
	}
	
	/**
	 * Removes done-marks for the row at index in the adapter on screen. deleteAll removes every
	 * mark for the event id. Otherwise a repeatdateSum of 0 removes only the mark for this listed
	 * day and occurrence start, and a non-zero value removes every mark dated after that sum,
	 * which deleteEventData uses after cutting a series short.
	 */
	private void deleteFinishEvent(int index, boolean deleteAll, int repeatdateSum) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();
		
		String finishID;
		String finishDate;
		String startDate;
		if (undoneMode) {
			finishID = mEventListAdapter.getIDArrayList().get(index);
			finishDate = mEventListAdapter.getshowDateArrayList().get(index);
			startDate = mEventListAdapter.getstartDateArrayList().get(index);
			
		} else {
			finishID = mMoreListAdapter.getIDArrayList().get(index);
			finishDate = mMoreListAdapter.getshowDateArrayList().get(index);
			startDate = mMoreListAdapter.getstartDateArrayList().get(index);
		}
		
		String deleteCommand;
		if (deleteAll) {
			deleteCommand = "( event_id == '" + finishID + "' )";
			iGameDB.deleteUseCommand(deleteCommand);
		} else {
			if (repeatdateSum == 0) {
				deleteCommand = "( event_id == '" + finishID + "' AND " +
				"finish_date == '" + finishDate + "' AND " +
				"start_date == '" + startDate + "' )";
			} else {
				deleteCommand = "( event_id == '" + finishID + "' AND " +
				"finish_date_sum > '" + repeatdateSum + "' )";
			}
			
			iGameDB.deleteUseCommand(deleteCommand);
		}
		
		iGameDB.close();
	}
	
	/**
	 * Builds the delete confirmation for the row at deleteIndex. For an event it reads the repeat
	 * code first: a repeating event gets two choices, deleteEventData type 1 for this occurrence
	 * only and type 2 for this and later ones, while a one-off event gets a single OK that deletes
	 * it as type 0. A diary row gets an OK that calls deleteDiaryData. Cancel closes the dialog
	 * without changes.
	 */
	public void showDeleteAlertDialog(final int Type) {
		// 顯示刪除確認訊息
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
		if (Type == EVENT_LIST_DELETE) {
			// Kept in a field because the button listeners run later and pass it on as
			// repeatSelect.
			isRepeatEvent = isRepeatEvent(deleteIndex);
			deleteAlertDialog.setTitle(R.string.delete_title);
			if (isRepeatEvent > 0) {
				deleteAlertDialog.setPositiveButton(R.string.eventdeletetype0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteEventData(deleteIndex, 1, isRepeatEvent);
							}
						});

				deleteAlertDialog.setNeutralButton(R.string.eventdeletetype1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteEventData(deleteIndex, 2, isRepeatEvent);
							}
						});
			} else {
				deleteAlertDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteEventData(deleteIndex, 0, isRepeatEvent);
							}
						});
			}
		} else if (Type == DIARY_LIST_DELETE) {
			deleteAlertDialog.setTitle(R.string.delete_title);
			deleteAlertDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							deleteDiaryData(deleteIndex);
						}
					});
		}
		deleteAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Deletes the event behind the row at index, read from the adapter on screen. Type 0 removes
	 * the event row, its done-marks and its reminders; type 1 hides this one occurrence through an
	 * event_repeat_delete row for its start date; type 2 ends the series just before this
	 * occurrence, or removes it entirely when the tapped occurrence is the first. One-day and
	 * multi-day events differ only in type 2.
	 */
	public void deleteEventData(int index, int Type, int repeatSelect) {
		String eventdate;
		String startdate;
		String enddate;
		String delteID;
		if (undoneMode) {
			delteID = mEventListAdapter.getIDArrayList().get(index);
			startdate = mEventListAdapter.getstartDateArrayList().get(index);
			enddate = mEventListAdapter.getendDateArrayList().get(index);
			
			// eventdate is the series' first start; comparing it with the tapped occurrence's
			// start tells whether this is the first occurrence.
			eventdate = queryEventStartDate(delteID);
			
		} else {
			delteID = mMoreListAdapter.getIDArrayList().get(index);
			startdate = mMoreListAdapter.getstartDateArrayList().get(index);
			enddate = mMoreListAdapter.getendDateArrayList().get(index);
			
			eventdate = queryEventStartDate(delteID);
		}
		
		// startdate equals enddate when the occurrence lasts a single day.
		if (startdate.equals(enddate)) {
			if (Type == 0) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event");
				iGameDB.createTable();
				iGameDB.delete(delteID);
				iGameDB.close();
				deleteFinishEvent(index, true, 0);
				// Reminders are removed by id through RemindShowActivity once the event row is
				// gone.
				RemindShowActivity.deleteRemind(delteID, mContext);
				RemindShowActivity.stopAlarmService(delteID, mContext);
				reloadData();
			} else if (Type == 1) {
				// The stored values are the event id and the occurrence start twice;
				// isRepeatDeleteEvent looks for exactly this pairing, so queryRepeatEvent then
				// skips that occurrence.
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event_repeat_delete");
				iGameDB.createTable();
				String event_id = String.valueOf(delteID);
				String showdate = startdate;
				ArrayList<String> insertValue = new ArrayList<String>();
				insertValue.add("null");
				insertValue.add(event_id);
				insertValue.add(startdate);
				insertValue.add(showdate);
				
				iGameDB.insert(insertValue);
				iGameDB.close();
				reloadData();
			} else if (Type == 2) {
				// Type 2 for one-day occurrences: step back one repeat period from the tapped
				// start to reach the previous occurrence, which becomes the new last one. A weekly
				// occurrence on the 17th gives the 10th.
				String event_id = String.valueOf(delteID);
				
				String[] startDatesplitResult = startdate.split("-");
				int startYear = Integer.parseInt(startDatesplitResult[0]);
				int startMonth = Integer.parseInt(startDatesplitResult[1]);
				int startDay = Integer.parseInt(startDatesplitResult[2]);
				
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				myCalendar.set(Calendar.YEAR, startYear);
				myCalendar.set(Calendar.MONTH, startMonth - 1);
				myCalendar.set(Calendar.DATE, startDay);
				myCalendar.set(Calendar.HOUR_OF_DAY, 0);
				myCalendar.set(Calendar.MINUTE, 0);
				myCalendar.set(Calendar.SECOND, 0);
				myCalendar.set(Calendar.MILLISECOND, 0);
				
				String repeatOneDay = "";
				// For the first occurrence there is no earlier one, so repeatOneDay stays empty
				// and the whole series is deleted below.
				if (eventdate.equals(startdate) == false){
					switch (repeatSelect) {
					case 1:
						myCalendar.add(Calendar.DATE, -1);
						break;
					case 2:
						myCalendar.add(Calendar.DATE, -7);
						break;
					case 3:
						myCalendar.add(Calendar.DATE, -14);
						break;
					case 4:
						myCalendar.add(Calendar.MONTH, -1);
						break;
					case 5:
						myCalendar.add(Calendar.YEAR, -1);
						break;
					default:
						break;
					}
					
					repeatOneDay = (Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) + 1, myCalendar.get(Calendar.DATE)));
				}
				
				// Removing the whole series also clears its event_repeat_delete rows, done-marks
				// and reminders.
				if (repeatOneDay.equals("")) {
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();
					iGameDB.delete(delteID);

					iGameDB.setTable("event_repeat_delete");
					iGameDB.createTable();
					
					String deleteCommand = "( event_id == '" + delteID + "' )";

					iGameDB.deleteUseCommand(deleteCommand);
					iGameDB.close();
					deleteFinishEvent(index, true, 0);
					RemindShowActivity.deleteRemind(delteID, mContext);
					RemindShowActivity.stopAlarmService(delteID, mContext);
				} else {
					String[] splitResult = repeatOneDay.split("-");
					int repeatYear = Integer.parseInt(splitResult[0]);
					int repeatMonth = Integer.parseInt(splitResult[1]);
					int repeatDay = Integer.parseInt(splitResult[2]);
					// repeat_period receives the new last date and repeat_date_sum its year*10000
					// + month*100 + day sum; with repeat_period no longer empty, queryRepeatEvent
					// lists the series only on days up to that sum.
					int repeat_sum = repeatYear*10000 + repeatMonth*100 + repeatDay;
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();
					
					List<String> updateKey = new ArrayList<String>();
					updateKey.clear();
					updateKey.add("repeat_period");
					updateKey.add("repeat_date_sum");
					List<String> updateValue = new ArrayList<String>();
					updateValue.clear();
					updateValue.add(repeatOneDay);
					updateValue.add(String.valueOf(repeat_sum));
					iGameDB.update(event_id, updateKey, updateValue);
					iGameDB.close();
					
					// Done-marks dated after the new end are removed, keeping those of occurrences
					// still shown.
					deleteFinishEvent(index, false, repeat_sum);
				}
				reloadData();
			}
		} else {
			// Types 0 and 1 for multi-day occurrences repeat the one-day steps; type 1 still
			// records only the occurrence start, which is what isRepeatDeleteEvent checks.
			if (Type == 0) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event");
				iGameDB.createTable();
				iGameDB.delete(delteID);
				iGameDB.close();
				deleteFinishEvent(index, true, 0);
				RemindShowActivity.deleteRemind(delteID, mContext);
				RemindShowActivity.stopAlarmService(delteID, mContext);
				reloadData();
			} else if (Type == 1) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event_repeat_delete");
				iGameDB.createTable();
				String event_id = String.valueOf(delteID);
				String showdate = startdate;
				ArrayList<String> insertValue = new ArrayList<String>();
				insertValue.add("null");
				insertValue.add(event_id);
				insertValue.add(startdate);
				insertValue.add(showdate);
				
				iGameDB.insert(insertValue);
				iGameDB.close();
				reloadData();
			} else if (Type == 2) {
				// Type 2 for multi-day occurrences: the new last date is the end of the previous
				// occurrence, found by stepping back one period from the tapped start and forward
				// by the gap from start to end.
				String event_id = String.valueOf(delteID);
				
				String[] startDatesplitResult = startdate.split("-");
				String[] endDatesplitResult = enddate.split("-");
				int startYear = Integer.parseInt(startDatesplitResult[0]);
				int startMonth = Integer.parseInt(startDatesplitResult[1]);
				int startDay = Integer.parseInt(startDatesplitResult[2]);
				
				int endYear = Integer.parseInt(endDatesplitResult[0]);
				int endMonth = Integer.parseInt(endDatesplitResult[1]);
				int endDay = Integer.parseInt(endDatesplitResult[2]);
				
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				myCalendar.set(Calendar.YEAR, startYear);
				myCalendar.set(Calendar.MONTH, startMonth - 1);
				myCalendar.set(Calendar.DATE, startDay);
				myCalendar.set(Calendar.HOUR_OF_DAY, 0);
				myCalendar.set(Calendar.MINUTE, 0);
				myCalendar.set(Calendar.SECOND, 0);
				myCalendar.set(Calendar.MILLISECOND, 0);
				
				Calendar myCalendar2 = Calendar.getInstance();
				myCalendar2.setTimeInMillis(System.currentTimeMillis());
				myCalendar2.set(Calendar.YEAR, endYear);
				myCalendar2.set(Calendar.MONTH, endMonth - 1);
				myCalendar2.set(Calendar.DATE, endDay);
				myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
				myCalendar2.set(Calendar.MINUTE, 0);
				myCalendar2.set(Calendar.SECOND, 0);
				myCalendar2.set(Calendar.MILLISECOND, 0);
				
				long startTimeInMillis = myCalendar.getTimeInMillis();
				long interval = myCalendar2.getTimeInMillis() - startTimeInMillis;
				
				// Unlike in queryRepeatEvent, no one is added here, so diffDay is the plain gap
				// from start to end, rounded to whole days. For example, 05-10 to 05-12 gives 2.
				int diffDay = (int) Math.round(interval / 86400000d);
				
				String repeatOneDay = "";
				int notshowDay = 0;
				if (eventdate.equals(startdate) == false){
					switch (repeatSelect) {
					case 1:
						myCalendar.add(Calendar.DATE, diffDay - 1);
						break;
					case 2:
						// Weekly example: tapped occurrence from the 17th to the 19th, diffDay 2,
						// gives 17 + 2 - 7, the 12th, which is the end of the occurrence that
						// began on the 10th.
						myCalendar.add(Calendar.DATE, diffDay - 7);
						break;
					case 3:
						myCalendar.add(Calendar.DATE, diffDay - 14);
						break;
					case 4:
						// Monthly and yearly steps go back a whole month or year first and then
						// forward by diffDay, so month lengths come from the calendar.
						myCalendar.add(Calendar.MONTH, -1);
						myCalendar.add(Calendar.DATE, diffDay);
						break;
					case 5:
						myCalendar.add(Calendar.YEAR, -1);
						myCalendar.add(Calendar.DAY_OF_YEAR, diffDay);
						break;
					default:
						break;
					}
					
					long repeatTimeInMillis = myCalendar.getTimeInMillis();
					
					repeatOneDay = (Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) + 1, myCalendar.get(Calendar.DATE)));
					// When the new end is not before this occurrence's start, notshowDay counts
					// the days from the start through the new end. One event_repeat_delete row,
					// hiding the occurrence that starts that day, is written for each such day below.
					if (repeatTimeInMillis >= startTimeInMillis) {
						long interval2 = repeatTimeInMillis - startTimeInMillis;
						
						notshowDay = (int) Math.round(interval2 / 86400000d) + 1;
					}
				}
				
				
				if (repeatOneDay.equals("")) {
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();
					iGameDB.delete(delteID);

					iGameDB.setTable("event_repeat_delete");
					iGameDB.createTable();
					
					String deleteCommand = "( event_id == '" + delteID + "' )";

					iGameDB.deleteUseCommand(deleteCommand);
					iGameDB.close();
					deleteFinishEvent(index, true, 0);
					RemindShowActivity.deleteRemind(delteID, mContext);
					RemindShowActivity.stopAlarmService(delteID, mContext);
				} else {
					String[] splitResult = repeatOneDay.split("-");
					int repeatYear = Integer.parseInt(splitResult[0]);
					int repeatMonth = Integer.parseInt(splitResult[1]);
					int repeatDay = Integer.parseInt(splitResult[2]);
					int repeat_sum = repeatYear*10000 + repeatMonth*100 + repeatDay;
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();
					
					List<String> updateKey = new ArrayList<String>();
					updateKey.clear();
					updateKey.add("repeat_period");
					updateKey.add("repeat_date_sum");
					List<String> updateValue = new ArrayList<String>();
					updateValue.clear();
					updateValue.add(repeatOneDay);
					updateValue.add(String.valueOf(repeat_sum));
					iGameDB.update(event_id, updateKey, updateValue);
					iGameDB.close();
					
					deleteFinishEvent(index, false, repeat_sum);
					
					iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event_repeat_delete");
					iGameDB.createTable();
					
					// Daily example with three-day occurrences: tapping the one from the 17th to
					// the 19th gives diffDay 2 and a new end of the 18th, so notshowDay is 2 and
					// rows are written hiding the occurrences that start on the 17th and 18th,
					// which the new end would otherwise still list.
					for (int i = 0; i < notshowDay; i++) {
						myCalendar.setTimeInMillis(startTimeInMillis);
						myCalendar.add(Calendar.DATE, i);
						
						String notShowDate = (Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) + 1, myCalendar.get(Calendar.DATE)));
						
						ArrayList<String> insertValue = new ArrayList<String>();
						insertValue.add("null");
						insertValue.add(event_id);
						insertValue.add(notShowDate);
						insertValue.add(notShowDate);
						
						iGameDB.insert(insertValue);
					}
					
					iGameDB.close();
				}
				reloadData();
			}
		}
	}
	
	/**
	 * Rebuilds the list for the active tab, reapplies editMode and sets that adapter on the list
	 * view again.
	 */
	public void reloadData() {
		if (undoneMode) {
			loadUndoneEventData(showMode);
            mEventListAdapter.showDeleteButton(editMode);
    		moreListView.setAdapter(mEventListAdapter);
    		moreListView.postInvalidate();
		} else {
			loadEventData(showMode);
            mMoreListAdapter.showDeleteButton(editMode);
    		moreListView.setAdapter(mMoreListAdapter);
    		moreListView.postInvalidate();
		}
	}
	
	/**
	 * Deletes a diary row by id from the diary table, taking the id from the adapter on screen,
	 * then rebuilds the active tab the same way reloadData does.
	 */
	public void deleteDiaryData(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		
		String delteID;
		if (undoneMode) {
			delteID = mEventListAdapter.getIDArrayList().get(index);
			
		} else {
			delteID = mMoreListAdapter.getIDArrayList().get(index);
		}
		iGameDB.delete(delteID);
		iGameDB.close();
		
		if (undoneMode) {
			loadUndoneEventData(showMode);
            mEventListAdapter.showDeleteButton(editMode);
    		moreListView.setAdapter(mEventListAdapter);
    		moreListView.postInvalidate();
		} else {
			loadEventData(showMode);
            mMoreListAdapter.showDeleteButton(editMode);
    		moreListView.setAdapter(mMoreListAdapter);
    		moreListView.postInvalidate();
		}
	}
	
	/**
	 * Returns 1 when exactly one done-mark matches the event id, the listed day and the occurrence
	 * start, and 0 otherwise; duplicate marks also give 0.
	 */
	private int queryFinishEvent(String ID, String finishDate, String startDate) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();
		
		int[] queryShow = {1, 2};
        String[] queryCondition = null;
        String queryKey = "( event_id == '" + ID + "'  AND " 
						+ "finish_date == '" + finishDate + "' AND "
						+ "start_date == '" + startDate + "' )";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();

        int checked = 0;
        if (queryResult.size() == 1) {
        	checked = 1;
        }
        
		return checked;
	}
	
	/**
	 * Appends to the shared lists every row to be listed on the day todayInfo, a "year-month-day"
	 * string. One query fetches repeating rows that have started and not ended by that day, plus
	 * non-repeating rows whose span covers it; each result is expanded by its repeat code into
	 * zero or more occurrences whose span contains the day. unDoneMode drops diary rows and
	 * occurrences already done that day, and occurrences hidden in event_repeat_delete are
	 * skipped.
	 */
	public void queryRepeatEvent(String todayInfo, boolean unDoneMode) {
		
		String[] todayResult = todayInfo.split("-");
		int this_day_year = Integer.parseInt(todayResult[0]);
		int this_day_month = Integer.parseInt(todayResult[1]);
		int this_day_day = Integer.parseInt(todayResult[2]);
		// Dates become year*10000 + month*100 + day, so a later date always gives a larger number:
		// a 12-31 ends in 1231 and the next day begins the next year's thousands with 0101. The
		// _sum columns in the queries are compared in this encoding.
		int this_day_sum = this_day_year*10000 + this_day_month*100 + this_day_day;
		
		int[] queryShow = {0, 1, 3, 4, 8, 9, 13, 14, 5, 17};
        // Repeating rows qualify when the day is on or after start_date_sum and either
        // repeat_period is empty or repeat_date_sum is 0 or not before the day; a repeat_date_sum
        // of 0 means no end. deleteEventData sets both repeat_period and repeat_date_sum when it
        // shortens a series.
        String queryKey = "(( end_date_sum >= start_date_sum)" + // 判斷開始結束日期合理性
        				  " AND ( repeat > 0 )" +  // 重複事件
        				  " AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) )" + // 重複事件
        				  " AND ( " + this_day_sum + " >= start_date_sum ) AND " 
        					+ "( ( repeat_period == '' ) OR "
        					+ "(( repeat_date_sum  >= " + this_day_sum + " ) OR (repeat_date_sum ==0)) ))";
	
        // Start and end are both parsed from todayInfo, so this_start_sum and this_end_sum both
        // equal this_day_sum, and the three range tests in queryKey2 together accept any
        // non-repeating row whose span includes the day.
        String[] sstartDateResult = todayInfo.split("-");
        String[] eendDateResult = todayInfo.split("-");
        int this_start_year = Integer.parseInt(sstartDateResult[0]);
        int this_start_month = Integer.parseInt(sstartDateResult[1]);
        int this_start_day = Integer.parseInt(sstartDateResult[2]);
        int this_start_sum = this_start_year*10000 + this_start_month*100 + this_start_day;
        
        int this_end_year = Integer.parseInt(eendDateResult[0]);
        int this_end_month = Integer.parseInt(eendDateResult[1]);
        int this_end_day = Integer.parseInt(eendDateResult[2]);
        int this_end_sum = this_end_year*10000 + this_end_month*100 + this_end_day;
        
        String queryKey2 = "OR (( repeat == 0 )" +
				" AND" + 
				" ((start_date_sum >= " + this_start_sum + " AND start_date_sum <= " + this_end_sum + ") OR " + 
				"(end_date_sum   >= " + this_start_sum + " AND end_date_sum <= " + this_end_sum + ") OR " + 
				"(start_date_sum   < " + this_start_sum + " AND end_date_sum > " + this_end_sum + ")))";
        
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();
		
		
        // Rows come back as EventFormat objects; a row with an empty title is handled below as a
        // diary entry, shown with its category as title and a color from diary_category.
        List<EventFormat> queryResult = iGameDB.unionEvent("event", "diary", queryShow, queryKey + queryKey2, null);
        iGameDB.close();
        
        int check_startSum;
        int check_endSum;
        String lastHeadDay = "";
    	
    	int repeatSelect;
    	int repeat_day_ofWeek = 0, this_day_ofWeek = 0;
        for (int m = 0; m < queryResult.size(); m++) {
        	EventFormat event =  queryResult.get(m);
        	String id = event.getID();
        	String title = event.getTitle();
        	String content = event.getContent();
        	String category = event.getCategory();
        	boolean allday = event.isAllDay();
        	String startTime = event.getStartTime();
        	
        	// The all-day label replaces the start time for rows marked all day.
        	String alldayText = this.getResources().getString(R.string.all_day);
        	
        	String startDate = event.getStartDate();
			String endDate = event.getEndDate();
			
        	check_startSum = event.getStartDateSum();
        	check_endSum = event.getEndDateSum();
        	repeatSelect = event.getRepeatSelected();
        	
        	String[] startDateResult = startDate.split("-");
        	int repeat_start_year = Integer.parseInt(startDateResult[0]);
        	int repeat_start_month = Integer.parseInt(startDateResult[1]);
        	int repeat_start_day = Integer.parseInt(startDateResult[2]);
        	
        	String[] EndDateResult = endDate.split("-");
        	int repeat_end_year = Integer.parseInt(EndDateResult[0]);
        	int repeat_end_month = Integer.parseInt(EndDateResult[1]);
        	int repeat_end_day = Integer.parseInt(EndDateResult[2]);
        	
        	// Three midnight timestamps: the listed day and the row's first start and end. Time
        	// fields are zeroed so differences are whole days, apart from daylight-saving shifts
        	// that the rounding below absorbs.
        	Calendar thisDaycalendar = Calendar.getInstance();
        	thisDaycalendar.setTimeInMillis(System.currentTimeMillis());
        	thisDaycalendar.set(Calendar.YEAR, this_day_year);
        	thisDaycalendar.set(Calendar.MONTH, this_day_month - 1);
        	thisDaycalendar.set(Calendar.DATE, this_day_day);
        	thisDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
        	thisDaycalendar.set(Calendar.MINUTE, 0);
        	thisDaycalendar.set(Calendar.SECOND, 0);
        	thisDaycalendar.set(Calendar.MILLISECOND, 0);
        	long thisdayTimeInMillis = thisDaycalendar.getTimeInMillis();
        	
        	Calendar repeatStartDaycalendar = Calendar.getInstance();
        	repeatStartDaycalendar.setTimeInMillis(System.currentTimeMillis());
        	repeatStartDaycalendar.set(Calendar.YEAR, repeat_start_year);
        	repeatStartDaycalendar.set(Calendar.MONTH, repeat_start_month - 1);
        	repeatStartDaycalendar.set(Calendar.DATE, repeat_start_day);
        	repeatStartDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
        	repeatStartDaycalendar.set(Calendar.MINUTE, 0);
        	repeatStartDaycalendar.set(Calendar.SECOND, 0);
        	repeatStartDaycalendar.set(Calendar.MILLISECOND, 0);
        	long repeat_startdayTimeInMillis = repeatStartDaycalendar.getTimeInMillis();
        	
        	Calendar repeatEndDaycalendar = Calendar.getInstance();
        	repeatEndDaycalendar.setTimeInMillis(System.currentTimeMillis());
        	repeatEndDaycalendar.set(Calendar.YEAR, repeat_end_year);
        	repeatEndDaycalendar.set(Calendar.MONTH, repeat_end_month - 1);
        	repeatEndDaycalendar.set(Calendar.DATE, repeat_end_day);
        	repeatEndDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
        	repeatEndDaycalendar.set(Calendar.MINUTE, 0);
        	repeatEndDaycalendar.set(Calendar.SECOND, 0);
        	repeatEndDaycalendar.set(Calendar.MILLISECOND, 0);
        	long repeat_enddayTimeInMillis = repeatEndDaycalendar.getTimeInMillis();

        	long interval = repeat_enddayTimeInMillis - repeat_startdayTimeInMillis;
        	
        	// diffDay is the event's length in days, counting both ends: the gap rounded to whole
        	// days, plus one. For example, 2013-05-01 to 2013-05-03 gives 3. The repeat cases below
        	// use it as the span of each occurrence.
        	int diffDay = (int) Math.round(interval / 86400000d) + 1;
        	// repeatSelect decides the expansion: 0 one-off, 1 every day, 2 every week, 3 every
        	// two weeks, 4 every month, 5 every year, matching the steps deleteEventData uses.
        	// Other codes add nothing.
        	switch(repeatSelect) {
        	// 單次事件
        	case 0:
        	// The span is checked again here against the day's sum before anything is added.
        	if (check_startSum <= this_day_sum && check_endSum >= this_day_sum) {
        		// In undone mode only event rows not marked done on this day are added. The listed
        		// day serves as both finish date and start for the lookup, matching what
        		// addFinishEvent stores for these rows, whose start list entry is also the listed
        		// day.
        		if (unDoneMode) {
        			if (title.equals("") == false) {
        				int checked = queryFinishEvent(id, todayInfo, todayInfo);
            			if (checked != 1) {
            				_startdateArrayList.add(todayInfo);
                			_enddateArrayList.add(todayInfo);
                        	_isEvent.add(true);
                        	
                        	// lastHeadDay is local and empty at the start of each call, and it is only
                        	// ever set to this same todayInfo reference. So the first row added
                        	// for the day is marked as a header and every later row for that day
                        	// is not.
                        	if (lastHeadDay == todayInfo) {
                        		_isHead.add(false);
                        	} else {
                        		_isHead.add(true);
                        		lastHeadDay = todayInfo;
                        	}
                        	_showdateArrayList.add(todayInfo);
                            _doneCheckBoxArrayList.add(checked);
                            _IDArrayList.add(id);
                            if (allday == true) {
                            	_dateArrayList.add(alldayText);
                            } else {
                            	_dateArrayList.add(startTime);
                            }
                            _titleArrayList.add(title);
                            if (content.equals("")) content = "";
                            _contnetAarrayList.add(content);
                            int color = queryCategoryColor("event_category", category);
        					_CategoryColorArrayList.add(color);
            			}
        			}
        		} else {
        			// All-rows mode adds events and diaries alike. A diary row gets done-state 0,
        			// its category as title and a color from diary_category; an event row gets its
        			// done-state for this day and a color from event_category.
        			_startdateArrayList.add(todayInfo);
        			_enddateArrayList.add(todayInfo);
	        		_IDArrayList.add(id);
	        		int checked;
	        		if (title.equals("")) {
	        			_isEvent.add(false);
	        			checked = 0;
	        			title = category;
	            		_doneCheckBoxArrayList.add(checked);
	        			int color = queryCategoryColor("diary_category", category);
	        			_CategoryColorArrayList.add(color);
	        		} else {
	        			_isEvent.add(true);
	        			checked = queryFinishEvent(id, todayInfo, todayInfo);
	        			_doneCheckBoxArrayList.add(checked);
	        			int color = queryCategoryColor("event_category", category);
	        			_CategoryColorArrayList.add(color);
	        		}
	        		
	        		if (allday == true) {
	                	_dateArrayList.add(alldayText);
	                } else {
	                	_dateArrayList.add(startTime);
	                }
	                _titleArrayList.add(title);
	                if (content.equals("")) content = "";
	                _contnetAarrayList.add(content);
	                
	                _showdateArrayList.add(todayInfo);
	                
	                if (lastHeadDay == todayInfo) {
                		_isHead.add(false);
                	} else {
                		_isHead.add(true);
                		lastHeadDay = todayInfo;
                	}
        		}
        	}
        	break;
        	
        	// Daily: each candidate start from diffDay - 1 days before the listed day up to the
        	// day itself is tried, earliest first, and kept if not before the series start. The
        	// inner loop always matches at j == i, so it only tests that condition. A three-day
        	// daily event first starting on the 1st, listed on the 5th, gives starts on the 3rd,
        	// 4th and 5th; listed on the 2nd, only the 1st and 2nd qualify.
        	case 1:
        		for (int i = diffDay - 1; i >= 0; i--) {
        			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
        			
        			thisDaycalendar.add(Calendar.DATE, -i);
        			long tmpStartDayTimeInMillis = thisDaycalendar.getTimeInMillis();
        			for (int j = 0; j < diffDay; j++) {
        				thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
        				thisDaycalendar.add(Calendar.DATE, (-i + j));
        				long tmpTimeInMillis = thisDaycalendar.getTimeInMillis();
        				if (tmpTimeInMillis == thisdayTimeInMillis && tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
                			thisDaycalendar.add(Calendar.DATE, -i);
                			String everyStartDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
                			
                			
                			// An occurrence hidden through event_repeat_delete is skipped; the end
                			// of a kept one is its start plus diffDay - 1.
                			if (isRepeatDeleteEvent(id, everyStartDate, todayInfo) == false) {
                				thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
                    			thisDaycalendar.add(Calendar.DATE, -i + diffDay - 1);
                    			String everyEndDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
                    			
                    			if (unDoneMode) {
                            		if (title.equals("") == false) {
                            			int checked = queryFinishEvent(id, todayInfo, everyStartDate);
            		        			if (checked != 1) {
            		        				_startdateArrayList.add(everyStartDate);
            		        				_enddateArrayList.add(everyEndDate);
            		        				_isEvent.add(true);
            		        				_showdateArrayList.add(todayInfo);
            		                     	
		            		                if (lastHeadDay == todayInfo) {
				                     		_isHead.add(false);
				                     	} else {
				                     		_isHead.add(true);
				                     		lastHeadDay = todayInfo;
				                     	}
            		                     	
				                     	_doneCheckBoxArrayList.add(checked);
            		                	_IDArrayList.add(id);
            		                	if (allday == true) {
            		                    	_dateArrayList.add(alldayText);
            		                    } else {
            		                    	_dateArrayList.add(startTime);
            		                    }
            		                    _titleArrayList.add(title);
            		                    if (content.equals("")) content = "";
            		                    _contnetAarrayList.add(content);
        		    					int color = queryCategoryColor("event_category", category);
            		    				_CategoryColorArrayList.add(color);
		                        	}
            		            }
                    			} else {
        		        			_startdateArrayList.add(everyStartDate);
        		        			_enddateArrayList.add(everyEndDate);
        		        			_IDArrayList.add(id);
        		        			int checked;
        		        			if (title.equals("")) {
        		        				_isEvent.add(false);
        		        				checked = 0;
        		        				title = category;
        		                		_doneCheckBoxArrayList.add(checked);
        		            			int color = queryCategoryColor("diary_category", category);
        		            			_CategoryColorArrayList.add(color);
        		        			} else {
        		        				_isEvent.add(true);
        		        				checked = queryFinishEvent(id, todayInfo, everyStartDate);
        		        				_doneCheckBoxArrayList.add(checked);
        		        				int color = queryCategoryColor("event_category", category);
        		        				_CategoryColorArrayList.add(color);
        		        			}
        		        			if (allday == true) {
        		                    	_dateArrayList.add(alldayText);
        		                    } else {
        		                    	_dateArrayList.add(startTime);
        		                    }
        		                    _titleArrayList.add(title);
        		                    if (content.equals("")) content = "";
        		                    _contnetAarrayList.add(content);
        		                    
        		                    _showdateArrayList.add(todayInfo);
        		                    
        		                    if (lastHeadDay == todayInfo) {
        		                		_isHead.add(false);
        		                	} else {
        		                		_isHead.add(true);
        		                		lastHeadDay = todayInfo;
        		                	}
        	        			} 
                    			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
                			}
        					// Leaves the inner loop once the candidate has been handled.
        					break;
        				} else {
        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
        				}
        			}
        		}
        	    break;
        	// Weekly: diffDay2 is how many days into an occurrence the listed day falls, found as
        	// the first offset from the series start whose weekday equals the listed day's. If no
        	// offset within the span has that weekday, nothing is added; a matching weekday at the
        	// start means an offset of 0.
        	case 2:
        		GregorianCalendar date = new GregorianCalendar(this_day_year, this_day_month - 1, this_day_day);
        		this_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
        		date.set(repeat_start_year, repeat_start_month - 1, repeat_start_day);
        		repeat_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
        		boolean enter = false;
        		int diffDay2 = 0;
        		if (this_day_ofWeek != repeat_day_ofWeek) {
        			for (int i = 0; i < diffDay; i++) {
            			date.set(repeat_start_year, repeat_start_month - 1, repeat_start_day + i);
            			int tmp_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
            			if (tmp_day_ofWeek == this_day_ofWeek) {
            				enter = true;
            				diffDay2 = i;
            				date.set(this_day_year, this_day_month - 1, this_day_day - i);
            				break;
            			}
            		}
        		}else {
        			enter = true;
        			date.set(this_day_year, this_day_month - 1, this_day_day);
        		}
        		
        		if (enter) {
        			int tmpDiffDay = diffDay - 1;
        			// For each week count i, the occurrence starts diffDay2 days before the day i
        			// weeks earlier. The inner loop matches only at j == 7*i, so only i with 7*i ≤
        			// tmpDiffDay count, and the day i weeks earlier must not be before the series
        			// start. A three-day weekly event starting on a Monday, listed on a Wednesday:
        			// diffDay2 is 2, only i = 0 matches, giving Monday to Wednesday.
        			for (int i = (tmpDiffDay / 7) + 1; i >= 0; i--) {
            			
            			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            			thisDaycalendar.add(Calendar.DATE, -i*7);
            			long tmpStartDayTimeInMillis = thisDaycalendar.getTimeInMillis();
            			for (int j = 0; j < tmpDiffDay + 1; j++) {
            				
        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            				thisDaycalendar.add(Calendar.DATE, (-i*7 + j));
                			long timeInMillis = thisDaycalendar.getTimeInMillis();
            				if (timeInMillis == thisdayTimeInMillis && tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
            					
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            					thisDaycalendar.add(Calendar.DATE, -i*7 - diffDay2 + diffDay);
            					long tmpcheckTimeInMillis = thisDaycalendar.getTimeInMillis();
                				// Skips an occurrence that would end before the listed day: with
                				// start = day - 7*i - diffDay2, its end start + diffDay - 1 falls
                				// before the day exactly when 7*i + diffDay2 ≥ diffDay. The test
                				// applies only for i equal to tmpDiffDay / 7 with both i and
                				// diffDay2 non-zero.
                				if (i == tmpDiffDay / 7 && thisdayTimeInMillis >= tmpcheckTimeInMillis && diffDay2 !=0 && i !=0) {
                					break;
                				}
                				
                				thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
                				// The occurrence start is this day minus i whole weeks minus
                				// diffDay2. Its end is that start plus tmpDiffDay, added below.
                				thisDaycalendar.add(Calendar.DATE, -i*7 - diffDay2);
                    			String everyWeekStartDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
    		            		
    		                    
            					if (isRepeatDeleteEvent(id, everyWeekStartDate, todayInfo) == false) {
                     				thisDaycalendar.add(Calendar.DATE, tmpDiffDay);
                         			String everyWeekEndDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
                         			if (unDoneMode) {
                                		if (title.equals("") == false) {
                                			int checked = queryFinishEvent(id, todayInfo, everyWeekStartDate);
                		        			if (checked != 1) {
                		        				_startdateArrayList.add(everyWeekStartDate);
                		        				_enddateArrayList.add(everyWeekEndDate);
                		        				_isEvent.add(true);
                		        				_showdateArrayList.add(todayInfo);
                		        				
                		        				if (lastHeadDay == todayInfo) {
                		                     		_isHead.add(false);
                		                     	} else {
                		                     		_isHead.add(true);
                		                     		lastHeadDay = todayInfo;
                		                     	}
                		        				
		                        				_doneCheckBoxArrayList.add(checked);
                		                    	_IDArrayList.add(id);
                		                    	if (allday == true) {
                		                        	_dateArrayList.add(alldayText);
                		                        } else {
                		                        	_dateArrayList.add(startTime);
                		                        }
                		                        _titleArrayList.add(title);
                		                        if (content.equals("")) content = "";
                		                        _contnetAarrayList.add(content);
                        
                    	    					int color = queryCategoryColor("event_category", category);
                    	    					_CategoryColorArrayList.add(color);
		                        			}
                		        		}
                		        	} else {
                    					_startdateArrayList.add(everyWeekStartDate);
                    					_enddateArrayList.add(everyWeekEndDate);
                    					_IDArrayList.add(id);
                    					int checked;
                			        	if (title.equals("")) {
                			        		_isEvent.add(false);
                			        		checked = 0;
                			        		title = category;
                	            			_doneCheckBoxArrayList.add(checked);
                			        		int color = queryCategoryColor("diary_category", category);
                			        		_CategoryColorArrayList.add(color);
                			        	} else {
                			        		_isEvent.add(true);
                			        		checked = queryFinishEvent(id, todayInfo, everyWeekStartDate);
                			        		_doneCheckBoxArrayList.add(checked);
                			        		int color = queryCategoryColor("event_category", category);              
                			    			_CategoryColorArrayList.add(color);
                			        	}     
                			        	if (allday == true) {
                	                    	_dateArrayList.add(alldayText);
                	                    } else {
                	                    	_dateArrayList.add(startTime);
                	                    }
                	                    _titleArrayList.add(title);
                	                    if (content.equals("")) content = "";
                	                    _contnetAarrayList.add(content);
                	                    
                	                    _showdateArrayList.add(todayInfo);
                	                    
                	                    if (lastHeadDay == todayInfo) {
                	                		_isHead.add(false);
                	                	} else {
                	                		_isHead.add(true);
                	                		lastHeadDay = todayInfo;
                	                	}
                					}
                         			
            					}
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            					break;
            				} else {
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            				}
                        }
                	}
        		}
        		
        		break;
        	// Every two weeks: diffDay3 is the offset into the occurrence, found as in the weekly
        	// case, and count is the number of 7-day steps from the first matching day to the
        	// listed day. An even count means the day lies in an active week. An odd count is
        	// accepted only for spans of at least 8 days when diffDay3 + 7 still fits in the span,
        	// meaning the day falls in an occurrence's second week.
        	case 3:
        		GregorianCalendar date2 = new GregorianCalendar(this_day_year, this_day_month - 1, this_day_day);
        		this_day_ofWeek = date2.get(Calendar.DAY_OF_WEEK);
        		date2.set(repeat_start_year, repeat_start_month - 1, repeat_start_day);
        		repeat_day_ofWeek = date2.get(Calendar.DAY_OF_WEEK);
        		boolean enter2 = false;
        		int diffDay3 = 0;
        		int count = 0;
        		int tmpDiffDay = diffDay - 1;
        		if (this_day_ofWeek != repeat_day_ofWeek) {
        			for (int i = 0; i < diffDay; i++) {
            			date2.set(repeat_start_year, repeat_start_month - 1, repeat_start_day + i);
            			int tmp_day_ofWeek = date2.get(Calendar.DAY_OF_WEEK);
            			if (tmp_day_ofWeek == this_day_ofWeek){
            				diffDay3 = i;
            				Calendar calendar = Calendar.getInstance();
        			        calendar.setTimeInMillis(System.currentTimeMillis());
        					calendar.set(Calendar.YEAR, this_day_year);
        					calendar.set(Calendar.MONTH, this_day_month - 1);
        					calendar.set(Calendar.DATE, this_day_day);
        					calendar.set(Calendar.HOUR_OF_DAY, 0);
        					calendar.set(Calendar.MINUTE, 0);
        					calendar.set(Calendar.SECOND, 0);
        					calendar.set(Calendar.MILLISECOND, 0);
        					long thisdayTimeInMillis2 = calendar.getTimeInMillis();
        					
        					Calendar calendar2 = Calendar.getInstance();
        			        calendar2.setTimeInMillis(System.currentTimeMillis());
        					calendar2.set(Calendar.YEAR, repeat_start_year);
        					calendar2.set(Calendar.MONTH, repeat_start_month - 1);
        					calendar2.set(Calendar.DATE, repeat_start_day + i);
        					calendar2.set(Calendar.HOUR_OF_DAY, 0);
        					calendar2.set(Calendar.MINUTE, 0);
        					calendar2.set(Calendar.SECOND, 0);
        					calendar2.set(Calendar.MILLISECOND, 0);
        					long repeatstartdayTimeInMillis = calendar2.getTimeInMillis();
        					
        					// count whole weeks from the first matching weekday up to this day
        					while (true) {
        						if (repeatstartdayTimeInMillis < thisdayTimeInMillis2) {
        							calendar2.add(Calendar.DAY_OF_MONTH, 7);
            						repeatstartdayTimeInMillis = calendar2.getTimeInMillis();
            						count++;
        						} else {
        							break;
        						}
        					}
        					
        					// A one-day event every two weeks from a Monday: the Monday two weeks
        					// later gives count 2 and is shown; the Monday one week later gives
        					// count 1, and with tmpDiffDay 0 it is not.
        					if (count%2 == 0) {
        						enter2 = true;
        					} else {
        						enter2 = false;
        						if (tmpDiffDay >= 7) {
        							diffDay3 = diffDay3 + 7;
        							if (diffDay3 > tmpDiffDay) {
        								enter2 = false;
        							} else {
        								enter2 = true;
        							}
        						}
        					}
        					
            				break;
            			}
            		}
        		} else {
        			// Same count when the listed day has the series start's weekday; diffDay3
        			// stays 0 unless an odd count moves it to 7.
        			Calendar calendar = Calendar.getInstance();
			        calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.YEAR, this_day_year);
					calendar.set(Calendar.MONTH, this_day_month - 1);
					calendar.set(Calendar.DATE, this_day_day);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					long thisdayTimeInMillis2 = calendar.getTimeInMillis();
					
					Calendar calendar2 = Calendar.getInstance();
			        calendar2.setTimeInMillis(System.currentTimeMillis());
					calendar2.set(Calendar.YEAR, repeat_start_year);
					calendar2.set(Calendar.MONTH, repeat_start_month - 1);
					calendar2.set(Calendar.DATE, repeat_start_day);
					calendar2.set(Calendar.HOUR_OF_DAY, 0);
					calendar2.set(Calendar.MINUTE, 0);
					calendar2.set(Calendar.SECOND, 0);
					calendar2.set(Calendar.MILLISECOND, 0);
					long repeatstartdayTimeInMillis = calendar2.getTimeInMillis();
					
					while (true) {
						if (repeatstartdayTimeInMillis < thisdayTimeInMillis2) {
							calendar2.add(Calendar.DAY_OF_MONTH, 7);
    						repeatstartdayTimeInMillis = calendar2.getTimeInMillis();
    						count++;
						} else {
							break;
						}
					}
					
					if (count%2 == 0) {
						enter2 = true;
					} else {
						enter2 = false;
						if (tmpDiffDay >= 7) {
							diffDay3 = diffDay3 + 7;
							if (diffDay3 > tmpDiffDay) {
								enter2 = false;
							} else {
								enter2 = true;
							}
						}
					}
        		}
        		
        		if (enter2) {
        			// Same loop shape as the weekly case with 14-day steps; only i with 14*i ≤
        			// tmpDiffDay can match, and the break test below skips an occurrence that ends
        			// before the listed day.
        			for (int i = (tmpDiffDay / 14) + 1; i >= 0; i--) {
            			
            			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            			thisDaycalendar.add(Calendar.DATE, -i*14);
            			long tmpStartDayTimeInMillis = thisDaycalendar.getTimeInMillis();
            			for (int j = 0; j < tmpDiffDay + 1; j++) {
            				
        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            				thisDaycalendar.add(Calendar.DATE, (-i*14 + j));
            				long timeInMillis = thisDaycalendar.getTimeInMillis();
            				if (timeInMillis == thisdayTimeInMillis && tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
            					
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            					thisDaycalendar.add(Calendar.DATE, -i*14 - diffDay3 + diffDay);
            					long tmpcheckTimeInMillis = thisDaycalendar.getTimeInMillis();
            					if (i == tmpDiffDay / 14 && thisdayTimeInMillis >= tmpcheckTimeInMillis && diffDay3 != 0 && i != 0) {
           							break;
           						}
            					
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            					thisDaycalendar.add(Calendar.DATE, -i*14 - diffDay3);
                				String every2WeekStartDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
                				
            					if (isRepeatDeleteEvent(id, every2WeekStartDate, todayInfo) == false) {
            						
            						
            						thisDaycalendar.add(Calendar.DATE, tmpDiffDay);
                        			
                        			
                        			String every2WeekEndDate = (Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR), thisDaycalendar.get(Calendar.MONTH) + 1, thisDaycalendar.get(Calendar.DATE)));
                        			if (unDoneMode) {
                                		if (title.equals("") == false) {
                                			int checked = queryFinishEvent(id, todayInfo, every2WeekStartDate);
                		        			if (checked != 1) {
                		        				_startdateArrayList.add(every2WeekStartDate);
                		        				_enddateArrayList.add(every2WeekEndDate);
                		        				_isEvent.add(true);
                		        				_showdateArrayList.add(todayInfo);
                		        				
                		        				if (lastHeadDay == todayInfo) {
                		                     		_isHead.add(false);
                		                     	} else {
                		                     		_isHead.add(true);
                		                     		lastHeadDay = todayInfo;
                		                     	}
                		        				
                		        				_doneCheckBoxArrayList.add(checked);
            		        					_IDArrayList.add(id);
            		        					
            		        					if (allday == true) {
            		                            	_dateArrayList.add(alldayText);
            		                            } else {
            		                            	_dateArrayList.add(startTime);
            		                            }
            		        					
            		        					_titleArrayList.add(title);
            		                            if (content.equals("")) content = "";
            		                            _contnetAarrayList.add(content);
                        
                        		    			int color = queryCategoryColor("event_category", category);
                        		    			_CategoryColorArrayList.add(color);
                		        			}
                                		}
                			        	} else {
                			        		_IDArrayList.add(id);
                            				_startdateArrayList.add(every2WeekStartDate);
                            				_enddateArrayList.add(every2WeekEndDate);
                            				int checked;
                			        		if (title.equals("")) {
                			        			_isEvent.add(false);
                			        			checked = 0;
                			        			title = category;
                			        			_doneCheckBoxArrayList.add(checked);
                	            				int color = queryCategoryColor("diary_category", category);
                	            				_CategoryColorArrayList.add(color);
                			        		} else {
                			        			_isEvent.add(true);
                			        			checked = queryFinishEvent(id, todayInfo, every2WeekStartDate);
                			        			_doneCheckBoxArrayList.add(checked);
                    		        			int color = queryCategoryColor("event_category", category);
                    		        			_CategoryColorArrayList.add(color);
                			        		}
                              
                			        		if (allday == true) {
                			        			_dateArrayList.add(alldayText);
    		        						} else {
    		        							_dateArrayList.add(startTime);
    		        						}
                			        		
                			        		_titleArrayList.add(title);
            		                        if (content.equals("")) content = "";
            		                        _contnetAarrayList.add(content);
            		                        
                			        		_showdateArrayList.add(todayInfo);
                			        		
                			        		if (lastHeadDay == todayInfo) {
                	                     		_isHead.add(false);
                	                     	} else {
                	                     		_isHead.add(true);
                	                     		lastHeadDay = todayInfo;
                	                     	}
                			        	}
    		        				
                         			
            					}
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            					break;
            				} else {
            					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
            				}
                        }
                	}
        		}
        		break;
        	// Monthly: if the day of month differs from the series start's, the offset i is the
        	// first one whose date, counted from the first start, has the listed day's day of
        	// month; the occurrence then starts i days before the listed day. GregorianCalendar is
        	// lenient, so a day past the month end rolls into the next month and day 0 is the
        	// previous month's last day. A series from the 10th to the 12th, listed on the 11th,
        	// gives i = 1 and the 10th to the 12th.
        	case 4:
        		GregorianCalendar date3 = new GregorianCalendar(this_day_year, this_day_month - 1, this_day_day);
        		boolean enter3 = false;
        		String everymonthStartDate = "";
        		String everymonthEndDate = "";
        		if (repeat_start_day != this_day_day) {
        			for (int i = 0; i < diffDay; i++) {
            			date3.set(repeat_start_year, repeat_start_month - 1, repeat_start_day + i);
            			int tmp_day = date3.get(Calendar.DAY_OF_MONTH);
            			if (tmp_day == this_day_day){
            				enter3 = true;
            				date3.set(this_day_year, this_day_month - 1, this_day_day - i);
            				everymonthStartDate = (Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR), date3.get(Calendar.MONTH) + 1, date3.get(Calendar.DATE)));
            				date3.add(Calendar.DAY_OF_YEAR, diffDay - 1);
            				everymonthEndDate = (Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR), date3.get(Calendar.MONTH) + 1, date3.get(Calendar.DATE)));
            				
            				break;
            			}
            			
            		}
        		}else {
        			enter3 = true;
        			everymonthStartDate = (Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR), date3.get(Calendar.MONTH) + 1, date3.get(Calendar.DATE)));
        			date3.add(Calendar.DAY_OF_YEAR, diffDay - 1);
        			everymonthEndDate = (Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR), date3.get(Calendar.MONTH) + 1, date3.get(Calendar.DATE)));
        		}
        		// The month's occurrence is added once, with the same undone and diary rules as
        		// the other cases; the series start is checked only through the query's start
        		// condition.
        		if (enter3) {
	        		if (isRepeatDeleteEvent(id, everymonthStartDate, todayInfo) == false) {
	        			if (unDoneMode) {
	                		if (title.equals("") == false) {
	                			int checked = queryFinishEvent(id, todayInfo, everymonthStartDate);
			        			if (checked != 1) {
			        				_startdateArrayList.add(everymonthStartDate);
			        				_enddateArrayList.add(everymonthEndDate);
			        				_isEvent.add(true);
			        				_showdateArrayList.add(todayInfo);
			        				
			        				if (lastHeadDay == todayInfo) {
			                     		_isHead.add(false);
			                     	} else {
			                     		_isHead.add(true);
			                     		lastHeadDay = todayInfo;
			                     	}
			        				
			        				_doneCheckBoxArrayList.add(checked);
			            			_IDArrayList.add(id);
			            			
			            			if (allday == true) {
			                        	_dateArrayList.add(alldayText);
			                        } else {
			                        	_dateArrayList.add(startTime);
			                        }
			            			
			            			_titleArrayList.add(title);
			                        if (content.equals("")) content = "";
			                        _contnetAarrayList.add(content);
	            
			            			int color = queryCategoryColor("event_category", category);
			            			_CategoryColorArrayList.add(color);
			        			}
	                		}
	        		} else {
	        			_IDArrayList.add(id);
	    				_startdateArrayList.add(everymonthStartDate);
	    				_enddateArrayList.add(everymonthEndDate);
	    				int checked;
	        			if (title.equals("")) {
	        				_isEvent.add(false);
	        				checked = 0;
	        				title = category;
	            			_doneCheckBoxArrayList.add(checked);
	        				int color = queryCategoryColor("diary_category", category);
	        				_CategoryColorArrayList.add(color);
	        			} else {
	        				_isEvent.add(true);
	        				checked = queryFinishEvent(id, todayInfo, everymonthStartDate);
	        				_doneCheckBoxArrayList.add(checked);
	            			int color = queryCategoryColor("event_category", category);
	            			_CategoryColorArrayList.add(color);
	        			}
	        			
	        			if (allday == true) {
	        				_dateArrayList.add(alldayText);
						} else {
							_dateArrayList.add(startTime);
						}
	        			_titleArrayList.add(title);
	                    if (content.equals("")) content = "";
	                    _contnetAarrayList.add(content);
	                    
	        			_showdateArrayList.add(todayInfo);
	        			if (lastHeadDay == todayInfo) {
	                		_isHead.add(false);
	                	} else {
	                		_isHead.add(true);
	                		lastHeadDay = todayInfo;
	                	}
	        		}
	    		}
        		}
        		break;
        	// Yearly: like the monthly case, but the offset must match both the month and the day
        	// of month of the listed day.
        	case 5:
        		GregorianCalendar date4 = new GregorianCalendar(this_day_year, this_day_month - 1, this_day_day);
        		boolean enter4 = false;
        		String everyyearStartDate = "";
        		String everyyearEndDate = "";
        		if (repeat_start_month != this_day_month || repeat_start_day != this_day_day) {
        			for (int i = 0; i < diffDay; i++) {
            			date4.set(repeat_start_year, repeat_start_month - 1, repeat_start_day + i);
            			int tmp_day = date4.get(Calendar.DAY_OF_MONTH);
            			int tmp_month = date4.get(Calendar.MONTH) + 1;
            			if (tmp_month == this_day_month && tmp_day == this_day_day){
            				enter4 = true;
            				date4.set(this_day_year, this_day_month - 1, this_day_day - i);
            				everyyearStartDate = (Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR), date4.get(Calendar.MONTH) + 1, date4.get(Calendar.DATE)));
            				date4.add(Calendar.DAY_OF_YEAR, diffDay - 1);
            				everyyearEndDate = (Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR), date4.get(Calendar.MONTH) + 1, date4.get(Calendar.DATE)));
            				
            				break;
            			}
            			
            		}
        		}else {
        			enter4 = true;
        			everyyearStartDate = (Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR), date4.get(Calendar.MONTH) + 1, date4.get(Calendar.DATE)));
        			date4.add(Calendar.DAY_OF_YEAR, diffDay - 1);
        			everyyearEndDate = (Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR), date4.get(Calendar.MONTH) + 1, date4.get(Calendar.DATE)));
        		}
        		if (enter4) {
	        		if (isRepeatDeleteEvent(id, everyyearStartDate, todayInfo) == false) {
	        			if (unDoneMode) {
	                		if (title.equals("") == false) {
	                			int checked = queryFinishEvent(id, todayInfo, everyyearStartDate);
			        			if (checked != 1) {
			        				_startdateArrayList.add(everyyearStartDate);
			        				_enddateArrayList.add(everyyearEndDate);
			        				_isEvent.add(true);
			        				_showdateArrayList.add(todayInfo);
			        				
			        				if (lastHeadDay == todayInfo) {
			                     		_isHead.add(false);
			                     	} else {
			                     		_isHead.add(true);
			                     		lastHeadDay = todayInfo;
			                     	}
			        				
			        				_doneCheckBoxArrayList.add(checked);
			            			_IDArrayList.add(id);
			            			
			            			if (allday == true) {
			                        	_dateArrayList.add(alldayText);
			                        } else {
			                        	_dateArrayList.add(startTime);
			                        }
			            			
			            			_titleArrayList.add(title);
			                        if (content.equals("")) content = "";
			                        _contnetAarrayList.add(content);
	            
			            			int color = queryCategoryColor("event_category", category);
			            			_CategoryColorArrayList.add(color);
			        			}
	                		}
	        		} else {
	            			_IDArrayList.add(id);
	        				_startdateArrayList.add(everyyearStartDate);
	        				_enddateArrayList.add(everyyearEndDate);
	        				int checked;
		        			if (title.equals("")) {
		        				_isEvent.add(false);
		        				checked = 0;
		        				title = category;
		            			_doneCheckBoxArrayList.add(checked);
		        				int color = queryCategoryColor("diary_category", category);
		        				_CategoryColorArrayList.add(color);
		        			} else {
		        				_isEvent.add(true);
		        				checked = queryFinishEvent(id, todayInfo, everyyearStartDate);
		        				_doneCheckBoxArrayList.add(checked);
		            			int color = queryCategoryColor("event_category", category);
		            			_CategoryColorArrayList.add(color);
		        			}
		        			if (allday == true) {
		        				_dateArrayList.add(alldayText);
							} else {
								_dateArrayList.add(startTime);
							}
		        			_titleArrayList.add(title);
		                    if (content.equals("")) content = "";
		                    _contnetAarrayList.add(content);
		                    
		        			_showdateArrayList.add(todayInfo);
		        			if (lastHeadDay == todayInfo) {
		                		_isHead.add(false);
		                	} else {
		                		_isHead.add(true);
		                		lastHeadDay = todayInfo;
		                	}
	        		}
        		}
        		}
        		break;
        	default:
        		break;
        	} 
        }
	}
	
	/**
	 * Returns true when exactly one event_repeat_delete row has this event id and the occurrence
	 * start in both date columns the query checks. deleteEventData writes every hiding row with
	 * the same date twice, so those rows match; two identical rows give a count of 2 and false.
	 */
	private boolean isRepeatDeleteEvent(String ID, String startDate, String showDate) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_repeat_delete");
		iGameDB.createTable();
		
		int[] queryShow = {0};
        String[] queryCondition = null;
        String queryKey = "( event_id == '" + ID + "'  AND " 
						+ "start_date == '" + startDate + "' AND "
						+ "delete_date == '" + startDate + "' )";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();

        boolean isRepeatDeleteEvent = false;
        if (queryResult.size() == 1) {
        	isRepeatDeleteEvent = true;
        }
        
		return isRepeatDeleteEvent;
	}
	
	/**
	 * Repeat code of the event whose delete dialog is open; set in showDeleteAlertDialog and read
	 * by its button listeners.
	 */
	int isRepeatEvent = 0;
	// The series' own start date, which tells its first occurrence from the later ones.
	private String queryEventStartDate(String ID) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();
		// Reads column index 3 of the event with this _ID and keeps the part before the first
		// "pritara_split"; with no matching row, get(0) throws.
		List<Object> queryResult = iGameDB.query(new int[] { 3 }, new String[] { ID }, "_ID=?", null);
		iGameDB.close();
		return ((String) queryResult.get(0)).split("pritara_split")[0];
	}
	
	/**
	 * Returns the event's repeat code, where 0 means it does not repeat, and also 0 when no single
	 * row matches. The result row joins the requested columns with "pritara_split", so index 1 is
	 * the second requested column, 8.
	 */
	private int isRepeatEvent(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();
		String deleteID;
		if (undoneMode) {
			deleteID = mEventListAdapter.getIDArrayList().get(index);
		} else {
			deleteID = mMoreListAdapter.getIDArrayList().get(index);
		}
		String eventID = String.valueOf(deleteID);
		
		int[] queryShow = {0, 8};
		String[] queryCondition = {eventID};
        String queryKey = "_ID=?";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();

        int repeat = 0;
        if (queryResult.size() == 1) {
        	String[] splitResult = ((String) queryResult.get(0)).split("pritara_split");
        	repeat = Integer.parseInt(splitResult[1]);
        }
        
		return repeat;
	}
	
	/**
	 * Either editor returning RESULT_OK rebuilds the shown list; any other result leaves it
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_DIARY_EDIT:
			if (resultCode == RESULT_OK) {
				reloadData();
			}
			break;
		case CALL_EVENT_EDIT:
			if (resultCode == RESULT_OK) {
				reloadData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there, where the dialog
	 * and list updates run. A delete message stores the position and opens the confirmation; a
	 * check message adds or removes the done-mark for that row and listed day without reloading
	 * the list.
	 */
	class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			int index;
			int checked;
			switch (msg.what) {
			case EVENT_LIST_DELETE:
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(EVENT_LIST_DELETE);
				break;
			case DIARY_LIST_DELETE:
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(DIARY_LIST_DELETE);
				break;
			case MORE_LIST_CHECKED:
				index = msg.arg1;
				checked = msg.arg2;
				if (checked == 1) {
					addFinishEvent(index);
				} else {
					// Unchecking passes repeatdateSum 0, so only the mark for this listed day and
					// occurrence start is removed.
					deleteFinishEvent(index, false, 0);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
}
