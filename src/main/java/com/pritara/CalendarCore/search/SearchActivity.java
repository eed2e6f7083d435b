/*
 * Searches stored events and diary entries by keyword, category and date range, and lists each
 * match with a done checkbox. Tapping go calls runSearchThread, whose worker runs
 * loadSearchEventData: it expands the range into one "y-m-d" string per day and calls
 * queryRepeatEvent for each, which appends matching occurrences to ten index-aligned lists. A
 * message to handler then runs updateSearchList on the UI thread, which hands those lists to
 * MoreListAdapter. The flags isSearching and isSearchStop carry completion and cancellation
 * between the two threads. Row taps open the diary or event editor, whose RESULT_OK reruns the
 * search, and checkbox toggles reach MyHandler, which writes the event_finish table.
 */
package com.pritara.CalendarCore.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.event.Repeat;
import com.pritara.CalendarCore.listResult.MoreListAdapter;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchActivity extends Activity implements Runnable{
	public final String DEBUG = "com.pritara.P714Calendar.SearchActivity"; 
	/**
	 * Message code that MyHandler handles for a toggled row checkbox; arg1 carries the row index
	 * and arg2 is 1 when the row became checked.
	 */
	public static final int MORE_LIST_CHECKED = 2;
	/**
	 * Request codes for the diary and event editors; onActivityResult uses them to tell which
	 * editor returned.
	 */
	public final int CALL_DIARY_EDIT = 2;
	public final int CALL_EVENT_EDIT = 3;
	
	/**
	 * Lowest year the date pickers keep: onDateChanged moves an earlier year up to this one.
	 */
	final int limit_year = 1900;
	
	/**
	 * Day passed in through the "today" extra, with a 1-based month; the pickers are reset to it
	 * and ViewEvent sends it as selectDate.
	 */
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	/**
	 * Inclusive search range as "yyyy-MM-dd" strings. setCurrentTime writes it on the UI thread.
	 * When no range was chosen, queryMinMaxDateEvent replaces it on the worker thread before
	 * loadSearchEventData splits it on "-".
	 */
	String startSearchDate = "";
	String endSearchDate = "";
	/**
	 * isSearching is set by the worker once its lists are complete; isSearchStop is set by the
	 * stop button and by runSearchThread. run waits until either is true before posting the
	 * result.
	 */
	boolean isSearching = false;
	boolean isSearchStop = false;
	/**
	 * Worker started by the latest runSearchThread call, kept so the next call can wait for it.
	 */
	Thread searchThread;
	
	ImageView categoryIcon;
	TextView editCategoryText;
	ImageView categoryMoreButton;
	ImageView backButton;
	ImageView goButton;
	EditText searchKeyText; 
	ImageView clearSearchKeyButton;
	
	ViewGroup searchProgress;
	Button searchStopButton;
	TextView timeButton;
	ImageView timeMoreButton;
	Button selectTimeOKButton;
	Button selectTimeNOButton;
	
	DatePicker startDatePicker;
    DatePicker endDatePicker;
    TimePicker startTimePicker;
    TimePicker endTimePicker;
    DatePicker repeatDatePicker;
    TextView showDateText;
    
    CheckBox allDayCheckBox;
    Button setTimeOKButton;
    Button setTimeNOButton;
    Button startTimeDateButton;
    Button startTimeDetailButton;
    Button endTimeDateButton;
    Button endTimeDetailButton;
    
    ListView searchListView;
    TextView noResultView;
    MoreListAdapter mEventListAdapter;
    
    /**
     * Category titles and their tint colors, index-aligned; the last entry is always the
     * searchdefaulttype entry that means any category.
     */
    String[] items;
    int [] itemsColor;
    
    /**
     * Integer list from the "today" extra: year, 1-based month, day.
     */
    ArrayList<Integer> dateInfo;
    /**
     * Every day of the current range as unpadded "y-m-d" text, so month 3 day 5 ends in "-3-5";
     * rebuilt by each search.
     */
    ArrayList<String> moreDaysInfo;
    
    Dialog timeDialog;
    Dialog selecttimeDialog;
    ViewGroup timeButtonLayout;
    
    Context mContext;
    /**
     * Label of the range button. While it equals the searchdefaulttime string, loadSearchEventData
     * ignores the pickers and searches the whole stored span.
     */
    String timeText;
    InputMethodManager imm;
    
    /**
     * Result rows kept as ten parallel lists: each added occurrence appends one element to every
     * list, so one index describes one row. _isEvent is false for diary rows, _showdateArrayList
     * holds the searched day, _startdateArrayList and _enddateArrayList the occurrence span, and
     * _dateArrayList the record's own start date.
     */
    List<Integer> _CategoryColorArrayList;
	List<String> _IDArrayList;
	List<String> _dateArrayList;
	List<String> _titleArrayList;
	List<String> _contentArrayList;
	List<Integer> _doneCheckBoxArrayList;
	List<String> _showdateArrayList;
	List<String> _startdateArrayList;
	List<String> _enddateArrayList;
	List<Boolean> _isEvent;
	
	
    
    /**
     * Builds the main bar, the range dialog (timeDialog) and the picker dialog (selecttimeDialog),
     * then loads categories and creates the adapter. All buttons share mOnClickListener, which
     * tells them apart by view id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A screen width of 1080 selects the larger layout variants, here and for the range
        // dialog.
        if (SystemSettings.getW() == 1080){
        	 setContentView(R.layout.search_action_big);
         }else
        setContentView(R.layout.search_action);
        mContext = this;
        
        // The launching intent must carry a "today" integer list with at least three values;
        // without it these reads fail and the activity cannot start.
        dateInfo = getIntent().getExtras().getIntegerArrayList("today");
        
        current_year = dateInfo.get(0);
        current_month = dateInfo.get(1);
        current_day = dateInfo.get(2);
        
        categoryIcon = (ImageView) findViewById(R.id.search_category_icon);
        editCategoryText = (TextView)findViewById(R.id.search_edit_category);
        categoryMoreButton = (ImageView)findViewById(R.id.button_search_category_more2);
        backButton = (ImageView)findViewById(R.id.button_search_back);
        goButton = (ImageView)findViewById(R.id.button_search_go); 
        searchKeyText = (EditText)findViewById(R.id.button_search_edit);
        clearSearchKeyButton = (ImageView)findViewById(R.id.button_searchkey_word_clear);
        
        searchProgress = (ViewGroup)findViewById(R.id.search_progress_layout);
        searchStopButton = (Button)findViewById(R.id.search_stop_button);
        timeButton = (TextView)findViewById(R.id.button_search_time);
        timeMoreButton = (ImageView)findViewById(R.id.button_search_clear);
        searchListView = (ListView)findViewById(R.id.search_list_view);
        noResultView = (TextView)findViewById(R.id.result_no_text);
        
        timeMoreButton.setOnClickListener(mOnClickListener);
        timeButton.setOnClickListener(mOnClickListener);
        categoryMoreButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        goButton.setOnClickListener(mOnClickListener);
        clearSearchKeyButton.setOnClickListener(mOnClickListener);
        searchStopButton.setOnClickListener(mOnClickListener);
        
        searchListView.setCacheColorHint(Color.TRANSPARENT); 
        
    	//time_dialog
        timeDialog = new Dialog(mContext);
        
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (SystemSettings.getW() == 1080){
        	timeDialog.setContentView(R.layout.time_dialog_big);
        }else
        timeDialog.setContentView(R.layout.time_dialog);
        timeDialog.setTitle("");
        
        allDayCheckBox = (CheckBox)timeDialog.findViewById(R.id.allday_check);
        // Hiding the time buttons when all-day is checked leaves only the date buttons in the
        // range dialog.
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					startTimeDetailButton.setVisibility(View.GONE);
					endTimeDetailButton.setVisibility(View.GONE);
				}else{
					startTimeDetailButton.setVisibility(View.VISIBLE);
					endTimeDetailButton.setVisibility(View.VISIBLE);
				}
			}
        });
        
        setTimeOKButton = (Button)timeDialog.findViewById(R.id.button_settime_ok);
        setTimeNOButton = (Button)timeDialog.findViewById(R.id.button_settime_no);
        startTimeDateButton = (Button)timeDialog.findViewById(R.id.start_time_date);
        startTimeDetailButton = (Button)timeDialog.findViewById(R.id.start_time_detail);
        endTimeDateButton = (Button)timeDialog.findViewById(R.id.end_time_date);
        endTimeDetailButton = (Button)timeDialog.findViewById(R.id.end_time_detail);
        
        
        setTimeOKButton.setOnClickListener(mOnClickListener);
        setTimeNOButton.setOnClickListener(mOnClickListener);
        startTimeDateButton.setOnClickListener(mOnClickListener);
        startTimeDetailButton.setOnClickListener(mOnClickListener);   
        endTimeDateButton.setOnClickListener(mOnClickListener);
        endTimeDetailButton.setOnClickListener(mOnClickListener);
        //selecttime_dialog
        selecttimeDialog = new Dialog(this);
        
        selecttimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selecttimeDialog.setContentView(R.layout.date_time_picker);
        selecttimeDialog.setTitle("");
        
        timeButtonLayout = (ViewGroup)selecttimeDialog.findViewById(R.id.button_time_layout);
        startDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
        endDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_endtime_datePicker);
        startTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
        endTimePicker.setIs24HourView(true);
        // One listener serves both time pickers and keeps the end time from falling before the
        // start time when both dates are equal.
        startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
		endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        
        selectTimeOKButton = (Button)selecttimeDialog.findViewById(R.id.button_selecttime_ok);
        selectTimeNOButton = (Button)selecttimeDialog.findViewById(R.id.button_selecttime_no);
        selectTimeOKButton.setOnClickListener(mOnClickListener);
        selectTimeNOButton.setOnClickListener(mOnClickListener);
        
        showDateText =(TextView) selecttimeDialog.findViewById(R.id.date_picker_show);
        // Both times start at 09:00; clearTimeBar restores the same values.
        startTimePicker.setCurrentHour(9);
        startTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(9);
        endTimePicker.setCurrentMinute(0);
        
        // DatePicker months are 0-based, hence current_month-1; the listener keeps the end date on
        // or after the start date.
        startDatePicker.init(current_year,current_month-1,current_day,new MyOnDateChangedListener());
        endDatePicker.init(current_year,current_month-1,current_day,new MyOnDateChangedListener());
        editCategoryText.setTextColor(Color.GRAY);
        timeButton.setTextColor(Color.GRAY);
        
        // Must run after categoryIcon and editCategoryText are found, since it sets them to the
        // last, any-category entry.
        queryEventCategory();
        // Checked and then hidden, the all-day box cannot change, so the time buttons stay hidden
        // and searches use dates only.
        allDayCheckBox.setChecked(true);
        allDayCheckBox.setVisibility(View.GONE);
        // Starting with the default label means a search covers every stored record unless a range
        // is confirmed.
        timeText = getResources().getString(R.string.searchdefaulttime);
        moreDaysInfo = new ArrayList<String>();
        MyHandler myHandler = new MyHandler();
        // The adapter gets MyHandler so checkbox toggles on rows come back as MORE_LIST_CHECKED
        // messages.
        mEventListAdapter = new MoreListAdapter(this, myHandler);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        searchProgress.setBackgroundColor(0x50000000);
	}
    
    /**
     * Puts both pickers back to the passed day at 09:00 and rewrites the dialog buttons and range
     * through setCurrentTime. It also restores the default label text, so the next search again
     * spans all records.
     */
    public void clearTimeBar(){
    	startTimePicker.setCurrentHour(9);
        startTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(9);
        endTimePicker.setCurrentMinute(0);
    	startDatePicker.updateDate(current_year,current_month-1,current_day);
    	endDatePicker.updateDate(current_year,current_month-1,current_day);
    	setCurrentTime(false);
    	timeText = getResources().getString(R.string.searchdefaulttime);
    }
    /**
     * Lists the categories. Picking one shows its title and tints the icon, and that title text
     * becomes the filter that queryRepeatEvent reads. Only the last, any-category entry is drawn
     * grey.
     */
    public void categoryDialog(){
    	AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.select_category);
		categoryDialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editCategoryText.setText(items[which]);
						categoryIcon.setColorFilter(itemsColor[which], PorterDuff.Mode.MULTIPLY);
						if (which == items.length-1){
							editCategoryText.setTextColor(Color.GRAY);
						}else{
							editCategoryText.setTextColor(Color.BLACK);
						}
					}
				});
		categoryDialog.create();
		categoryDialog.show();
    }
    /**
     * Fills the category dialog from both event and diary categories. Titles are de-duplicated,
     * keeping the first color found, and the searchdefaulttype entry is appended last.
     * categoryDialog and queryRepeatEvent rely on that last position and text meaning "no category
     * filter". Each row is a "pritara_split"-joined string whose third field is a palette index
     * into CategoryColors.arrays.
     */
    public void queryEventCategory(){
         //get category
         DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
         iGameDB.setTable("event_category");
         iGameDB.createTable();
		 int[] queryShow = {0,1,2};
		 String queryText = "_ID > 0";
		 // Columns 0, 1 and 2 of both category tables come back as single strings, split below
		 // into id, title and palette index.
		 List<Object> queryResult = iGameDB.union("event_category","diary_category",queryShow,queryText,null);
         iGameDB.close();
         
 		 List<String> tmp_items = new ArrayList<String>();
 		 List<Integer> tmp_itemsColor = new ArrayList<Integer>();
    
         
         int i;
         for(i=0;i<queryResult.size();i++){
        		String[] splitResult = ((String) queryResult.get(i)).split("pritara_split");
        		Integer.parseInt(splitResult[0]);
            String title = splitResult[1];
            int color = Integer.parseInt(splitResult[2]);
            // The stored number is a palette index, so a value outside CategoryColors.arrays
            // throws here.
            color = CategoryColors.arrays[color];
            boolean add = true;
            // Linear scan: a title already seen, from either table, keeps its first color.
            for(int j = 0; j<tmp_items.size();j++){
            	if (title.equals(tmp_items.get(j))){
            		add = false;
            		break;
            	}
            }
            if (add){
        			tmp_items.add(title);
        			tmp_itemsColor.add(color);
            }
        }
        tmp_items.add(getResources().getString(R.string.searchdefaulttype));
        tmp_itemsColor.add(Color.WHITE);
        
        //move items to items and itemsColor
        items = new String[tmp_items.size()];
        itemsColor = new int[tmp_items.size()];
        for(i=0;i<tmp_items.size();i++){
        	items[i] = tmp_items.get(i);
        	itemsColor[i] = tmp_itemsColor.get(i);
        }
        // The label starts on the any-category entry, so no category filter applies until the user
        // picks one.
        editCategoryText.setText(items[items.length-1]);
        categoryIcon.setColorFilter(itemsColor[items.length-1], PorterDuff.Mode.MULTIPLY);
    }
    /**
     * Takes a 0-based month as DatePicker reports it and shows year, 1-based month and day without
     * padding, followed by the weekday name. DAY_OF_WEEK runs from 1 for Sunday to 7, so
     * subtracting 1 gives the offset from the first name.
     */
    public void setShowDate(int year, int month, int day){
    	GregorianCalendar date = new GregorianCalendar(year, month, day);
        int this_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
        // week day names are consecutive string resources starting with Sunday
        String dayWeek = mContext.getString(2131493051+(this_day_ofWeek-1));
		showDateText.setText(year+"-"+(month+1)+"-"+day+dayWeek);
	}
	/**
	 * Formats both picker dates as zero-padded "yyyy-MM-dd" and both times as "HH:mm" onto the
	 * four range-dialog buttons, then stores the two dates as the search range. The times are
	 * shown but not searched. Month index 2 and day 5 give "03" and "05".
	 */
	public void setCurrentTime(boolean save){
		int month = startDatePicker.getMonth()+1; 
		String setMonth = String.valueOf(month);
		int day = startDatePicker.getDayOfMonth();
		String setDay = String.valueOf(day);
		if (month < 10){
			setMonth = "0"+setMonth;
		}
		if (day < 10){
			setDay = "0"+setDay;
		}	
		String startDate = startDatePicker.getYear()+"-"
				+setMonth+"-"
				+setDay;
		startTimeDateButton.setText(startDate);
		
		month = endDatePicker.getMonth()+1; 
		setMonth = String.valueOf(month);
		day = endDatePicker.getDayOfMonth();
		setDay = String.valueOf(day);
		if (month < 10){
			setMonth = "0"+setMonth;
		}
		if (day < 10){
			setDay = "0"+setDay;
		}	
		String endDate = endDatePicker.getYear()+"-"
				+setMonth+"-"
				+setDay;
		endTimeDateButton.setText(endDate);
		
		int hour = startTimePicker.getCurrentHour();
		String setHour = String.valueOf(hour);
		if (hour < 10){
			setHour = "0"+setHour;
		}
		int min = startTimePicker.getCurrentMinute();
		String setMin = String.valueOf(min);
		if (min < 10){
			setMin = "0"+setMin;
		}
		String startTime = setHour+":"+setMin; 
		startTimeDetailButton.setText(startTime);
		
		hour = endTimePicker.getCurrentHour();
		setHour = String.valueOf(hour);
		if (hour < 10){
			setHour = "0"+setHour;
		}
		min = endTimePicker.getCurrentMinute();
		setMin = String.valueOf(min);
		if (min < 10){
			setMin = "0"+setMin;
		}
		String endTime = setHour+":"+setMin; 
		endTimeDetailButton.setText(endTime);
		
		if (allDayCheckBox.isChecked()){
		}
		
		this.startSearchDate= startDate;
		this.endSearchDate = endDate;
	}
	/**
	 * A search still running, or stopped but not yet at its next stop check, is stopped and waited
	 * for first, and its pending result dropped, so two threads never fill the same lists. The
	 * flags are then reset before the thread starts; otherwise a stop left over from the previous
	 * search would end this one at once. Each call starts a new thread.
	 */
	public void runSearchThread(){
    	// The overlay is shown before the wait, and the wait runs on the calling UI thread. An
    	// older worker notices the stop flag once per year while listing days, and once per day
    	// while querying.
    	searchProgress.setVisibility(View.VISIBLE);
    	isSearchStop = true;
    	if (searchThread != null) {
    		try {
    			searchThread.join();
    		} catch (InterruptedException e) {
    		}
    	}
    	handler.removeMessages(0);
    	isSearching = false;
    	isSearchStop = false;
		searchThread = new Thread(this);
        searchThread.start();
	}
	public void clearSearchKeyText(){
		searchKeyText.setText("");
	}
	/**
	 * Runs on the worker thread. It builds the day list for the range, then queries each day in
	 * order, so rows come out grouped by the first day they match. It returns without setting
	 * isSearching only when isSearchStop is set.
	 */
	public void loadSearchEventData(){
		//get repeat date array
		moreDaysInfo.clear();
		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
		_contentArrayList = new ArrayList<String>();
		_doneCheckBoxArrayList = new ArrayList<Integer>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_isEvent = new ArrayList<Boolean>();
		_showdateArrayList = new ArrayList<String>();
		_startdateArrayList = new ArrayList<String>();
		_enddateArrayList = new ArrayList<String>();
		// With the default label, the range runs from the earliest stored start to the latest
		// stored end. An empty start means no dated records, so isSearching is set, run posts an
		// empty result and the no-result text appears.
		if (timeText.equals(getResources().getString(R.string.searchdefaulttime))){
			String[] MinMaxDate =queryMinMaxDateEvent();
			startSearchDate = MinMaxDate[0];
			endSearchDate = MinMaxDate[1];
			if (startSearchDate.equals("")) {
				isSearching = true;
				return;
			}
		}
		String[] startDateResult = startSearchDate.split("-");
		String[] EndDateResult = endSearchDate.split("-");
		
		int this_start_year = Integer.parseInt(startDateResult[0]);
		int this_start_month = Integer.parseInt(startDateResult[1]);
		int this_start_day = Integer.parseInt(startDateResult[2]);
		int startSum= this_start_year*10000 + this_start_month*100+this_start_day;
		int this_end_year = Integer.parseInt(EndDateResult[0]);
		int this_end_month = Integer.parseInt(EndDateResult[1]);
		int this_end_day = Integer.parseInt(EndDateResult[2]);
		int endSum= this_end_year*10000 + this_end_month*100+this_end_day;
		// Each month is loaded into myCalendar only to read its day count, which bounds the day
		// loop.
		ChineseCalendarGB myCalendar = new ChineseCalendarGB();
		// The first year starts at the start month, the last year stops at the end month, and
		// years between run from 1 to 12. For a range from month 11 day 20 to month 2 day 3 of the
		// next year, days run from 11-20 to the end of month 11, through all of months 12 and 1,
		// then from 2-1 to 2-3.
		for(int year = this_start_year; year<=this_end_year; year++){
			if (isSearchStop) return;
			int month = 1, endMonth = 12;
			if (year == this_start_year) 
				month = this_start_month;
			if (year == this_end_year) 
				endMonth = this_end_month;
			for (; month <= endMonth ; month++) {
				myCalendar.setGregorian(year, month, 1);
				myCalendar.computeChineseFields();
                myCalendar.computeSolarTerms();
                
                int day = 1;
                int endDay = myCalendar.getDaysofMonth();
                // Only the start month begins at the start day, and only the end month stops at
                // the end day; if both are the same month, both limits apply.
                if (year == this_start_year) {
    				if (month == this_start_month) day = this_start_day;
                    if (year == this_end_year && month == this_end_month) endDay = this_end_day;
                } else {
                    if (year == this_end_year && month == this_end_month) endDay = this_end_day;
 
                }
                for (; day <= endDay ; day++) {
                	// Stored unpadded; queryRepeatEvent splits each string back into numbers.
                	moreDaysInfo.add(year+"-"+month+"-"+day);
                }	
			}
		}
		// One database query per day, plus lookups per match, so long ranges take long; the stop
		// flag is checked before each day.
		for(int x = 0; x<moreDaysInfo.size();x++){
			if (isSearchStop) return;
			queryRepeatEvent(moreDaysInfo.get(x),false);
		}
		// Completion flag that releases the wait loop in run.
		isSearching = true;
	}
	/**
	 * Opens the diary editor for a tapped diary row. The row's start date becomes selectDate with
	 * a 1-based month. ID_Array and startDateArray carry only diary rows, in list order, so the
	 * editor can step between them. index is the last position in the loop that matches diary_id,
	 * or 0.
	 */
	public void ViewDiary(String diary_id,String startDate,List<String>IDArrayList,List<String>startdateArrayList,
			List<Boolean>isEvent){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
    			"com.pritara.CalendarCore.diary.DiaryEditActivity");
    	//parser start date
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		String[] DateResult = startDate.split("-");
		int startyear = Integer.parseInt(DateResult[0]);
		int startmonth = Integer.parseInt(DateResult[1]);
        int startday = Integer.parseInt(DateResult[2]);
        dateInfo.add(startyear);
        dateInfo.add(startmonth);
        dateInfo.add(startday);
		Bundle extras = new Bundle();
   
    	//only diary
		List<String>tmpIDArrayList = new ArrayList<String>();
		List<String>tmpstartdateArrayList = new ArrayList<String>();
    	// Event rows are filtered out, so positions here differ from adapter positions.
    	for(int i = 0; i<IDArrayList.size(); i++){
    		if (isEvent.get(i) == false){
    			tmpIDArrayList.add(IDArrayList.get(i));
    			tmpstartdateArrayList.add(startdateArrayList.get(i));
    		}
    	}	
    	String[] IDArray = new String[tmpIDArrayList.size()];
    	int index = 0;
        for (int i=0; i<IDArray.length; i++) {
        	if (tmpIDArrayList.get(i) == diary_id){
        		index = i;
        	}
        	IDArray[i] = tmpIDArrayList.get(i);
        }
        extras.putInt("index", index);
        extras.putStringArray("ID_Array", IDArray);
        extras.putStringArrayList("startDateArray", (ArrayList<String>)tmpstartdateArrayList);
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("diary_id", diary_id);
        intent.putExtras(extras);
        startActivityForResult(intent, CALL_DIARY_EDIT);
	}
	/**
	 * Opens the event editor for a tapped event row. selectDate is the day this activity was
	 * started with, not the row's date. Only event rows are passed, with their occurrence starts
	 * and ends. index is the last position whose id matches event_id and whose start equals
	 * startDate, so a repeating event with several rows opens on the tapped occurrence.
	 */
	public void ViewEvent(String event_id, String startDate, String endDate,List<String>IDArrayList,
			List<String>startdateArrayList,List<String>enddateArrayList,
			List<Boolean>isEvent){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
    			"com.pritara.CalendarCore.event.EventEditActivity");
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);
        Bundle extras = new Bundle();
        //only event
    	int index = 0;
    	List<String>tmpIDArrayList = new ArrayList<String>();
		List<String>tmpstartdateArrayList = new ArrayList<String>();
		List<String>tmpenddateArrayList = new ArrayList<String>();
    	for(int i = 0; i<IDArrayList.size(); i++){
    		if (isEvent.get(i) == true){
    			tmpIDArrayList.add(IDArrayList.get(i));
    			tmpstartdateArrayList.add(startdateArrayList.get(i));
    			tmpenddateArrayList.add(enddateArrayList.get(i));
    		}
    	}	
    	String[] IDArray = new String[tmpIDArrayList.size()];
        for (int i=0; i<IDArray.length; i++) {
        	if (tmpIDArrayList.get(i) == event_id && tmpstartdateArrayList.get(i).equals(startDate)) 
        		index = i;
        	IDArray[i] = tmpIDArrayList.get(i);
        }
        extras.putInt("index", index);
        extras.putStringArray("ID_Array", IDArray);
        extras.putStringArrayList("startRepeatDateArray", (ArrayList<String> )tmpstartdateArrayList);
        extras.putStringArrayList("endRepeatDateArray", (ArrayList<String> )tmpenddateArrayList);
        extras.putString("startRepeatDate", startDate);
        extras.putString("endRepeatDate", endDate);
        extras.putIntegerArrayList("selectDate", dateInfo);
        extras.putString("event_id", event_id);
        intent.putExtras(extras);
        startActivityForResult(intent, CALL_EVENT_EDIT);
	}
	/**
	 * Returns the earliest start date and the latest end date over events and diaries, using two
	 * ordered union queries and taking the first row of each. The start is "" when the first query
	 * finds nothing, and both are "" when the second finds nothing; loadSearchEventData checks
	 * only the start.
	 */
	private String[] queryMinMaxDateEvent(){
		String[] MinMaxDate = new String[2];
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event");
        iGameDB.createTable();
        String OrderKey = "start_date_sum ASC";
        String queryKey = "( start_date_sum > '0' )";
        int[] queryShow = {0,1,3,4,8,9,13,14,18,19};
        List<EventFormat> queryResult = iGameDB.unionEvent("event","diary",queryShow,queryKey,OrderKey);
        iGameDB.close();
        if (queryResult.size() > 0){
        	MinMaxDate[0] = queryResult.get(0).getStartDate(); 
        }else{
        	MinMaxDate[0] = ""; 
        	MinMaxDate[1] = ""; 
        }
        //get max date
        iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event");
        iGameDB.createTable();
        OrderKey = "end_date_sum DESC";
        queryKey = "( end_date_sum > '0' )";
        queryResult.clear();
        queryResult = iGameDB.unionEvent("event","diary",queryShow,queryKey,OrderKey);
        iGameDB.close();
        if (queryResult.size() > 0){
        	MinMaxDate[1] = queryResult.get(0).getEndDate(); 
        }else{
        	MinMaxDate[0] = ""; 
        	MinMaxDate[1] = ""; 
        }
		return MinMaxDate;
	}
	
	/**
	 * For one day given as "y-m-d", fetches events and diaries that may touch that day. Then, per
	 * record and by repeat type, it appends one row for every occurrence that covers the day.
	 * unDoneMode keeps only titled events without a finish record; loadSearchEventData passes
	 * false, which lists every match. A record with an empty title is listed as a diary entry,
	 * titled with its category.
	 */
	public void queryRepeatEvent(String todayInfo,boolean unDoneMode){
		boolean addCategoryKey = true;
		boolean addTitleContentKey = true;
		// The category and keyword are read from the views on every call, once per searched day.
		String queryCategoryText = editCategoryText.getText().toString();
		if (queryCategoryText.equals(getResources().getString(R.string.searchdefaulttype)))
			addCategoryKey = false;
		String querySearchText = searchKeyText.getText().toString();
		if (querySearchText.equals(""))
			addTitleContentKey = false;
		
		String[] todayResult = todayInfo.split("-");
		int this_day_year = Integer.parseInt(todayResult[0]);
		int this_day_month = Integer.parseInt(todayResult[1]);
        int this_day_day = Integer.parseInt(todayResult[2]);
        // Dates become numbers that sort like dates: year*10000 + month*100 + day, so month 3 day
        // 5 adds 305 to year*10000. The database sum columns are compared in this form.
        int this_day_sum = this_day_year*10000+this_day_month*100+this_day_day;
        //get db
        DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event");
        iGameDB.createTable();
        int[] queryShow = {0,1,3,4,8,9,13,14,18,19};
        
        // Repeating records qualify when they start on or before the day, their end is not before
        // their start, and their repeat end is 0 or not before their start. In addition, either
        // repeat_period is empty or the repeat end is 0 or on or after the day. The switch below
        // decides whether an occurrence really covers the day.
        String tqueryKey = "(( end_date_sum >= start_date_sum) AND " +
        				"( repeat > 0 ) AND ( "+
        				"(repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( " +
        				this_day_sum +" >= start_date_sum ) AND ( "+
        				"( repeat_period == '' ) OR (( repeat_date_sum  >= "+this_day_sum+" ) OR (repeat_date_sum ==0)) ))";
        // The range start and end are both this one day, so the clause below selects non-repeating
        // records whose span touches it: start within it, end within it, or starting before and
        // ending after it.
        String[] rangeStartResult = todayInfo.split("-");
        String[] rangeEndResult = todayInfo.split("-");
        int this_start_year = Integer.parseInt(rangeStartResult[0]);
        int this_start_month = Integer.parseInt(rangeStartResult[1]);
        int this_start_day = Integer.parseInt(rangeStartResult[2]);
        int this_start_sum = this_start_year*10000+this_start_month*100+this_start_day;
        int this_end_year = Integer.parseInt(rangeEndResult[0]);
        int this_end_month = Integer.parseInt(rangeEndResult[1]);
        int this_end_day = Integer.parseInt(rangeEndResult[2]);
        int this_end_sum = this_end_year*10000+this_end_month*100+this_end_day;
        String tqueryKey2= "OR (( repeat == 0 ) AND (" +
        				"(start_date_sum >= "+this_start_sum+" AND start_date_sum <= "+this_end_sum+") OR " +
        				"(end_date_sum   >= "+this_start_sum+" AND end_date_sum <= "+this_end_sum+") OR " +
        				"(start_date_sum   < "+this_start_sum+" AND end_date_sum > "+this_end_sum+")"+
        				"))";
        String queryKey = tqueryKey+tqueryKey2;
        // single quotes are doubled so the user text stays inside the SQL string literal
        if (addCategoryKey)
        	queryKey = "( "+queryKey+" ) AND (category like '%"+queryCategoryText.replace("'", "''")+"%' )";
		// The keyword matches as a substring of either the title or the content.
		if (addTitleContentKey)
			queryKey = "( "+queryKey+" ) AND (title like '%"+querySearchText.replace("'", "''")+"%' OR content like '%"+querySearchText.replace("'", "''")+"%' )";
        List<EventFormat> queryResult = iGameDB.unionEvent("event","diary",queryShow,queryKey,null);
        iGameDB.close();
        // Zero-padded form of the searched day. It is stored as each row's show date and is used
        // as the finish date when looking up checkbox state.
        String showDate = Constant.convertToYYYY_MM_DD(this_start_year,this_start_month,this_start_day);
        
        for(int m = 0; m<queryResult.size();m++){
        	EventFormat getEvent = queryResult.get(m);
        	String ID = getEvent.getID();
        	// A record already in the results is skipped, so a repeating record appears only for
        	// the first searched day on which it matches, though that day may yield several rows
        	// for it.
        	boolean isExist = false;
        	for(int x = 0; x<_IDArrayList.size(); x++){
				if (ID.equals(_IDArrayList.get(x))){
					isExist = true;
					break;
				}
        	}
        	if (!isExist){
        		String title = getEvent.getTitle();
        		String content = getEvent.getContent();
	         	String category = getEvent.getCategory();
	         	
	         	String startDate = getEvent.getStartDate();
	         	String endDate = getEvent.getEndDate();
	         	int check_startSum= getEvent.getStartDateSum();
	         	int check_endSum= getEvent.getEndDateSum();
	         	int repeatSelect= getEvent.getRepeatSelected();
	         	String[] startDateResult = startDate.split("-");
	         	int repeat_start_year = Integer.parseInt(startDateResult[0]);
	         	int repeat_start_month = Integer.parseInt(startDateResult[1]);
	         	int repeat_start_day = Integer.parseInt(startDateResult[2]);
	         	String[] EndDateResult = endDate.split("-");
	         	int repeat_end_year = Integer.parseInt(EndDateResult[0]);
	         	int repeat_end_month = Integer.parseInt(EndDateResult[1]);
	         	int repeat_end_day = Integer.parseInt(EndDateResult[2]);
	         	// The three calendars hold local midnight of the searched day, of the record start
	         	// and of the record end, so the millisecond values compared below differ only by
	         	// whole days.
	         	Calendar thisDaycalendar = Calendar.getInstance();
	            thisDaycalendar.setTimeInMillis(System.currentTimeMillis());
	            thisDaycalendar.set(Calendar.YEAR, this_day_year);
	            thisDaycalendar.set(Calendar.MONTH, this_day_month-1);
	            thisDaycalendar.set(Calendar.DAY_OF_MONTH, this_day_day);
	            thisDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
	            thisDaycalendar.set(Calendar.MINUTE, 0);
	            thisDaycalendar.set(Calendar.SECOND, 0);
	            thisDaycalendar.set(Calendar.MILLISECOND, 0);
	            long thisdayTimeInMillis = thisDaycalendar.getTimeInMillis();
	            
	            Calendar repeatStartDaycalendar = Calendar.getInstance();
	            repeatStartDaycalendar.setTimeInMillis(System.currentTimeMillis());
	            repeatStartDaycalendar.set(Calendar.YEAR, repeat_start_year);
	            repeatStartDaycalendar.set(Calendar.MONTH, repeat_start_month-1);
	            repeatStartDaycalendar.set(Calendar.DAY_OF_MONTH, repeat_start_day);
	            repeatStartDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
	            repeatStartDaycalendar.set(Calendar.MINUTE, 0);
	            repeatStartDaycalendar.set(Calendar.SECOND, 0);
	            repeatStartDaycalendar.set(Calendar.MILLISECOND, 0);
	            long repeat_startdayTimeInMillis = repeatStartDaycalendar.getTimeInMillis();
	            Calendar repeatEndDaycalendar = Calendar.getInstance();
	            repeatEndDaycalendar.setTimeInMillis(System.currentTimeMillis());
	            repeatEndDaycalendar.set(Calendar.YEAR, repeat_end_year);
	            repeatEndDaycalendar.set(Calendar.MONTH, repeat_end_month-1);
	            repeatEndDaycalendar.set(Calendar.DAY_OF_MONTH, repeat_end_day);
	            repeatEndDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
	            repeatEndDaycalendar.set(Calendar.MINUTE, 0);
	            repeatEndDaycalendar.set(Calendar.SECOND, 0);
	            repeatEndDaycalendar.set(Calendar.MILLISECOND, 0);
	            long repeat_enddayTimeInMillis = repeatEndDaycalendar.getTimeInMillis();
	            
	            // diffDay is the inclusive length of one occurrence in days. The millisecond gap
	            // is rounded to whole days and one is added, so a gap of 0 gives 1. A start and
	            // end on the same day give 1, and a start on the 5th with an end on the 7th gives
	            // 3. Every repeat case below places an occurrence's end at its start plus
	            // diffDay-1.
	            long interval =(repeat_enddayTimeInMillis-repeat_startdayTimeInMillis);
	            // Rounding rather than truncating keeps a 23- or 25-hour daylight-saving day
	            // counted as one.
	            int diffDay = (int) Math.round(interval / 86400000d) + 1;
	   
	     	   	switch (repeatSelect){
	     	   		// A non-repeating record is listed when its start and end sums enclose the
	     	   		// day, with the searched day itself as both occurrence start and end.
	     	   		case Repeat.NO: // no repeat
	     	   			if (check_startSum <= this_day_sum && check_endSum >= this_day_sum){
	     	   				// Both branches build the same row. unDoneMode adds only titled events
	     	   				// whose finish lookup is not 1. The other branch also lists diaries,
	     	   				// with checkbox 0 and the diary category color.
	     	   				if (unDoneMode){
	     	   					if (!title.equals("")){
	     	   						int checked = queryFinishEvent(ID,showDate,showDate);
		     	   					if (checked!=1){
		     	   					_startdateArrayList.add(showDate);
		     	   					_enddateArrayList.add(showDate);
		     	   					_isEvent.add(true);
		     	   					_showdateArrayList.add(showDate);
		     	   					_doneCheckBoxArrayList.add(checked);
		     	   					_IDArrayList.add(ID);
		     	   					_dateArrayList.add(startDate);
		     	   					_titleArrayList.add(title);
		     	   					if (content.equals("")) content = "";
		     	   					_contentArrayList.add(content);
		     	   					int color = queryCategoryColor("event_category",category);
		     	   					_CategoryColorArrayList.add(color);
		     	   					}
	     	   					}
	     	   				}else{
	     	   					_startdateArrayList.add(showDate);
	     	   					_enddateArrayList.add(showDate);
	     	   					_IDArrayList.add(ID);
	         					if (title.equals("")){
	         						_isEvent.add(false);
	         						title = category;
	         						int checked = 0;
	         						_doneCheckBoxArrayList.add(checked);
	         						int color = queryCategoryColor("diary_category",category);
    	     	   					_CategoryColorArrayList.add(color);
	         					}else{
	         						_isEvent.add(true);
	         						int checked = queryFinishEvent(ID,showDate,showDate);
	         						_doneCheckBoxArrayList.add(checked);
	         						int color = queryCategoryColor("event_category",category);
    	     	   					_CategoryColorArrayList.add(color);
	         					}
	         					_dateArrayList.add(startDate);
	     	   					_titleArrayList.add(title);
	     	   					if (content.equals("")) content = "";
	     	   					_contentArrayList.add(content);
	     	   					_showdateArrayList.add(showDate);
	     	   				}
	     	   			}
	    	   			break;
	     	   		// Each i is a candidate occurrence starting i days before the searched day,
	     	   		// from diffDay-1 down to 0, and every candidate covers the day. For diffDay 3
	     	   		// and a record started well before, occurrences starting two days before, one
	     	   		// day before and on the day each give a row, each ending diffDay-1 days after
	     	   		// its start.
	     	   		case Repeat.EVERYDAY: // every day
	         	    	for(int i = diffDay-1; i>=0;i--){
	         	    		thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
	     	            	thisDaycalendar.add(Calendar.DATE, -i);
	     	            	long tmpStartDayTimeInMillis= thisDaycalendar.getTimeInMillis();
	     	            	// The inner loop reaches the searched day when j equals i; the
	     	            	// candidate is kept only if it starts on or after the record start.
	     	            	for(int j = 0; j<diffDay;j++){
     		         	   		thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
     		         	   		thisDaycalendar.add(Calendar.DATE, -i+j);
     		         	   		long tmpTimeInMillis = thisDaycalendar.getTimeInMillis();
     		         	   		if (tmpTimeInMillis == thisdayTimeInMillis && tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis){ 				         	   				
	    		         	   		
     		         	   			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
     		         				thisDaycalendar.add(Calendar.DATE, -i);
     		         				thisDaycalendar.get(Calendar.DATE);
     		         				String everyStartDate = "";
     		         				everyStartDate = Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR),
       	             			 							thisDaycalendar.get(Calendar.MONTH)+1,
       	             			 							thisDaycalendar.get(Calendar.DATE));
     		         				// Occurrences listed in event_repeat_delete under their start
     		         				// date are left out.
     		         				if (!isRepeatDeleteEvent(ID,everyStartDate,showDate)){
     		         					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
         				         		thisDaycalendar.add(Calendar.DATE, -i+diffDay-1);
         				         		thisDaycalendar.get(Calendar.DATE);
	     		         				String everyEndDate = Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR),
	       	             			 							thisDaycalendar.get(Calendar.MONTH)+1,
	       	             			 							thisDaycalendar.get(Calendar.DATE));
			         				
	     		         				if (unDoneMode){
	     		         					if (!title.equals("")){
	     		         						int checked = queryFinishEvent(ID,showDate,everyStartDate);
	     		         						if (checked!=1){
	     		         						_startdateArrayList.add(everyStartDate);
	     		         						_enddateArrayList.add(everyEndDate);
	     		         						_isEvent.add(true);
	     		         						_showdateArrayList.add(showDate);
	     		         						_doneCheckBoxArrayList.add(checked);
	     		         						_IDArrayList.add(ID);
	     		         						_dateArrayList.add(startDate);
	         	     		         			_titleArrayList.add(title);
	         	     		         			if (content.equals("")) content = "";
	         	     		         			_contentArrayList.add(content);
	     		         						int color = queryCategoryColor("event_category",category);
	     		         						_CategoryColorArrayList.add(color);
	     		         						}
	     		         					}	
	     		         				}else{
	     		         					_startdateArrayList.add(everyStartDate);
	     		         					_enddateArrayList.add(everyEndDate);
	     		         					_IDArrayList.add(ID);
	         	     		         		if (title.equals("")){
	         	     		         			_isEvent.add(false);
	         	     		         			title = category;
	         	     		         			int checked = 0;
	         	     		         			_doneCheckBoxArrayList.add(checked);
	         	     		         			int color = queryCategoryColor("diary_category",category);
	         	     		         			_CategoryColorArrayList.add(color);
	         	     		         		}else{
	         	     		         			_isEvent.add(true);
	         	     		         			int checked = queryFinishEvent(ID,showDate,everyStartDate);
	         	     		         			_doneCheckBoxArrayList.add(checked);
	         	     		         			int color = queryCategoryColor("event_category",category);
		         	     		         		_CategoryColorArrayList.add(color);
	     		         					}
	         	     		         		_dateArrayList.add(startDate);
	         	     		        		_titleArrayList.add(title);
	         	     		        		if (content.equals("")) content = "";
		     		         				_contentArrayList.add(content);
		     		         				_showdateArrayList.add(showDate);
	     		         				}
	     		         				thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
     		         				}
     		         			break;
     		         	   		}	
     		         	   		thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
	         	    		}
	         	    	}
		        		break;
	     	   		// diffDay2 is how far into an occurrence the searched day falls. It is the
	     	   		// first offset within diffDay days of the record start whose weekday matches
	     	   		// the searched day, and 0 when the weekdays already match. For a three-day
	     	   		// record starting Monday and a Wednesday search day, diffDay2 is 2. No
	     	   		// matching weekday inside the span leaves enter false and adds no row.
	     	   		case Repeat.EVERYWEEK: // every week
	     	   		{
	     	   			GregorianCalendar date = new GregorianCalendar(this_day_year, this_day_month-1, this_day_day);
		        		int this_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
		        		date.set(repeat_start_year, repeat_start_month-1, repeat_start_day);
		        		int repeat_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
		        		boolean enter = false;
		        		int diffDay2 = 0;
		        		if (this_day_ofWeek != repeat_day_ofWeek){
		        			for(int i = 0; i<diffDay; i++){
		        				date.set(repeat_start_year, repeat_start_month-1, repeat_start_day+i);
		        				int tmp_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
		        				if (tmp_day_ofWeek == this_day_ofWeek){
		        					diffDay2 = i;
		        					enter = true;
		        					date.set(this_day_year, this_day_month-1, this_day_day-i);
		        					break;
		        				}
		        			}
		        		}else{
		        			enter = true;
		        			date.set(this_day_year, this_day_month-1, this_day_day);
		        		}
		        		if (enter == true){
		        			int tmpDiffDay = diffDay-1;
		        			// Each i steps back one week. The j loop only reaches the searched day
		        			// when i*7 is at most tmpDiffDay, so the first i, tmpDiffDay/7+1,
		        			// never yields a row; for tmpDiffDay 9, only i of 1 and 0 can.
		        			for(int i = tmpDiffDay/7+1; i>=0;i--){
		        				thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        				thisDaycalendar.add(Calendar.DATE, -i*7);
		        				long tmpStartDayTimeInMillis= thisDaycalendar.getTimeInMillis();
		        				for(int j = 0; j<tmpDiffDay+1;j++){
		        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        					thisDaycalendar.add(Calendar.DATE, -i*7+j);
		        					if (thisDaycalendar.getTimeInMillis() == thisdayTimeInMillis &&  
		        							tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis){
		        						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        						thisDaycalendar.add(Calendar.DATE, -i*7-diffDay2+diffDay);
		        						
		        						long tmpcheckTimeInMillis = thisDaycalendar.getTimeInMillis();
		        						// At i equal to tmpDiffDay/7, unless i or diffDay2 is 0,
		        						// the candidate is kept only when the searched day lies
		        						// before the date diffDay days after the candidate start.
		        						if (i != tmpDiffDay/7 || thisdayTimeInMillis < tmpcheckTimeInMillis
		        								|| diffDay2 == 0 || i == 0){
		        							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        							// The occurrence starts diffDay2 days before the day
		        							// reached i weeks back, and ends tmpDiffDay days after
		        							// that start.
		        							thisDaycalendar.add(Calendar.DATE, -i*7-diffDay2);
		        							String everyWeekStart_day = "";
		        				    		everyWeekStart_day = Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR),
		          	             			 					thisDaycalendar.get(Calendar.MONTH)+1,
		          	             			 					thisDaycalendar.get(Calendar.DATE));
		        				    		if (!isRepeatDeleteEvent(ID,everyWeekStart_day,showDate)){
		        				    			thisDaycalendar.add(Calendar.DATE, tmpDiffDay);
		        				    			String everyWeekEnd_day = "";
		        				    			everyWeekEnd_day = Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR),
		        				    					thisDaycalendar.get(Calendar.MONTH)+1,
		         	             			 					thisDaycalendar.get(Calendar.DATE));
		        				    			if (unDoneMode){
		        				    				if (!title.equals("")){
		        				    					int checked = queryFinishEvent(ID,showDate,everyWeekStart_day);
		        				    					if (checked!=1){
		        				    					_startdateArrayList.add(everyWeekStart_day);
		        				    					_enddateArrayList.add(everyWeekEnd_day);
		        				    					_isEvent.add(true);
		        				    					_showdateArrayList.add(showDate);
		        				    					_doneCheckBoxArrayList.add(checked);
		        				    					_IDArrayList.add(ID);
		        				    					_dateArrayList.add(startDate);
		        				    					_titleArrayList.add(title);
		        				    					if (content.equals("")) content = "";
		        				    					_contentArrayList.add(content);
		        				    					int color = queryCategoryColor("event_category",category);
			         	     		         			_CategoryColorArrayList.add(color);
		        				    					}
		        				    				}
		        				    			}else{
		        				    				_startdateArrayList.add(everyWeekStart_day);
			   	     		         				_enddateArrayList.add(everyWeekEnd_day);
			   	     		         				_IDArrayList.add(ID);
		        				    				if (title.equals("")){
		        				    					_isEvent.add(false);
		        				    					title = category;
	     	     		         						int checked = 0;
	     	     		         						_doneCheckBoxArrayList.add(checked);
	     	     		         						int color = queryCategoryColor("diary_category",category);
	     	     		         						_CategoryColorArrayList.add(color);
	     	     		         					}else{
		    	     		         				_isEvent.add(true);
		    	     		         				int checked = queryFinishEvent(ID,showDate,everyWeekStart_day);
		    	     		         				_doneCheckBoxArrayList.add(checked);
		    	     		         				int color = queryCategoryColor("event_category",category);
		         	     		         			_CategoryColorArrayList.add(color);
		        				    				}
		         	     		         			_dateArrayList.add(startDate);
			     		         					_titleArrayList.add(title);
			     		         					if (content.equals("")) content = "";
			     		         					_contentArrayList.add(content);
			     		         					_showdateArrayList.add(showDate);
		        				    			}	
		        				    		}
		        							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        							break;
		        						}
		        					}else{
		        						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        					}
		        				}
		        			}
		        		}
	     	   			break;
	     	   		}
	     	   			
	     	   		// Works like the weekly case with 14-day steps, but first checks that the
	     	   		// searched day falls in an active fortnight. count is the number of 7-day
	     	   		// steps from the matched start up to the searched day, and an even count means
	     	   		// an active week. For a one-day record, the same weekday two weeks later gives
	     	   		// count 2 and a row, while one week later gives count 1 and none.
	     	   		case Repeat.EVERYTWOWEEK: // every two weeks
	     	   		{
	     	   			GregorianCalendar date2 = new GregorianCalendar(this_day_year, this_day_month-1, this_day_day);
		        		int this_day_ofWeek2 = date2.get(Calendar.DAY_OF_WEEK);
		        		date2.set(repeat_start_year, repeat_start_month-1, repeat_start_day);
		        		int repeat_day_ofWeek2 = date2.get(Calendar.DAY_OF_WEEK);
		        		boolean enter2 = false;
		        		int diffDay3 = 0;
		        		int tmpDiffDay = diffDay-1;
		        		if (this_day_ofWeek2 != repeat_day_ofWeek2){
		        			int count = 0;
		        			for(int i = 0; i<diffDay; i++){
		        				
		        				date2.set(repeat_start_year, repeat_start_month-1, repeat_start_day+i);
		        				int tmp_day_ofWeek = date2.get(Calendar.DAY_OF_WEEK);
		        				if (tmp_day_ofWeek == this_day_ofWeek2){
		        					diffDay3 = i;
		        					Calendar calendar2 = Calendar.getInstance();
		                            calendar2.setTimeInMillis(System.currentTimeMillis());
		                            calendar2.set(Calendar.YEAR, this_day_year);
		                            calendar2.set(Calendar.MONTH, this_day_month-1);
		                            calendar2.set(Calendar.DAY_OF_MONTH, this_day_day);
		                            calendar2.set(Calendar.HOUR_OF_DAY, 0);
		                            calendar2.set(Calendar.MINUTE, 0);
		                            calendar2.set(Calendar.SECOND, 0);
		                            calendar2.set(Calendar.MILLISECOND, 0);
		                            long thisdayTimeInMillis2 = calendar2.getTimeInMillis();
		                            
		                            
		                            Calendar calendar3 = Calendar.getInstance();
		                            calendar3.setTimeInMillis(System.currentTimeMillis());
		                            calendar3.set(Calendar.YEAR, repeat_start_year);
		                            calendar3.set(Calendar.MONTH, repeat_start_month-1);
		                            calendar3.set(Calendar.DAY_OF_MONTH, repeat_start_day+i);
		                            calendar3.set(Calendar.HOUR_OF_DAY, 0);
		                            calendar3.set(Calendar.MINUTE, 0);
		                            calendar3.set(Calendar.SECOND, 0);
		                            calendar3.set(Calendar.MILLISECOND, 0);
		                            long repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
		        					
		                            // The matched start shares the searched day's weekday, so
		                            // stepping 7 days at a time lands exactly on that day.
		                            while (repeatstartdayTimeInMillis < thisdayTimeInMillis2) {
		                            	calendar3.add(Calendar.DATE, 7);
		                                repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
		                                count++;
		                            }
		                            if (count%2==0){
		                            	enter2 = true;
		        						break;	
		                            }else{
		                            	enter2 = false;
		                            	// On an odd count, a record lasting at least eight days
		                            	// can still reach the day from the previous fortnight's
		                            	// occurrence. diffDay3 therefore grows by 7 and is
		                            	// accepted while it stays within the span.
		                            	if (tmpDiffDay >=7){
		                            		diffDay3 += 7;
		                            		if (diffDay3>tmpDiffDay){
		                            			enter2 =false;
			        							break;
		                            		}else{
		                            			enter2 =true;
		                            			break;
		                            		}
		                            	}
		                            	break;
		                            }		        					
		        				}
		        			}
		        			
		        			
		        		}else{
	
		        			// With the same weekday, weeks are counted from the record start
		        			// itself and diffDay3 stays 0.
		        			Calendar calendar2 = Calendar.getInstance();
		                    calendar2.setTimeInMillis(System.currentTimeMillis());
		                    calendar2.set(Calendar.YEAR, this_day_year);
		                    calendar2.set(Calendar.MONTH, this_day_month-1);
		                    calendar2.set(Calendar.DAY_OF_MONTH, this_day_day);
		                    calendar2.set(Calendar.HOUR_OF_DAY, 0);
		                    calendar2.set(Calendar.MINUTE, 0);
		                    calendar2.set(Calendar.SECOND, 0);
		                    calendar2.set(Calendar.MILLISECOND, 0);
		                    long thisdayTimeInMillis2 = calendar2.getTimeInMillis();
		                    
		                    
		                    Calendar calendar3 = Calendar.getInstance();
		                    calendar3.setTimeInMillis(System.currentTimeMillis());
		                    calendar3.set(Calendar.YEAR, repeat_start_year);
		                    calendar3.set(Calendar.MONTH, repeat_start_month-1);
		                    calendar3.set(Calendar.DAY_OF_MONTH, repeat_start_day);
		                    calendar3.set(Calendar.HOUR_OF_DAY, 0);
		                    calendar3.set(Calendar.MINUTE, 0);
		                    calendar3.set(Calendar.SECOND, 0);
		                    calendar3.set(Calendar.MILLISECOND, 0);
		                    long repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
		                    int count = 0;
		                    while (repeatstartdayTimeInMillis < thisdayTimeInMillis2) {
		                    	calendar3.add(Calendar.DATE, 7);
		                        repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
		                        count++;
		                    }
		                    if (count%2==0){
		                    	enter2 = true;
		                    }else{
		                    	enter2 = false;
		                    	if (tmpDiffDay >=7){
		                    		diffDay3 += 7;
		                    		if (diffDay3>tmpDiffDay){
		                    			enter2 =false;
		                    		}else{
		                    			enter2 =true;
		                    		}
		                    	}
		                    }
		        		}
		        		if (enter2 == true){
		        			// Same candidate loop as the weekly case, stepping back 14 days; the
		        			// topmost i never reaches the searched day.
		        			for(int i = tmpDiffDay/14+1; i>=0;i--){
			        			thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
			        			thisDaycalendar.add(Calendar.DATE, -i*14);
			        			long tmpStartDayTimeInMillis= thisDaycalendar.getTimeInMillis();
		        				for(int j = 0; j<tmpDiffDay+1;j++){
		        					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        					thisDaycalendar.add(Calendar.DATE, -i*14+j);
		        					if (thisDaycalendar.getTimeInMillis() == thisdayTimeInMillis && 
		        							tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis){
		        						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        						thisDaycalendar.add(Calendar.DATE, -i*14-diffDay3+diffDay);
		        						long tmpcheckTimeInMillis = thisDaycalendar.getTimeInMillis();
		        						if (i != tmpDiffDay/14 || thisdayTimeInMillis < tmpcheckTimeInMillis
		        								|| diffDay3 == 0 || i == 0){
		        							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        							thisDaycalendar.add(Calendar.DATE, -i*14-diffDay3);
		        							String every2WeekStart_day = "";
		        							every2WeekStart_day = Constant.convertToYYYY_MM_DD(
		        									thisDaycalendar.get(Calendar.YEAR),
		          	             			 					thisDaycalendar.get(Calendar.MONTH)+1,
		          	             			 					thisDaycalendar.get(Calendar.DATE));
		        							if (!isRepeatDeleteEvent(ID,every2WeekStart_day,showDate)){
		        								thisDaycalendar.add(Calendar.DATE, tmpDiffDay);
		        								String every2WeekEnd_day = "";
		        								every2WeekEnd_day = Constant.convertToYYYY_MM_DD(thisDaycalendar.get(Calendar.YEAR),
		        										thisDaycalendar.get(Calendar.MONTH)+1,
				         	             			 				thisDaycalendar.get(Calendar.DATE));
		        								if (unDoneMode){
	     		         							if (!title.equals("")){
	     		         								int checked = queryFinishEvent(ID,showDate,every2WeekStart_day);
	     		         								if (checked!=1){
	     		         								_startdateArrayList.add(every2WeekStart_day);
	     		         								_enddateArrayList.add(every2WeekEnd_day);
	     		         								_isEvent.add(true);
	     		         								_showdateArrayList.add(showDate);
	     		         								_doneCheckBoxArrayList.add(checked);
	     		         								_IDArrayList.add(ID);
	     		         								_dateArrayList.add(startDate);
	         	     		       	     				_titleArrayList.add(title);
	         	     		       	     				if (content.equals("")) content = "";
	         	     		       	     				_contentArrayList.add(content);
	         	     		       	     				int color = queryCategoryColor("event_category",category);
	         	     		         					_CategoryColorArrayList.add(color);
	     		         								}
	     		         							}	
	     		         						}else{
	     		         							_IDArrayList.add(ID);
	     		         							_startdateArrayList.add(every2WeekStart_day);
	     		         							_enddateArrayList.add(every2WeekEnd_day);
	         	     		       	     			if (title.equals("")){
	         	     		    		     		    _isEvent.add(false);
	         	     		    		      	   		title = category;
	     			     	     		         		int checked = 0;
	     			     	     		         		_doneCheckBoxArrayList.add(checked);
	     			     	     		         		int color = queryCategoryColor("diary_category",category);
		         	     		      					_CategoryColorArrayList.add(color);
	         	     		      					}else{
	     		      		      						_isEvent.add(true);
	     		      		      						int checked = queryFinishEvent(ID,showDate,every2WeekStart_day);
	     		      		       		         		_doneCheckBoxArrayList.add(checked);
	     		      		       		         		int color = queryCategoryColor("event_category",category);
	         			     	     		    		_CategoryColorArrayList.add(color);
	     		      		      					}
	         			     	     				_dateArrayList.add(startDate);
	         			     	     				_titleArrayList.add(title);
		         			     	     			if (content.equals("")) content = "";
		         			     	     			_contentArrayList.add(content);
		         			     	     			_showdateArrayList.add(showDate);
		        								}	
	         								}
		        							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        							break;
		        						}
		        					}else{
		        						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
		        					}
		        				}
		        			}
		        		}
	     	   			break;
	     	   		}
	     	   			
	     	   		// Gives at most one monthly occurrence per record. The offset i is the first
	     	   		// day within the span whose day of month matches the searched day's, and the
	     	   		// occurrence starts i days before the searched day. GregorianCalendar is
	     	   		// lenient by default, so repeat_start_day+i past the month end rolls into the
	     	   		// next month. A record from day 28 to day 30, searched on day 29, gives start
	     	   		// 28 and end 30.
	     	   		case Repeat.EVERYMONTH: // every month
	     	   		{
	     	   			GregorianCalendar date3 = new GregorianCalendar(this_day_year, this_day_month-1, this_day_day);
	     	   			boolean enter = false;
	     	   			String everymonthStartDate = "";
	     	   			String everymonthEndDate = "";
	     	   			if (repeat_start_day != this_day_day){
	     	   				for(int i = 0; i<diffDay; i++){
			        				date3.set(repeat_start_year, repeat_start_month-1, repeat_start_day+i);
			        				int tmp_day = date3.get(Calendar.DATE);
			        				if (tmp_day == this_day_day){
			        					enter = true;
			        					date3.set(this_day_year, this_day_month-1, this_day_day-i);
			        					everymonthStartDate = Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR),
	       	             			 					date3.get(Calendar.MONTH)+1,
	       	             			 					date3.get(Calendar.DATE));
			        					date3.add(Calendar.DATE, diffDay-1);
			        					everymonthEndDate = Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR),
			        							date3.get(Calendar.MONTH)+1,
	       	             			 					date3.get(Calendar.DATE));
			        					break;
			        				}
			        			}
	     	   			}else{
	     	   				enter = true;
	     	   				everymonthStartDate = Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR),
		       	             			 			date3.get(Calendar.MONTH)+1,
		       	             			 			date3.get(Calendar.DATE));
	     	   				date3.add(Calendar.DATE, diffDay-1);
		        			everymonthEndDate = Constant.convertToYYYY_MM_DD(date3.get(Calendar.YEAR),
		        						date3.get(Calendar.MONTH)+1,
		       	             			 	date3.get(Calendar.DATE));
	     	   			}
	     	   			if (enter == true){
		     	   			if (!isRepeatDeleteEvent(ID,everymonthStartDate,showDate)){
		     	   				if (unDoneMode){
	     	   						if (!title.equals("")){
	     	   							int checked = queryFinishEvent(ID,showDate,everymonthStartDate);
	     	   							if (checked!=1){
	     	   							_startdateArrayList.add(everymonthStartDate);
	     								_enddateArrayList.add(everymonthEndDate);
	     								_isEvent.add(true);
	     								_showdateArrayList.add(showDate);
	     								_doneCheckBoxArrayList.add(checked);
	     								_IDArrayList.add(ID);
	     								_dateArrayList.add(startDate);
	         	     		       		_titleArrayList.add(title);
	         	     		       		if (content.equals("")) content = "";
	         	     		       		_contentArrayList.add(content);
	         	     		       		int color = queryCategoryColor("event_category",category);
	         	     		       		_CategoryColorArrayList.add(color);
	     	   							}
	     	   						}
	     	   				}else{
	     	   						_IDArrayList.add(ID);
		       	     		       	_startdateArrayList.add(everymonthStartDate);
		       	     		       	_enddateArrayList.add(everymonthEndDate);
		
		       	     		       	if (title.equals("")){
		       	     		       		_isEvent.add(false);
		       	     		       		title = category;
		       	     		       		int checked = 0;
		       	     		       		_doneCheckBoxArrayList.add(checked);
		       	     		       		int color = queryCategoryColor("diary_category",category);
		       	     		       		_CategoryColorArrayList.add(color);
		       	     		       	}else{
		       	     		    		_isEvent.add(true);
		       	     		    		int checked = queryFinishEvent(ID,showDate,everymonthStartDate);
		       	     		    		_doneCheckBoxArrayList.add(checked);
		       	     		    		int color = queryCategoryColor("event_category",category);
		       	     		    		_CategoryColorArrayList.add(color);
		       	     		    	}
		       	     		       	_dateArrayList.add(startDate);
		     		       			_titleArrayList.add(title);
		     		       			if (content.equals("")) content = "";
		     		       			_contentArrayList.add(content);
		     		       			_showdateArrayList.add(showDate);
		       	     		    }
		     	   				}
	     	   				}
	     	   			break;
	     	   		}
	     	   			
	     	   		// Same as the monthly case, but the offset must match both the month and the
	     	   		// day of the searched day.
	     	   		case Repeat.EVERYYEAR: // every year
	     	   		{
	     	   			GregorianCalendar date4 = new GregorianCalendar(this_day_year, this_day_month-1, this_day_day);
	     	   			boolean enter = false;
	     	   			String everyyearStartDate = "";
	     	   			String everyyearEndDate = "";
	     	   			if (repeat_start_month != this_day_month || repeat_start_day != this_day_day){
	     	   				for(int i = 0; i<diffDay; i++){
			        				date4.set(repeat_start_year, repeat_start_month-1, repeat_start_day+i);
			        				int tmp_day = date4.get(Calendar.DATE);
			        				int tmp_month = date4.get(Calendar.MONTH)+1;
			        				if (tmp_month == this_day_month && tmp_day == this_day_day){
			        					enter = true;
			        					date4.set(this_day_year, this_day_month-1, this_day_day-i);
			        					 everyyearStartDate = Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR),
	       	             			 					date4.get(Calendar.MONTH)+1,
	       	             			 					date4.get(Calendar.DATE));
			        					date4.add(Calendar.DATE, diffDay-1);
			        					everyyearEndDate = Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR),
			        							date4.get(Calendar.MONTH)+1,
	       	             			 					date4.get(Calendar.DATE));
			        					break;
			        				}
			        			}
	     	   			}else{
	     	   				enter = true;
	     	   				everyyearStartDate = Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR),
			       	             			 date4.get(Calendar.MONTH)+1,
			       	             			 date4.get(Calendar.DATE));
	     	   				date4.add(Calendar.DATE, diffDay-1);
		        			everyyearEndDate = Constant.convertToYYYY_MM_DD(date4.get(Calendar.YEAR),
		        						date4.get(Calendar.MONTH)+1,
		       	             			 	date4.get(Calendar.DATE));
	     	   			}
	     	   			if (enter == true){
	         	     		if (!isRepeatDeleteEvent(ID,everyyearStartDate,showDate)){
	         	     			if (unDoneMode){
	         	     				if (!title.equals("")){
	         	     					int checked = queryFinishEvent(ID,showDate,everyyearStartDate);
	     	   							if (checked!=1){
	     	   							_startdateArrayList.add(everyyearStartDate);
			     						_enddateArrayList.add(everyyearEndDate);
			     						_isEvent.add(true);
			     						_showdateArrayList.add(showDate);
			     						_doneCheckBoxArrayList.add(checked);
			     						_IDArrayList.add(ID);
			     						_dateArrayList.add(startDate);
			         	     		    _titleArrayList.add(title);
			         	     		    if (content.equals("")) content = "";
			         	     		    _contentArrayList.add(content);
			         	     		    int color = queryCategoryColor("event_category",category);
	         	     		       		_CategoryColorArrayList.add(color);
	     	   							}
	     	   						}
	         	     				
	         	     			}else{
	         	     				_IDArrayList.add(ID);
		     			            _startdateArrayList.add(everyyearStartDate);
		     			            _enddateArrayList.add(everyyearEndDate);
		     			           
		     			           	if (title.equals("")){
		     			           		_isEvent.add(false);
		     			           		title = category;
		     			           		int checked = 0;
		     			           		_doneCheckBoxArrayList.add(checked);
		     			           		int color = queryCategoryColor("diary_category",category);
		       	     		       		_CategoryColorArrayList.add(color);
		     			           	}else{
		     			        		_isEvent.add(true);
		     			        		int checked = queryFinishEvent(ID,showDate,everyyearStartDate);
		     			        		_doneCheckBoxArrayList.add(checked);
		     			        		int color = queryCategoryColor("event_category",category);
		       	     		    		_CategoryColorArrayList.add(color);
		     			        	}
		     			           	_dateArrayList.add(startDate);
			     		    		_titleArrayList.add(title);
			     		    		if (content.equals("")) content = "";
			     		    		_contentArrayList.add(content);
			     		    		_showdateArrayList.add(showDate);
	         	     		    }
	         	     			}
	     	   				}
	         	     		break;
	     	   		}
	         	     	}
	        	}
		}
	}
	/**
	 * Returns 1 only when exactly one event_finish row matches the id, the finish date and the
	 * occurrence start, and 0 otherwise; the value becomes the row's checkbox state.
	 */
	private int queryFinishEvent(String ID,String finishDate,String startDate){
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event_finish");
        iGameDB.createTable();
        int[] queryShow = {1,2};
        String[] queryCondition = null;
        String queryKey = "( event_id == '"+ID+"'  AND finish_date == '"+finishDate+"' AND start_date == '"+
        		startDate+"' )";
        List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
        iGameDB.close();
        int checked = 0;
        if (queryResult.size()==1) checked = 1;
        
		return checked;
	}
	
	/**
	 * Looks up the row whose title equals the category in the given table and maps its stored
	 * palette index through CategoryColors.arrays. Returns 0 when no row or more than one row
	 * matches. The title is bound as a query argument rather than spliced into the text.
	 */
	public int queryCategoryColor(String dbName,String title){
		//queryEventList from database
		int color = 0;
		int[] queryShow = {2};
		String queryKey ="title=?";
    	String[] queryCondition = new String[]{title};
        DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable(dbName);
        iGameDB.createTable();
        
        List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
        iGameDB.close();
        if (queryResult.size() == 1){
        	String[] splitResult = ((String) queryResult.get(0)).split("pritara_split");
	        color = Integer.parseInt(splitResult[0]);
	        color = CategoryColors.arrays[color];
    	}
        return color;
	}
	
	/**
	 * True only when exactly one event_repeat_delete row has this event id and this date as both
	 * start date and delete date.
	 */
	private boolean isRepeatDeleteEvent(String ID,String startDate,String showDate){
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event_repeat_delete");
        iGameDB.createTable();
        int[] queryShow = {0};
        String[] queryCondition = null;
        String queryKey = "( event_id == '"+ID+"'  AND start_date == '"+startDate+"' AND delete_date == '"+
        		startDate+"' )";
        List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
        iGameDB.close();
        boolean isRepeatDeleteEvent = false;
        if (queryResult.size()==1) isRepeatDeleteEvent =  true;
		return isRepeatDeleteEvent;
	}
	/**
	 * Records one occurrence as done. The id, show date and occurrence start are read from the
	 * adapter's lists at index, so index must be a position in the adapter's current data.
	 * finish_sum uses the same year*10000+month*100+day form.
	 */
	private void addFinishEvent(int index){
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event_finish");
        iGameDB.createTable();
        String finishID = mEventListAdapter.getIDArrayList().get(index);
    	String event_id= String.valueOf(finishID);
    	String finishDate= mEventListAdapter.getshowDateArrayList().get(index);
    	String startDate= mEventListAdapter.getstartDateArrayList().get(index);
    	ArrayList<String> insertValue = new ArrayList<String>();
        
        insertValue.add("null");
        insertValue.add(event_id);
        insertValue.add(finishDate);
        insertValue.add(startDate);
        String[] splitResult = finishDate.split("-");
        int finishYear = Integer.parseInt(splitResult[0]);
        int finishMonth = Integer.parseInt(splitResult[1]);
        int finishDay = Integer.parseInt(splitResult[2]);
        int finish_sum = finishYear*10000+finishMonth*100+finishDay;
        insertValue.add(String.valueOf(finish_sum));
        iGameDB.insert(insertValue);
        iGameDB.close();
	}
	/**
	 * deleteAll removes every finish row for the record; otherwise only the row for that day and
	 * occurrence goes. MyHandler passes false.
	 */
	private void deleteFinishEvent(int index,boolean deleteAll) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
        iGameDB.setTable("event_finish");
        iGameDB.createTable();
        String deleteID = mEventListAdapter.getIDArrayList().get(index);
        if (deleteAll == true){
        	String deleteCommand = "( event_id == '"+deleteID+"' )";
        	iGameDB.deleteUseCommand(deleteCommand);
        }else{
	        String finishDate= mEventListAdapter.getshowDateArrayList().get(index);
	        String startDate= mEventListAdapter.getstartDateArrayList().get(index);
        	String deleteCommand = "( event_id == '"+deleteID+"' AND finish_date == '"+finishDate+
        		"' AND start_date == '"+startDate+"' )";
        	iGameDB.deleteUseCommand(deleteCommand);
        }
        iGameDB.close();
    }
    /**
     * One listener for every button on the bar and in both dialogs, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		switch (v.getId()) {
    		// Clearing resets pickers and label together. loadSearchEventData compares timeText,
    		// so the next search again spans all records.
    		case R.id.button_search_clear:
        		clearTimeBar();
        		timeButton.setText(R.string.searchdefaulttime);
        		timeButton.setTextColor(Color.GRAY);
        		break;
    		// The buttons are refreshed from the pickers before the range dialog shows them.
    		case R.id.button_search_time:
        		setCurrentTime(false);
        		timeDialog.show();
        		break;
        	case R.id.button_search_category_more2:
        		categoryDialog();
        		break;
        	case R.id.button_search_back:
        		 backToLastActivity();
        	     break;
        	// Hides the keyboard and starts a new search with the current filters.
        	case R.id.button_search_go:
        		noResultView.setVisibility(View.GONE);
        		imm.hideSoftInputFromWindow(searchKeyText.getWindowToken(), 0);
        		runSearchThread();
        		break;
        	case R.id.button_searchkey_word_clear:
        		clearSearchKeyText();
        		break;
        	
        	// Shows only the start pickers and moves the button row, using the smaller top margin
        	// when the time picker is hidden. With the all-day box set checked and hidden in
        	// onCreate, the dates-only branch is the one taken.
        	case R.id.start_time_date:
        	case R.id.start_time_detail:
        		startDatePicker.setVisibility(View.VISIBLE);
        		endDatePicker.setVisibility(View.GONE);
        		endTimePicker.setVisibility(View.GONE);
        		setShowDate(startDatePicker.getYear(),startDatePicker.getMonth(),startDatePicker.getDayOfMonth());
    			if (allDayCheckBox.isChecked()){
    				startTimePicker.setVisibility(View.GONE);
    				RelativeLayout.LayoutParams tmp = ((RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams());
    				tmp.topMargin = 350;
    				timeButtonLayout.setLayoutParams(tmp);
    			}else{
    				startTimePicker.setVisibility(View.VISIBLE);
    				RelativeLayout.LayoutParams tmp = ((RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams());
    				tmp.topMargin = 580;
    				timeButtonLayout.setLayoutParams(tmp);
    				
    			}
        		selecttimeDialog.show();
        		break;
        		
            // Same as the start case, for the end date and end time pickers.
            case R.id.end_time_date:
        		case R.id.end_time_detail:
        			startDatePicker.setVisibility(View.GONE);
        			endDatePicker.setVisibility(View.VISIBLE);
        			startTimePicker.setVisibility(View.GONE);
        			endDatePicker.setSelected(false);
        			endDatePicker.updateDate(endDatePicker.getYear(),endDatePicker.getMonth(),endDatePicker.getDayOfMonth());
        			setShowDate(endDatePicker.getYear(),endDatePicker.getMonth(),endDatePicker.getDayOfMonth());
        			if (allDayCheckBox.isChecked()){
        				endTimePicker.setVisibility(View.GONE);
        				RelativeLayout.LayoutParams tmp = ((RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams());
        				tmp.topMargin = 350;
        				timeButtonLayout.setLayoutParams(tmp);
        				
        			}else{
        				endTimePicker.setVisibility(View.VISIBLE);
        				RelativeLayout.LayoutParams tmp = ((RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams());
        				tmp.topMargin = 580;
        				timeButtonLayout.setLayoutParams(tmp);
        			}
            		selecttimeDialog.show();
            		break;
            // Cancels the running search. The worker returns at its next check and run still posts
            // its message, so the rows found so far are shown.
            case R.id.search_stop_button:
            	isSearchStop = true;
            	searchProgress.setVisibility(View.GONE);
            	break;
        	// Writing the range into timeText makes it differ from the default label, so later
        	// searches use the picked dates.
        	case R.id.button_settime_ok:
        		setCurrentTime(false);
        		timeText = startSearchDate+"     \n"+endSearchDate+"     ";
        		timeButton.setText(timeText);
        		timeButton.setTextColor(Color.BLACK);
        		timeDialog.dismiss();
        		break;
        	case R.id.button_settime_no:
        		
        		timeDialog.dismiss();
        		break;
        		
        	// Copies the picker values into the range-dialog buttons and the range; the visible
        	// label changes only when the range dialog is confirmed.
        	case R.id.button_selecttime_ok:
        		setCurrentTime(false);
        		selecttimeDialog.dismiss();
        		break;	
    		// The pickers keep any values changed before cancelling, and the next setCurrentTime
    		// reads them.
    		case R.id.button_selecttime_no:
        		selecttimeDialog.dismiss();
        		
        		break;
    				
        	}
    	}
    };
        
    /**
     * When an editor returns RESULT_OK, the search reruns with the current filters so the list
     * reflects changes made there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case CALL_DIARY_EDIT:
			if (resultCode == RESULT_OK) {
				runSearchThread();
			}
			break;
    	case CALL_EVENT_EDIT:
			if (resultCode == RESULT_OK) {
				runSearchThread();
			}
			break;
		}
	}
    
    /**
     * Returns RESULT_OK to the caller and closes.
     */
    public void backToLastActivity(){
		setResult(RESULT_OK);
		finish();
	}
    /**
     * Worker body. Every return path of loadSearchEventData leaves isSearching or isSearchStop
     * set, so the wait loop falls through at once; the message then triggers updateSearchList.
     */
    public void run() {
		loadSearchEventData();
		while(isSearching == false && isSearchStop == false){
			
		};
		
		handler.sendEmptyMessage(0);
	}
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and updateSearchList touches views on the UI thread.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			updateSearchList();
		}
	};
	/**
	 * Runs on the UI thread after a search. It hides the overlay, gives the ten lists to the
	 * adapter, shows the no-result text for zero rows, and sizes the list to fit every row.
	 */
	private void updateSearchList(){
		searchProgress.setVisibility(View.GONE);
		mEventListAdapter.init(_IDArrayList,_dateArrayList,_titleArrayList,_contentArrayList,_doneCheckBoxArrayList,_CategoryColorArrayList,
				_isEvent,_showdateArrayList,_startdateArrayList,_enddateArrayList,null);
		if (_IDArrayList.size()==0){
			noResultView.setVisibility(View.VISIBLE);
		}else{
			noResultView.setVisibility(View.GONE);
		}
		int list_item_h = 0;
		if (SystemSettings.getW() == 1080){
			list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h_big);
        }else{
			list_item_h = (int)getResources().getDimension(R.dimen.listview_item_h);
        }
		ViewGroup.LayoutParams tmp = searchListView.getLayoutParams();
		// The height is the row count times the item height, so 4 rows at 100 px give 400 px and
		// all rows are laid out at once.
		tmp.height = (_IDArrayList.size()*list_item_h);
		searchListView.setLayoutParams(tmp);
		searchListView.setAdapter(mEventListAdapter);
		searchListView.postInvalidate();
		// Event rows open ViewEvent and diary rows open ViewDiary; both get the adapter's full
		// lists and filter them by kind.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	                                long arg3) {
				if (mEventListAdapter.getIsEvent().get(arg2)) {
					ViewEvent(mEventListAdapter.getIDArrayList()
							.get(arg2), mEventListAdapter
							.getstartDateArrayList().get(arg2),
							mEventListAdapter.getendDateArrayList()
									.get(arg2), mEventListAdapter
									.getIDArrayList(), mEventListAdapter
									.getstartDateArrayList(), mEventListAdapter
									.getendDateArrayList(), mEventListAdapter
									.getIsEvent());
				} else {
					ViewDiary(mEventListAdapter.getIDArrayList().get(
							arg2), mEventListAdapter
							.getstartDateArrayList().get(arg2),
							mEventListAdapter.getIDArrayList(), mEventListAdapter
									.getstartDateArrayList(),
							mEventListAdapter.getIsEvent());
				}
	        }
	    });
	}
    /**
     * Keeps the end date from moving before the start date and shows the changed picker's date in
     * the dialog header.
     */
    private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {

    	 public void onDateChanged(DatePicker view, int year,
    			 int monthOfYear, int dayOfMonth) {
    		 if (view.getId() == R.id.select_starttime_datePicker){
    			// A year before limit_year is moved up to it, keeping month and day.
    			if (year < limit_year) view.updateDate(limit_year,view.getMonth(),view.getDayOfMonth());
    			// When the start reaches the end year, the end follows field by field. With the
    			// end at month index 4 day 10, moving the start to month index 5 day 1 gives an
    			// end of month 5 day 10. Moving it to month 5 day 12 makes the end equal the
    			// start, and the end time is then raised to at least the start time.
    			if (year >= endDatePicker.getYear() ){
	   				endDatePicker.updateDate(year,endDatePicker.getMonth(),endDatePicker.getDayOfMonth());
	   				if (monthOfYear >= endDatePicker.getMonth()){
	   					endDatePicker.updateDate(year,monthOfYear,endDatePicker.getDayOfMonth());
	   					if (dayOfMonth >= endDatePicker.getDayOfMonth()){
	   						endDatePicker.updateDate(year,monthOfYear,dayOfMonth);
	   						if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()){
    							endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
	    					}
    						if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() &&
	    						endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()	){
		   						endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
	    					}
    						
	   					}
	   				}
    			}
    			setShowDate(view.getYear(),view.getMonth(),view.getDayOfMonth());
    		 }else if(view.getId() == R.id.select_endtime_datePicker){
    				if (year < limit_year) view.updateDate(limit_year,view.getMonth(),view.getDayOfMonth());
    				 // An end date moved before the start is pulled up field by field. An earlier
    				 // year takes the start year, keeping month and day. An earlier month in that
    				 // year takes the start month. An earlier day in that month takes the start
    				 // day, and the end time is raised to at least the start time.
    				 if (year < startDatePicker.getYear()){
    					 view.updateDate(startDatePicker.getYear(),monthOfYear,dayOfMonth);
    				 }else if (year == startDatePicker.getYear()){
    					if (monthOfYear < startDatePicker.getMonth()){
    						view.updateDate(year,startDatePicker.getMonth(),dayOfMonth);
    					}else if (monthOfYear == startDatePicker.getMonth()){
    						if (dayOfMonth < startDatePicker.getDayOfMonth()){
    							view.updateDate(year,monthOfYear,startDatePicker.getDayOfMonth());
    							if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()){
	    							endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
		    					}
	    						if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() &&
		    						endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()	){
			   						endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
		    					}
    						} 
    					}
    				 }
    			setShowDate(view.getYear(),view.getMonth(),view.getDayOfMonth());
    		 }
        }
    }
    /**
     * Applies only when both dates are equal, and only the end picker is adjusted. A later start
     * raises the end hour or minute to match. An end set before the start gets the start hour, or
     * the start minute when the hours are equal.
     */
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker time_view, int hourOfDay,int minute) {
    		if (time_view.getId() == R.id.select_startdetail_timePicker){
    			if (startDatePicker.getYear() == endDatePicker.getYear()&&
    					startDatePicker.getMonth() == endDatePicker.getMonth()&&
    					startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()){
    					if (hourOfDay>endTimePicker.getCurrentHour()){
    						endTimePicker.setCurrentHour(hourOfDay);
    					}else if (hourOfDay==endTimePicker.getCurrentHour() &&
    						minute > endTimePicker.getCurrentMinute()	){
   						endTimePicker.setCurrentMinute(minute);
    					}
    			}
			}else if (time_view.getId() == R.id.select_enddetail_timePicker){
				if (startDatePicker.getYear() == endDatePicker.getYear()&&
    					startDatePicker.getMonth() == endDatePicker.getMonth()&&
    					startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()){
						if (hourOfDay<startTimePicker.getCurrentHour()){
    						endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
    					}else if (hourOfDay==startTimePicker.getCurrentHour() &&
    						minute < startTimePicker.getCurrentMinute()	){
   						endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
    					}
    			}
    		}
		}
	};
    
    /**
     * Receives checkbox toggles from MoreListAdapter on the UI thread and stores them at once. A
     * check adds an event_finish row; an uncheck removes the row for that row's day and
     * occurrence.
     */
    class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MORE_LIST_CHECKED:
				int index = msg.arg1;
				if (msg.arg2 == 1) {
					addFinishEvent(index);
				} else {
					deleteFinishEvent(index,false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
    
    
}
