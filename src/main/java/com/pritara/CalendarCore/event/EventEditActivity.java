package com.pritara.CalendarCore.event;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.remind.MyAlarmService;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EventEditActivity extends Activity {
    public static final String DEBUG = "com.pritara.P714Calendar.EventEditActivity";
	
	TextView titleView;
    TextView showDateText;
    TextView showTimeText;
    
    TextView timeButton;
    TextView repeatButton;
    TextView remindButton;
    
    EditText editTitleText;
    EditText editContentText;
    TextView editCategoryText;
    Button setTimeOKButton;
    Button setTimeNOButton;
    Button selectTimeOKButton;
    Button selectTimeNOButton;
    Button repeatOKButton;
    Button repeatNOButton;
    Button remindOKButton;
    Button remindNOButton;
    
    Button startTimeDateButton;
    Button startTimeDetailButton;
    Button endTimeDateButton;
    Button endTimeDetailButton;
    
    /**
     * Reminder buttons for timed events, placed so that index i is the button for remindSelect
     * value i (0 to 8). They sit in two plain view groups rather than one RadioGroup, so every
     * click handler clears all nine by hand before checking one.
     */
    RadioButton[] notalldayRadioButton;
    /**
     * Reminder buttons for all-day events, indexed the same way as remindSelect (0 to 4); they
     * share remindAllDayGroup, whose listener turns the checked button back into remindSelect and
     * remindText.
     */
    RadioButton[] alldayRadioButton;
    
    AlertDialog.Builder categoryDialog;
    Dialog timeDialog;
    Dialog selecttimeDialog;
    Dialog repeatDialog;
    Dialog remindDialog;
    
    Context mContext;
    
    /**
     * Earliest year any of the three date pickers may show; MyOnDateChangedListener moves an
     * earlier year back to this one.
     */
    final int limit_year = 1900;
    /**
     * Date passed in by the caller with a 1-based month, which is why every DatePicker.init call
     * subtracts 1. setOldSettings treats a year of 0 as "no date given" and falls back to the
     * event's start date.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;
    ArrayList<Integer> dateInfo;
    /**
     * Position of the shown event inside IDArrayList when the screen was opened from a list of
     * events; -1 leaves swipe navigation off in goNextEvent and goPreEvent.
     */
    int current_index = -1;

    /**
     * Category titles and their display colours, filled as parallel arrays by queryEventCategory,
     * so the same index selects a title and its tint.
     */
    String[] items;
    int[] itemsColor;
    
    /**
     * Ids of the events the user can swipe through; startdateArrayList and enddateArrayList hold
     * the occurrence dates at the same positions.
     */
    String[] IDArrayList;
    
    /**
     * "-1" marks an event not yet stored. saveContent inserts a new row when it sees "-1" and
     * updates the row otherwise, and updateEventData resets it to "-1" on purpose when an edit
     * must become a new event.
     */
    String event_ID = "-1";
    
    RadioGroup repeatGroup;
    RadioGroup repeatSelectGroup;
    RadioButton repeatAlwaysButton;
    RadioButton repeatOneDayButton;
    DatePicker repeatDatePicker;
    TextView showSelectRepeat;
    
    CheckBox allDayCheckBox;
    DatePicker startDatePicker;
    TimePicker startTimePicker;
    DatePicker endDatePicker;
    TimePicker endTimePicker;
    
    ViewGroup timeButtonLayout;
    ViewGroup remindNOTAllDayGroup1;
    ViewGroup remindNOTAllDayGroup2;
    RadioGroup remindAllDayGroup;
    
    ImageView deleteButton;
    ImageView helpButton;
    ImageView editButton;
	ImageView backButton;
	ImageView saveButton;
	ImageView categoryIcon;
	ImageView moreCategory;
	
	ImageView categoryMoreButton;
	ImageView timeMoreButton;
	ImageView repeatMoreButton;
	ImageView remindMoreButton;
	ImageView sizeButton;
	
    /**
     * Reminder choice as an index whose meaning depends on the all-day flag: 0 to 4 into
     * Remind.allday_titles, 0 to 8 into Remind.notallday_titles. Index 0 means no reminder in both
     * sets.
     */
    int remindSelect = 0;
    /**
     * Repeat period as an index into Repeat.titles, clamped to 0 to 5 by updateRepeatUI; 0 means
     * the event does not repeat.
     */
    int repeatSelect = 0;
    String remindText;
    
    /**
     * eventSave holds the committed values that saveContent writes; eventtmpSave holds the values
     * from the moment a dialog opened, which the dialog's cancel branch restores.
     */
    EventFormat eventSave = new EventFormat();
    EventFormat eventtmpSave = new EventFormat();
    
    /**
     * False while only previewing a stored event; onTouchEvent reads this to allow swiping, and
     * setEditMode enables or locks the inputs from it.
     */
    boolean EditMode = true;
    
    /**
     * Id from the intent; "-1" opens the add form, any other value opens that event in preview.
     */
    String callEventID = "-1";
    /**
     * Start and end dates of the occurrence being shown, as dash-separated year, 1-based month and
     * day. For a repeating event they can differ from the stored series start, and update and
     * delete code compares them with call_startDate.
     */
    String startRepeatDate = "";
    String endRepeatDate = "";
    
    /**
     * Caller's date in the same dash-separated form; deleteFinishEvent uses it as the finish date
     * to match.
     */
    String selectDate = "";
    /**
     * Stored start date of the whole series as loaded from the row; when it equals startRepeatDate
     * the shown occurrence is the first one.
     */
    String call_startDate = "";
    
    RelativeLayout mLayout;
    
    List<String> startdateArrayList;
    List<String> enddateArrayList;
    /**
     * Repeat setting as it was loaded, which later edits in the repeat dialog do not change; it
     * decides whether the save and delete dialogs offer per-occurrence choices.
     */
    int call_repeatSelect = 0;
    
    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise the platform throws, so
        // the title bar is removed first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The width reported by SystemSettings picks the large or normal layout; the same test
        // picks the layout of each dialog below.
        if(SystemSettings.getW() == 1080) {
        	setContentView(R.layout.event_edit_big);
        }
        else {
        	setContentView(R.layout.event_edit);
        }
        
        // The intent must carry "selectDate" as a list of year, 1-based month and day, plus
        // "event_id"; a stored event also needs its occurrence dates, list index and sibling
        // arrays.
        Bundle params = getIntent().getExtras(); 
        dateInfo = params.getIntegerArrayList("selectDate");
        current_year = dateInfo.get(0);
        current_month = dateInfo.get(1);
        current_day = dateInfo.get(2);
        selectDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);

        callEventID = params.getString("event_id");
        
        
        mContext = this;
        titleView = (TextView)findViewById(R.id.event_title_view);
        editTitleText = (EditText)findViewById(R.id.button_edit_title);
        editCategoryText = (TextView)findViewById(R.id.button_edit_category);
        editContentText = (EditText)findViewById(R.id.button_edit_content);
        
        editButton = (ImageView)findViewById(R.id.button_event_edit);
        backButton = (ImageView)findViewById(R.id.button_event_back);
        saveButton = (ImageView)findViewById(R.id.button_event_save);
        
        timeButton = (TextView)findViewById(R.id.button_edit_time);
        repeatButton = (TextView)findViewById(R.id.button_edit_repeat);
        remindButton = (TextView)findViewById(R.id.button_edit_remind);
        helpButton = (ImageView)findViewById(R.id.button_event_help);
        
        timeButton.setTextColor(Color.BLACK);
        repeatButton.setTextColor(Color.BLACK);
        remindButton.setTextColor(Color.BLACK);
        
        // Every button and label routes to the single mOnClickListener, which tells them apart by
        // view id.
        editButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        saveButton.setOnClickListener(mOnClickListener);
        timeButton.setOnClickListener(mOnClickListener);
        repeatButton.setOnClickListener(mOnClickListener);
        remindButton.setOnClickListener(mOnClickListener);
        helpButton.setOnClickListener(mOnClickListener);
        
        moreCategory = (ImageView)findViewById(R.id.button_edit_category_more);
        categoryMoreButton = (ImageView)findViewById(R.id.button_edit_category_more2);
        timeMoreButton = (ImageView)findViewById(R.id.button_edit_time_more);
        repeatMoreButton = (ImageView)findViewById(R.id.button_edit_repeat_more);
        remindMoreButton = (ImageView)findViewById(R.id.button_edit_remind_more);
        deleteButton = (ImageView)findViewById(R.id.button_edit_delete);
        categoryIcon = (ImageView)findViewById(R.id.edit_category_icon);
        
        editCategoryText.setOnClickListener(mOnClickListener);
        categoryMoreButton.setOnClickListener(mOnClickListener);
        timeMoreButton.setOnClickListener(mOnClickListener);
        repeatMoreButton.setOnClickListener(mOnClickListener);
        remindMoreButton.setOnClickListener(mOnClickListener);
        deleteButton.setOnClickListener(mOnClickListener);
        
        //安排時間
        timeDialog = new Dialog(mContext);
        // requestFeature on the dialog window must also come before its setContentView.
        timeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);       
        if(SystemSettings.getW() == 1080) {
        	timeDialog.setContentView(R.layout.time_dialog_big);
        }
        else {
        	timeDialog.setContentView(R.layout.time_dialog);
        }
        timeDialog.setTitle("");
        

        allDayCheckBox = (CheckBox)timeDialog.findViewById(R.id.allday_check);
        // Ticking all-day only hides the hour buttons; the time pickers keep their values, and
        // setCurrentTime drops the times from the label and the saved strings while the box is
        // checked.
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					startTimeDetailButton.setVisibility(View.GONE);
					endTimeDetailButton.setVisibility(View.GONE);
				}
				else{
					startTimeDetailButton.setVisibility(View.VISIBLE);
					endTimeDetailButton.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // Buttons inside the time dialog: start and end each have a date button and an hour
        // button, and both buttons of a side open the same picker dialog.
        setTimeOKButton = (Button)timeDialog.findViewById(R.id.button_settime_ok);
        setTimeNOButton = (Button)timeDialog.findViewById(R.id.button_settime_no);
        startTimeDateButton  = (Button)timeDialog.findViewById(R.id.start_time_date);
        startTimeDetailButton  = (Button)timeDialog.findViewById(R.id.start_time_detail);
        endTimeDateButton  = (Button)timeDialog.findViewById(R.id.end_time_date);
        endTimeDetailButton  = (Button)timeDialog.findViewById(R.id.end_time_detail);
        setTimeOKButton.setOnClickListener(mOnClickListener);
        setTimeNOButton.setOnClickListener(mOnClickListener);
        startTimeDateButton.setOnClickListener(mOnClickListener);
        startTimeDetailButton.setOnClickListener(mOnClickListener);
        endTimeDateButton.setOnClickListener(mOnClickListener);
        endTimeDetailButton.setOnClickListener(mOnClickListener);
        
        
        // One picker dialog holds both the start and the end pickers; the start and end click
        // branches show one pair and hide the other before showing it.
        selecttimeDialog = new Dialog(this);
        selecttimeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.getW() == 1080) {
        	selecttimeDialog.setContentView(R.layout.date_time_picker_big);
        }
        else {
        	selecttimeDialog.setContentView(R.layout.date_time_picker);
        }
        selecttimeDialog.setTitle("");
        
        timeButtonLayout = (ViewGroup)selecttimeDialog.findViewById(R.id.button_time_layout);
        startDatePicker = (DatePicker)selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
        endDatePicker = (DatePicker)selecttimeDialog.findViewById(R.id.select_endtime_datePicker);
        startTimePicker = (TimePicker)selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
        // 24-hour mode keeps getCurrentHour in 0 to 23, matching the "HH:mm" strings built in
        // setCurrentTime and parsed back in setOldSettings.
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker)selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
        endTimePicker.setIs24HourView(true);
        
        // The shared time listener keeps the end time from falling before the start time when both
        // fall on the same day.
        startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        selectTimeOKButton =  (Button)selecttimeDialog.findViewById(R.id.button_selecttime_ok);
        selectTimeNOButton =  (Button)selecttimeDialog.findViewById(R.id.button_selecttime_no);
        selectTimeOKButton.setOnClickListener(mOnClickListener);
        selectTimeNOButton.setOnClickListener(mOnClickListener);
        
        showDateText = (TextView)selecttimeDialog.findViewById(R.id.date_picker_show);
        showTimeText  =  (TextView)selecttimeDialog.findViewById(R.id.time_picker_show);
        

        repeatDialog = new Dialog(this);
        repeatDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);             
        if(SystemSettings.getW() == 1080) {
        	repeatDialog.setContentView(R.layout.repeat_dialog_big);
        }
        else {
        	repeatDialog.setContentView(R.layout.repeat_dialog);
        }
        repeatDialog.setTitle("");
        
        repeatAlwaysButton = (RadioButton)repeatDialog.findViewById(R.id.button_repeat_always);
        repeatOneDayButton = (RadioButton)repeatDialog.findViewById(R.id.button_repeat_oneday);
        repeatGroup = (RadioGroup)repeatDialog.findViewById(R.id.repeat_group);
        repeatDatePicker = (DatePicker)repeatDialog.findViewById(R.id.repeat_datePicker);

        repeatOKButton = (Button)repeatDialog.findViewById(R.id.button_repeat_ok);
        repeatNOButton = (Button)repeatDialog.findViewById(R.id.button_repeat_no);
        repeatOKButton.setOnClickListener(mOnClickListener);
        repeatNOButton.setOnClickListener(mOnClickListener);
        
        // "Repeat forever" hides the repeat end date picker, and "repeat until a date" shows it.
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
			    	case R.id.button_repeat_always:
			    		repeatDatePicker.setVisibility(View.GONE);
			    	break;
			    	case R.id.button_repeat_oneday:
			    		repeatDatePicker.setVisibility(View.VISIBLE);
			    	break;
			    }
		    }
		});
        
        
        repeatSelectGroup = (RadioGroup)repeatDialog.findViewById(R.id.repeat_select_group);
        // Checking a period row passes its view id to updateRepeatUI with select -1, which turns
        // the id into repeatSelect.
        repeatSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateRepeatUI(-1, checkedId);
		    }
		});
        
        showSelectRepeat = (TextView)repeatDialog.findViewById(R.id.repeat_show_text);
        

        remindDialog = new Dialog(this);
        remindDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.getW() == 1080) {
        	remindDialog.setContentView(R.layout.remind_dialog_big);
        }
        else {
        	remindDialog.setContentView(R.layout.remind_dialog);
        }
        
        remindDialog.setTitle("");

        remindNOTAllDayGroup1 = (ViewGroup)remindDialog.findViewById(R.id.remind_notallday_group1);
        remindNOTAllDayGroup2 = (ViewGroup)remindDialog.findViewById(R.id.remind_notallday_group2);
        remindAllDayGroup = (RadioGroup)remindDialog.findViewById(R.id.remind_allday_group);
        
        remindOKButton = (Button)remindDialog.findViewById(R.id.button_remind_ok);
        remindNOButton = (Button)remindDialog.findViewById(R.id.button_remind_no);
        remindOKButton.setOnClickListener(mOnClickListener);
        remindNOButton.setOnClickListener(mOnClickListener);
        
        // Nine timed choices and five all-day choices, matching the sizes of the two reminder
        // title arrays used with them.
        notalldayRadioButton = new RadioButton[9];
        alldayRadioButton = new RadioButton[5];
        notalldayRadioButton[0] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_none);
        notalldayRadioButton[1] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_timeup);
        notalldayRadioButton[2] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_5m);
        notalldayRadioButton[3] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_15m);
        notalldayRadioButton[4] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_30m);
        notalldayRadioButton[5] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_1h);
        notalldayRadioButton[6] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_2h);
        notalldayRadioButton[7] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_1d);
        notalldayRadioButton[8] = (RadioButton)remindDialog.findViewById(R.id.button_remind_notallday_2d);
        alldayRadioButton[0] = (RadioButton)remindDialog.findViewById(R.id.button_remind_allday_none);
        alldayRadioButton[1] = (RadioButton)remindDialog.findViewById(R.id.button_remind_allday_timeup);
        alldayRadioButton[2] = (RadioButton)remindDialog.findViewById(R.id.button_remind_allday_1d);
        alldayRadioButton[3] = (RadioButton)remindDialog.findViewById(R.id.button_remind_allday_2d);
        alldayRadioButton[4] = (RadioButton)remindDialog.findViewById(R.id.button_remind_allday_1w);
        
        // Only the timed buttons get a click listener; the all-day buttons are handled through
        // their RadioGroup below.
        for(int i=0;i<notalldayRadioButton.length; i++) {
        	notalldayRadioButton[i].setOnClickListener(mOnCheckedClickListener);
        }
        
        // Sets remindSelect to the position of the checked button in alldayRadioButton, for
        // example the one-day-before button gives 2. clearCheck reports an id that matches no
        // case, so the old values stay until the next check.
        remindAllDayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
			    	case R.id.button_remind_allday_none:
			    		remindText = mContext.getString(Remind.allday_titles[0]);
			    		remindSelect = 0;
			    		break;
			    	case R.id.button_remind_allday_timeup:
			    		remindText = mContext.getString(Remind.allday_titles[1]);
			    		remindSelect = 1;
			    		break;
			    	case R.id.button_remind_allday_1d:
			    		remindText = mContext.getString(Remind.allday_titles[2]);
			    		remindSelect = 2;
			    		break;
			    	case R.id.button_remind_allday_2d:
			    		remindText = mContext.getString(Remind.allday_titles[3]);
			    		remindSelect = 3;
			    		break;
			    	case R.id.button_remind_allday_1w:
			    		remindText = mContext.getString(Remind.allday_titles[4]);
			    		remindSelect = 4;
			    		break;
			    }
		    }
		});
        
        // The category arrays must be filled before setOldSettings or initSettings, because both
        // look up titles and colours in them.
        queryEventCategory();
        
        saveButton.setVisibility(View.VISIBLE);
        
        // A real id opens the stored event read-only; the edit icon later switches to EditMode.
        if(callEventID.compareTo("-1") != 0) {
        	//開啟舊事件
        	startRepeatDate = params.getString("startRepeatDate");
            endRepeatDate = params.getString("endRepeatDate");
            event_ID = callEventID;
            EditMode = false;
            titleView.setText(R.string.event_preview_title);
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
            
            // These extras are read after setOldSettings because only swiping needs them.
            current_index = params.getInt("index");
            IDArrayList = params.getStringArray("ID_Array");
            startdateArrayList = params.getStringArrayList("startRepeatDateArray");
            enddateArrayList = params.getStringArrayList("endRepeatDateArray");

            mLayout = (RelativeLayout)findViewById(R.id.re_layout);
            
        }
        else {
        	//新增事件
        	 EditMode = true;
             titleView.setText(R.string.event_add_title);
             saveButton.setVisibility(View.VISIBLE);
             editButton.setVisibility(View.GONE);
             // New-event path: the form starts on the caller's date with no repeat and no
             // reminder.
             initSettings();
             
             mLayout = (RelativeLayout)findViewById(R.id.re_layout);
        }

    }
    
    /**
     * Click handler for the nine timed reminder buttons. It clears them all, maps the clicked id
     * to remindSelect and checks only that button, for example the 15-minute button gives
     * remindSelect 3 and remindText from Remind.notallday_titles[3]. An id outside the switch
     * keeps the previous remindSelect.
     */
    private View.OnClickListener mOnCheckedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	for(int i=0;i<notalldayRadioButton.length; i++) {
    			notalldayRadioButton[i].setChecked(false);
    		}
	        switch (v.getId()) {
	        	case R.id.button_remind_notallday_none:
	        		remindSelect = 0;
	        		break;
	        	case R.id.button_remind_notallday_timeup:
	        		remindSelect = 1;
	        		break;
	        	case R.id.button_remind_notallday_5m:
	        		remindSelect = 2;
	        		break;
	        	case R.id.button_remind_notallday_15m:
	        		remindSelect = 3;
	        		break;
	        	case R.id.button_remind_notallday_30m:
	        		remindSelect = 4;
	        		break;
	        	case R.id.button_remind_notallday_1h:
	        		remindSelect = 5;
	        		break;
	        	case R.id.button_remind_notallday_2h:
	        		remindSelect = 6;
	        		break;
	        	case R.id.button_remind_notallday_1d:
	        		remindSelect = 7;
	        		break;
	        	case R.id.button_remind_notallday_2d:
	        		remindSelect = 8;
	        		break;
	        }
	        remindText = mContext.getString(Remind.notallday_titles[remindSelect]);
    		notalldayRadioButton[remindSelect].setChecked(true);
    		
        }

    };
    
    /**
     * Single click handler for the main screen and all four dialogs, chosen by view id. Opening a
     * dialog snapshots its values into eventtmpSave, its OK case copies them into eventSave, and
     * its cancel case puts the snapshot back into the widgets.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
	        	case R.id.button_edit_category:
	        	case R.id.button_edit_category_more2:
	        		categoryDialog();
	        		break;
	        	case R.id.button_edit_delete:
	        		// A stored event asks for delete confirmation; on an unsaved form the button
	        		// clears the form back to defaults.
	        		if(event_ID.compareTo("-1") != 0)
	        			showDeleteAlertDialog(0);
	        		else
	        			createNewOne();
	        		break;
	        	case R.id.button_edit_remind:
	        	case R.id.button_edit_remind_more:
	        		//提醒需要另外安裝的鬧鐘服務
	        		if(!appInstalledOrNot("com.pritara.p714calendar.alarmservice")) {
	        			showInstallDialog();
	        			break;
	        		}
	        		// The current reminder is remembered so cancel can restore it, and only the
	        		// button set that matches the all-day box is shown.
	        		eventtmpSave.setRemindSelected(remindSelect);
	        		if(allDayCheckBox.isChecked()) {
	        			remindNOTAllDayGroup1.setVisibility(View.GONE);
	        			remindNOTAllDayGroup2.setVisibility(View.GONE);
	        			remindAllDayGroup.setVisibility(View.VISIBLE);
	        		}
	        		else {
	        			remindAllDayGroup.setVisibility(View.GONE);
	        			remindNOTAllDayGroup1.setVisibility(View.VISIBLE);
	        			remindNOTAllDayGroup2.setVisibility(View.VISIBLE);
	        		}
	        		remindDialog.show();
	        		break;
	        	case R.id.button_edit_repeat:
	        	case R.id.button_edit_repeat_more:
	        		// Before any repeat has been chosen, the repeat end picker is moved to the
	        		// event's start date so "until" starts from there.
	        		if(repeatSelect == 0)
	        			setRepeatEndDateInit(repeatSelect);
	        		eventtmpSave.setRepeatSelected(repeatSelect);
	        		eventtmpSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
	        		eventtmpSave.setRepeatYear(repeatDatePicker.getYear());
	        		eventtmpSave.setRepeatMonth(repeatDatePicker.getMonth());
	        		eventtmpSave.setRepeatDay(repeatDatePicker.getDayOfMonth());
	        		repeatDialog.show();
	        		break;
	        	case R.id.button_edit_time:
	        	case R.id.button_edit_time_more:
	        		// checkisFirstLaunchHelp returns true only on the first tap ever, so that tap
	        		// shows the help prompt instead of the dialog and later taps open the time
	        		// dialog.
	        		if(checkisFirstLaunchHelp()) {
	        			showEventHelpAlertDialog();
	        			break;
	        		}
	        		// Passing false refreshes the start and end labels without touching eventSave;
	        		// the picker values are then snapshotted with 0-based months for cancel.
	        		setCurrentTime(false);
	        		eventtmpSave.setStartYear(startDatePicker.getYear());
	        		eventtmpSave.setStartMonth(startDatePicker.getMonth());
	        		eventtmpSave.setStartDay(startDatePicker.getDayOfMonth());
	        		eventtmpSave.setEndYear(endDatePicker.getYear());
	        		eventtmpSave.setEndMonth(endDatePicker.getMonth());
	        		eventtmpSave.setEndDay(endDatePicker.getDayOfMonth());
	        		eventtmpSave.setAllDay(allDayCheckBox.isChecked());
	        		eventtmpSave.setStartTimeHr(startTimePicker.getCurrentHour());
	        		eventtmpSave.setStartTimeMin(startTimePicker.getCurrentMinute());
	        		eventtmpSave.setEndTimeHr(endTimePicker.getCurrentHour());
	        		eventtmpSave.setEndTimeMin(endTimePicker.getCurrentMinute());
	        		timeDialog.show();
	        		break;
	        	case R.id.button_event_back:
	        		backToLastActivity(null);
	        		break;
	        	case R.id.button_event_edit:
	        		// Works only while the edit icon is visible, which is the preview state of a
	        		// stored event.
	        		if(editButton.isShown()) {
	        			EditMode = true;
	        			titleView.setText(R.string.event_add_title);
	        			editButton.setVisibility(View.GONE);
	        			saveButton.setVisibility(View.VISIBLE);
	        			setEditMode();
	        		}
	        		break;
	        	case R.id.button_event_help:
	        		showEventHelpAlertDialog();
	        		break;
	        	case R.id.button_event_save:
	        		showUpdateAlertDialog(0);
	        		break;
	        	case R.id.button_remind_no:
	        		//還原開啟對話框前的提醒設定
	        		if(allDayCheckBox.isChecked()) {
	        			// clearCheck runs first so that checking the remembered button fires the
	        			// group listener, which restores remindText along with remindSelect.
	        			remindAllDayGroup.clearCheck();
	        			remindSelect = eventtmpSave.getRemindSelected();
	        			alldayRadioButton[remindSelect].setChecked(true);
	        		}
	        		else {
	        			// The saved index is applied to the timed set; for example a saved 5
	        			// unchecks all nine and checks notalldayRadioButton[5].
	        			remindSelect = eventtmpSave.getRemindSelected();
	        			for(int i=0;i<notalldayRadioButton.length; i++) {
	        				notalldayRadioButton[i].setChecked(false);
	        			}
	        			notalldayRadioButton[remindSelect].setChecked(true);
	        		}
	        		remindDialog.dismiss();
	        		break;
	        	case R.id.button_remind_ok:
	        		// remindText was already set by the button listeners, so OK only shows it and
	        		// commits remindSelect to eventSave.
	        		remindButton.setText(remindText);
	        		eventSave.setRemindSelected(remindSelect);
	        		remindDialog.dismiss();
	        		break;
	        	case R.id.button_repeat_no:
	        		//還原開啟對話框前的重複設定
	        		repeatSelect = eventtmpSave.getRepeatSelected();
	        		repeatDatePicker.updateDate(eventtmpSave.getRepeatYear(), eventtmpSave.getRepeatMonth(), eventtmpSave.getRepeatDay());
	        		// Passing the saved index with -1 rechecks its period row and also writes
	        		// repeatSelect back.
	        		updateRepeatUI(repeatSelect, -1);
	        		repeatAlwaysButton.setChecked(eventtmpSave.isAlwaysRepeat());
	        		// When the saved choice was "until a date", the label is rebuilt from the
	        		// restored picker, with the month shifted from 0-based to 1-based.
	        		if(!repeatAlwaysButton.isChecked()) {
	        			repeatOneDayButton.setChecked(true);
	        			String repeattmpDate = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(), repeatDatePicker.getMonth()+1, repeatDatePicker.getDayOfMonth());
	        			repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " + repeattmpDate);
	        		}
	        		repeatDialog.dismiss();
	        		break;
	        	case R.id.button_repeat_ok:
	        		// updateRepeatUI hides the always button when repeatSelect is 0, so its
	        		// visibility tells a repeating choice from "no repeat".
	        		if(repeatAlwaysButton.isShown()) {
	        			if(repeatAlwaysButton.isChecked()) {
	        				// Forever gives the period title plus the repeatto1 text and an empty
	        				// end date; until gives the period title, repeatto0 and the date,
	        				// which is also stored as the repeat end.
	        				repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto1));
	        				eventSave.setRepeatToOneDate("");
	        			}
	        			else {
	        				String repeatDate = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(), repeatDatePicker.getMonth()+1, repeatDatePicker.getDayOfMonth());
	        				repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " + repeatDate);
	        				eventSave.setRepeatToOneDate(repeatDate);
	        			}
	        			eventSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
	        		}
	        		else {
	        			// No repeat gives only the first title and clears any stored repeat end
	        			// date.
	        			repeatButton.setText(mContext.getString(Repeat.titles[0]) + " ");
	        			eventSave.setRepeatToOneDate("");
	        		}
	        		eventSave.setRepeatSelected(repeatSelect);
	        		repeatDialog.dismiss();
	        		break;
	        	case R.id.button_selecttime_no:
	        		selecttimeDialog.dismiss();
	        		break;
	        	case R.id.button_selecttime_ok:
	        		// Confirming the picker only updates the labels; eventSave changes when the
	        		// outer time dialog is confirmed, and its cancel still restores from
	        		// eventtmpSave.
	        		setCurrentTime(false);
	        		selecttimeDialog.dismiss();
	        		break;
	        	case R.id.button_settime_no:
	        		//還原開啟對話框前的時間設定
	        		timeDialog.dismiss();
	        		// The all-day box and the four pickers are set back from the snapshot taken
	        		// when the dialog opened.
	        		allDayCheckBox.setChecked(eventtmpSave.isAllDay());
	        		startDatePicker.updateDate(eventtmpSave.getStartYear(), eventtmpSave.getStartMonth(), eventtmpSave.getStartDay());
	        		endDatePicker.updateDate(eventtmpSave.getEndYear(), eventtmpSave.getEndMonth(), eventtmpSave.getEndDay());
	        		startTimePicker.setCurrentHour(eventtmpSave.getStartTimeHr());
	        		startTimePicker.setCurrentMinute(eventtmpSave.getStartTimeMin());
	        		endTimePicker.setCurrentHour(eventtmpSave.getEndTimeHr());
	        		endTimePicker.setCurrentMinute(eventtmpSave.getEndTimeMin());
	        		break;
	        	case R.id.button_settime_ok:
	        		// Passing true copies the pickers into eventSave and rebuilds timeText for the
	        		// main time label.
	        		setCurrentTime(true);
	        		timeButton.setText(timeText);
	        		//全天狀態改變時重設提醒
	        		if(allDayCheckBox.isChecked() != eventtmpSave.isAllDay()) {
	        			if(allDayCheckBox.isChecked()) {
	        				remindAllDayGroup.clearCheck();
	        				remindSelect = 0;
	        				alldayRadioButton[remindSelect].setChecked(true);
	        				remindText = mContext.getString(Remind.allday_titles[0]);
	        				remindButton.setText(remindText);
	        			}
	        			else {
	        				remindSelect = 0;
	        				for(int i=0;i<notalldayRadioButton.length; i++) {
	        					notalldayRadioButton[i].setChecked(false);
	        				}
	        				notalldayRadioButton[remindSelect].setChecked(true);
	        				remindText = mContext.getString(Remind.notallday_titles[0]);
	        				remindButton.setText(remindText);
	        			}
	        		}
	        		timeDialog.dismiss();
	        		break;
	        	case R.id.end_time_date:
	        	case R.id.end_time_detail: {
	        		// End side: only the end date picker is shown, and its date is written to the
	        		// header label.
	        		startDatePicker.setVisibility(View.GONE);
	        		endDatePicker.setVisibility(View.VISIBLE);
	        		startTimePicker.setVisibility(View.GONE);
	        		endDatePicker.setSelected(false);
	        		endDatePicker.updateDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
	        		setShowDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
	        		RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
	        		// Without a time picker the button row moves up (topMargin 350); with the end
	        		// time picker shown it sits lower (580) and the time label shows the end time.
	        		if(allDayCheckBox.isChecked()) {
	        			endTimePicker.setVisibility(View.GONE);
	        			showTimeText.setVisibility(View.GONE);
	        			tmp.topMargin = 350;
	        			timeButtonLayout.setLayoutParams(tmp);
	        		}
	        		else {
	        			endTimePicker.setVisibility(View.VISIBLE);
	        			showTimeText.setVisibility(View.VISIBLE);
	        			tmp.topMargin = 580;
	        			timeButtonLayout.setLayoutParams(tmp);
	        			setShowTime(endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute());
	        		}
	        		selecttimeDialog.show();
	        		break;
	        	}
	        	case R.id.start_time_date:
	        	case R.id.start_time_detail: {
	        		// Start side: same layout rules as the end branch, using the start pickers.
	        		startDatePicker.setVisibility(View.VISIBLE);
	        		endDatePicker.setVisibility(View.GONE);
	        		endTimePicker.setVisibility(View.GONE);
	        		setShowDate(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
	        		RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
	        		if(allDayCheckBox.isChecked()) {
	        			startTimePicker.setVisibility(View.GONE);
	        			showTimeText.setVisibility(View.GONE);
	        			tmp.topMargin = 350;
	        			timeButtonLayout.setLayoutParams(tmp);
	        		}
	        		else {
	        			startTimePicker.setVisibility(View.VISIBLE);
	        			showTimeText.setVisibility(View.VISIBLE);
	        			tmp.topMargin = 580;
	        			timeButtonLayout.setLayoutParams(tmp);
	        			setShowTime(startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
	        		}
	        		selecttimeDialog.show();
	        		break;
	        	}
        	}
        }
    };
    
    /**
     * Touch-down position remembered by onTouchEvent so the release position can be compared with
     * it.
     */
    int tmpX = 0;
    int tmpY = 0;
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	int action = event.getAction();
        	int mX = (int) event.getX();
        	int mY = (int) event.getY();
        	int unit = 50;
        	int dimen_x = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar2_x);
            switch(v.getId()) {
	            case R.id.diy_size_button:
	            	RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams)v.getLayoutParams();
	    			switch(action){
	    			case MotionEvent.ACTION_DOWN:{
	    				tmpX = mX;
	    				tmpY = mY;
	    	        	break;
	    	        }
	    			case MotionEvent.ACTION_UP:{
	    				Params.leftMargin = Params.leftMargin + (mX - tmpX);
	        			Params.topMargin = Params.topMargin;
	    				if(Params.leftMargin > (dimen_x + 300))
	        				Params.leftMargin = dimen_x + 300;
	        			if(Params.leftMargin < dimen_x)
	        				Params.leftMargin = dimen_x;
	    				
	        			sizeButton.setLayoutParams(Params);
	    	        	sizeButton.postInvalidate();
	        	        
	    	        	tmpX = mX;
	    				tmpY = mY;
	    	        	break;
	    			}
	    	        case MotionEvent.ACTION_MOVE:{
	    	        		Params.leftMargin = Params.leftMargin + (mX - tmpX);
		        			Params.topMargin = Params.topMargin;
		    				
		        			if(Params.leftMargin > (dimen_x + 300))
		        				Params.leftMargin = dimen_x + 300;
		        			if(Params.leftMargin < dimen_x)
		        				Params.leftMargin = dimen_x;
		        			
			        		repeatSelect = (Params.leftMargin-dimen_x)/unit;
			        		if(repeatSelect>5)
			        			repeatSelect = 5;
		        			
		        			if(repeatSelect == 0) {
		        				repeatDatePicker.setVisibility(View.GONE);
			    				repeatAlwaysButton.setVisibility(View.GONE);
			    				repeatOneDayButton.setVisibility(View.GONE);
		        			}
		        			else {
		        				if(repeatAlwaysButton.isChecked()) {
		        					repeatDatePicker.setVisibility(View.GONE);
		        				}
		        				else {
		        					repeatDatePicker.setVisibility(View.VISIBLE);
		        				}

								repeatAlwaysButton.setVisibility(View.VISIBLE);
			    				repeatOneDayButton.setVisibility(View.VISIBLE);
		        			}
		        			showSelectRepeat.setText(Repeat.titles[repeatSelect]);
		        			
		        			sizeButton.setLayoutParams(Params);
		    	        	sizeButton.postInvalidate();
	    	        	break;
	    	        }
	    			}
	    			break;
            }   	

            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

    	// In preview only, a horizontal swipe changes the shown event: releasing to the right of
    	// the press point (for example down at x=100, up at x=300) goes to the previous event, and
    	// any other release, equal x included, goes to the next. Move events are reported as
    	// consumed, and editing mode returns false for every event.
    	boolean result = false;
    	if(!EditMode) {
	    	int action = event.getAction();
			int mX = (int) event.getX();
			int mY = (int) event.getY();
			switch(action){
	            case MotionEvent.ACTION_DOWN:{
	                tmpX = mX;
	                tmpY = mY;
	                break;
	            }
	            case MotionEvent.ACTION_UP:{
	                if(tmpX < mX)
	                	goPreEvent();
	                else
	                	goNextEvent();
	                result = false;
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:{
	                result = true;
	                break;
	            }
	        }
    	}
		
		return result;
    }


    //切換成下一個事件
    public void goNextEvent() 
    {
    	// Does nothing when the screen was not opened from a list, or when the last event is
    	// already shown.
    	if(current_index == -1)
    		return;
    	
    	if(current_index+1>=IDArrayList.length)
    		return;
    	else
    		current_index++;
    	
    	// The dates and id at the new index must be set before setOldSettings, which reads
    	// event_ID and, for repeating events, the occurrence dates.
    	startRepeatDate = startdateArrayList.get(current_index);
        endRepeatDate = enddateArrayList.get(current_index);
    	event_ID = IDArrayList[current_index];
    	EditMode = false;
    	titleView.setText(R.string.event_preview_title);
    	saveButton.setVisibility(View.GONE);
    	editButton.setVisibility(View.VISIBLE);
    	setOldSettings();
    }
    
    //切換成上一個事件
    public void goPreEvent() 
    {
    	// Does nothing when no list was given or the first event is already shown; otherwise it
    	// loads the event before the current one.
    	if(current_index == -1)
    		return; 
    	else if(current_index==0)
    		return;
    	else
    		current_index--;
    	
    	startRepeatDate = startdateArrayList.get(current_index);
        endRepeatDate = enddateArrayList.get(current_index);
    	event_ID = IDArrayList[current_index];
    	EditMode = false;
    	saveButton.setVisibility(View.GONE);
    	editButton.setVisibility(View.VISIBLE);
    	setOldSettings();
    }
    
    //從資料庫取得舊事件資料
    public void setOldSettings() {
    	// The repeat buttons are reset first so an "until" state from an event shown earlier does
    	// not carry over when swiping.
    	repeatAlwaysButton.setChecked(true);
		repeatAlwaysButton.setVisibility(View.GONE);
		repeatOneDayButton.setVisibility(View.GONE);
        // Each database use opens a helper, selects the table and makes sure it exists before
        // querying, and closes it right after.
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
        iGameDB.setTable("event");
        iGameDB.createTable();
        // Column indexes 0 to 20 of the event table are requested so every field of EventFormat
        // gets filled.
        int[] queryShow =  {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        String event_id = String.valueOf(event_ID);

		String[] queryCondition = {event_id};
		String queryKey = "_ID=?";
        
		List<EventFormat> queryResult = iGameDB.queryEvent(queryShow, queryCondition, queryKey, null);

        iGameDB.close();
        
        
    	// The form is filled only when exactly one row has this id; otherwise it keeps what it
    	// showed before.
    	if(queryResult.size() == 1)
        {
    		EventFormat getEvent = queryResult.get(0);
    		repeatSelect = getEvent.getRepeatSelected();
    		remindSelect = getEvent.getRemindSelected();
    		call_repeatSelect = repeatSelect;
		    
    		String categoryText = getEvent.getCategory();
    		// The category is matched by title; if no current category has that title, the icon
    		// tint and label stay as they were.
    		for(int i=0;i<items.length;i++) {
				if(categoryText.equals(items[i])) {
					categoryIcon.setColorFilter(itemsColor[i], PorterDuff.Mode.MULTIPLY);
					editCategoryText.setText(items[i]);
				}
			}
			
		    String content = getEvent.getContent();
		    editContentText.setText(content);
		    
		    String title = getEvent.getTitle();
		    editTitleText.setText(title);

		    boolean isAllday = getEvent.isAllDay();
		    for(int i=0;i<notalldayRadioButton.length; i++) {
				notalldayRadioButton[i].setChecked(false);
			}
    		// Both reminder sets get a checked button so each group has a selection; the stored
    		// index goes to the set that matches the all-day flag and the other set gets index 0.
    		if(isAllday) {
	    		int tmpremindSelect = remindSelect;
				alldayRadioButton[remindSelect].setChecked(true);
				notalldayRadioButton[0].setChecked(true);
				remindSelect = tmpremindSelect;
	    	    remindText = mContext.getString(Remind.allday_titles[remindSelect]);
    		}
    		else {
	    		// Checking alldayRadioButton[0] fires the all-day group listener, which sets
	    		// remindSelect to 0; the saved copy puts the stored value back.
	    		int tmpremindSelect = remindSelect;
	    		notalldayRadioButton[remindSelect].setChecked(true);
				alldayRadioButton[0].setChecked(true);
				remindSelect = tmpremindSelect;
	    	    remindText = mContext.getString(Remind.notallday_titles[remindSelect]);
    		}
    	    remindButton.setText(remindText);
		    
			allDayCheckBox.setChecked(isAllday);
		    
		    String getrepeatDate = getEvent.getRepeatToOneDate();
		    
		    String startDate = getEvent.getStartDate();
		    String endDate = getEvent.getEndDate();
		    call_startDate = startDate;
		    
		    // Stored dates split on "-" into year, 1-based month and day, for example "2024-05-15"
		    // gives 2024, 5, 15.
		    String[] startDatesplitResult = startDate.split("-");
		    int startDateYear = Integer.parseInt(startDatesplitResult[0]);
		    int startDateMonth = Integer.parseInt(startDatesplitResult[1]);
		    int startDateDay = Integer.parseInt(startDatesplitResult[2]);
		    
		    String[] endDatesplitResult = endDate.split("-");
		    int endDateYear = Integer.parseInt(endDatesplitResult[0]);
		    int endDateMonth = Integer.parseInt(endDatesplitResult[1]);
		    int endDateDay = Integer.parseInt(endDatesplitResult[2]);
		    
		 
		    //重複事件以目前顯示的那一次日期預覽
		    if(repeatSelect > 0) {
		    	startDatesplitResult = startRepeatDate.split("-");
		        startDateYear = Integer.parseInt(startDatesplitResult[0]);
		        startDateMonth = Integer.parseInt(startDatesplitResult[1]);
		        startDateDay = Integer.parseInt(startDatesplitResult[2]);
		        endDatesplitResult = endRepeatDate.split("-");
		        endDateYear = Integer.parseInt(endDatesplitResult[0]);
		        endDateMonth = Integer.parseInt(endDatesplitResult[1]);
		        endDateDay = Integer.parseInt(endDatesplitResult[2]);
		        
		        // A repeating event shows the dates of the occurrence that was opened rather than
		        // the series start, so edits to it start from that date. DatePicker takes a
		        // 0-based month, hence the -1.
		        startDatePicker.init(startDateYear, startDateMonth-1, startDateDay, new MyOnDateChangedListener());
		        endDatePicker.init(endDateYear, endDateMonth-1, endDateDay, new MyOnDateChangedListener());
		    }
		    else {
		        startDatePicker.init(startDateYear, startDateMonth-1, startDateDay, new MyOnDateChangedListener());
		        endDatePicker.init(endDateYear, endDateMonth-1, endDateDay, new MyOnDateChangedListener());
		    }

		    String repeatDate = "";
		    boolean isAlwaysRepeat = true;
		    // For a repeating event an empty stored repeat end means forever; otherwise the end
		    // date is parsed, put on the repeat picker and copied into both eventSave and
		    // eventtmpSave.
		    if(repeatSelect != 0) {
			    if(getrepeatDate.equals("")) {
			    	isAlwaysRepeat = true;
			    	repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto1));
			    }
			    else {
			    	isAlwaysRepeat = false;
			    	repeatAlwaysButton.setChecked(false);
				    repeatOneDayButton.setChecked(true);
				    
				    String[] repeatDatesplitResult = getrepeatDate.split("-");
				    int repeatDateYear = Integer.parseInt(repeatDatesplitResult[0]);
				    int repeatDateMonth = Integer.parseInt(repeatDatesplitResult[1]);
				    int repeatDateDay = Integer.parseInt(repeatDatesplitResult[2]);
				    
				    repeatDatePicker.init(repeatDateYear, repeatDateMonth-1, repeatDateDay, new MyOnDateChangedListener());
				    repeatDate = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(), repeatDatePicker.getMonth()+1, repeatDatePicker.getDayOfMonth());
				    repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " +repeatDate);
				    
				    eventSave.setRepeatYear(repeatDateYear);
				    eventSave.setRepeatMonth(repeatDateMonth);
				    eventSave.setRepeatDay(repeatDateDay);
				    eventSave.setRepeatToOneDate(repeatDate);
				    
				    eventtmpSave.setRepeatYear(repeatDateYear);
				    eventtmpSave.setRepeatMonth(repeatDateMonth);
				    eventtmpSave.setRepeatDay(repeatDateDay);
				    eventtmpSave.setRepeatToOneDate(repeatDate);
			    }
		    }
		    else {
		    	// A year of 0 means no date was passed in, so the repeat picker falls back to the
		    	// event's start date.
		    	if(current_year == 0) {
				    current_year = startDateYear;
				    current_month = startDateMonth;
				    current_day = startDateDay;
				}
		    	repeatDatePicker.init(current_year, current_month-1, current_day, new MyOnDateChangedListener());
				repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " ");
		    }
		    
		    String startTime = getEvent.getStartTime();
		    String endTime = getEvent.getEndTime();
		    
			String[] startTimesplitResult;
    		
		    // All-day events store no times, so both time pickers are set to 9:00; timed events
		    // parse "HH:mm" strings.
		    if(isAllday) {
				startTimePicker.setCurrentHour(9);
				startTimePicker.setCurrentMinute(0);
				endTimePicker.setCurrentHour(9);
				endTimePicker.setCurrentMinute(0);
			}
    		else {
				startTimesplitResult = startTime.split(":");
			    int startHr = Integer.parseInt(startTimesplitResult[0]);
			    int startMin = Integer.parseInt(startTimesplitResult[1]);
			    startTimePicker.setCurrentHour(startHr);
				startTimePicker.setCurrentMinute(startMin);
				
				String[] endTimesplitResult = endTime.split(":");
			    int endHr = Integer.parseInt(endTimesplitResult[0]);
			    int endMin = Integer.parseInt(endTimesplitResult[1]);
			    endTimePicker.setCurrentHour(endHr);
				endTimePicker.setCurrentMinute(endMin);
    		}
    		
    		// Copying the pickers into eventSave now means that saving without opening the time
    		// dialog writes the same dates and times back.
    		setCurrentTime(true);
    	    timeButton.setText(timeText);
    	    
	    	eventSave.setContent(content);
	    	eventSave.setTitle(title);
	    	eventSave.setCategory(categoryText);
	    	eventSave.setAlwaysRepeat(isAlwaysRepeat);
	    	eventSave.setRemindSelected(remindSelect);
	    	eventSave.setRepeatSelected(repeatSelect);
			
	    	// Brings the period row and the repeat end buttons in the repeat dialog in line with
	    	// the loaded repeatSelect.
	    	updateRepeatUI(repeatSelect, -1);
	    	
	    	// The snapshot gets 0-based months, matching what the dialog handlers read from the
	    	// pickers.
	    	eventtmpSave.setStartYear(startDateYear);
    		eventtmpSave.setStartMonth(startDateMonth-1);
    		eventtmpSave.setStartDay(startDateDay);
    		eventtmpSave.setEndYear(endDateYear);
    		eventtmpSave.setEndMonth(endDateMonth-1);
    		eventtmpSave.setEndDay(endDateDay);
	    	eventtmpSave.setAllDay(isAllday);
	    	eventtmpSave.setAlwaysRepeat(isAlwaysRepeat);
	    	eventtmpSave.setRemindSelected(remindSelect);
	    	eventtmpSave.setRepeatSelected(repeatSelect);
	    	// Applies the EditMode flag set by the caller; in preview this locks every input.
	    	setEditMode();
	    	
        }
    }
    
    //初始化事件設定
    public void initSettings()  {
    	// Clears the form for a new event on the caller's date: timed, 9:00 to 9:00, no repeat, no
    	// reminder.
    	event_ID = "-1";
    	remindSelect = 0;
    	repeatSelect = 0;
    	call_repeatSelect = 0;
    	//初始化事件參數
    	editCategoryText.setText("");
		editContentText.setText("");
		editTitleText.setText("");
		allDayCheckBox.setChecked(false);
		startTimePicker.setCurrentHour(9);
		startTimePicker.setCurrentMinute(0);
		endTimePicker.setCurrentHour(9);
		endTimePicker.setCurrentMinute(0);
		
		// init is the call that attaches MyOnDateChangedListener, so each picker gets it here and
		// in setOldSettings.
		startDatePicker.init(current_year, current_month-1, current_day, new MyOnDateChangedListener());
		endDatePicker.init(current_year, current_month-1, current_day, new MyOnDateChangedListener());
		repeatDatePicker.init(current_year, current_month-1, current_day, new MyOnDateChangedListener());

		repeatAlwaysButton.setChecked(true);
		repeatAlwaysButton.setVisibility(View.GONE);
		repeatOneDayButton.setVisibility(View.GONE);
		for(int i=0;i<notalldayRadioButton.length; i++) {
			notalldayRadioButton[i].setChecked(false);
		}
		notalldayRadioButton[0].setChecked(true);
		alldayRadioButton[0].setChecked(true);
		repeatButton.setText(mContext.getString(Repeat.titles[0]) + " ");
	    remindText = mContext.getString(Remind.allday_titles[0]);
	    remindButton.setText(remindText);
	    setCurrentTime(true);
	    timeButton.setText(timeText);
	    
	    eventSave.setContent("");
	    eventSave.setTitle("");
	    eventSave.setCategory("");
	    eventSave.setAlwaysRepeat(true);
	    eventSave.setRemindSelected(0);
	    eventSave.setRepeatSelected(0);
		
	    updateRepeatUI(repeatSelect, -1);
	    
	    eventtmpSave.setStartYear(current_year);
	    eventtmpSave.setStartMonth(current_month-1);
	    eventtmpSave.setStartDay(current_day);
	    eventtmpSave.setEndYear(current_year);
	    eventtmpSave.setEndMonth(current_month-1);
	    eventtmpSave.setEndDay(current_day);
	    eventtmpSave.setAllDay(true);
	    eventtmpSave.setAlwaysRepeat(true);
	    eventtmpSave.setRemindSelected(0);
	    eventtmpSave.setRepeatSelected(0);
	    
	    // With two or more categories the second one is preselected; with one, the first is used.
	    if(itemsColor.length>1) {
	    	categoryIcon.setColorFilter(itemsColor[1], PorterDuff.Mode.MULTIPLY);
	    	editCategoryText.setText(items[1]);
	    }
	    else {
	    	categoryIcon.setColorFilter(itemsColor[0], PorterDuff.Mode.MULTIPLY);
			editCategoryText.setText(items[0]);
	    }
		
        setEditMode();
        
        // setEditMode just made delete visible, so it is hidden again when the screen was opened
        // to add an event.
        if(callEventID.compareTo("-1") == 0){
        	deleteButton.setVisibility(View.GONE);
        }
	}
    
    public void setEditMode()  {
    	// Editing mode enables and focuses the three text fields and shows the arrow buttons.
    	// Preview disables them, hides the category arrow with GONE, and keeps the other arrows
    	// INVISIBLE so their space stays in the layout.
    	if(EditMode){
    		deleteButton.setVisibility(View.VISIBLE);
    		timeButton.setEnabled(true);
	    	repeatButton.setEnabled(true);
	    	remindButton.setEnabled(true);
	    	categoryMoreButton.setEnabled(true);
	    	timeMoreButton.setEnabled(true);
	    	repeatMoreButton.setEnabled(true);
	    	remindMoreButton.setEnabled(true);
	    	editTitleText.setEnabled(true);
	    	editCategoryText.setEnabled(true);
	    	editContentText.setEnabled(true);
	    	editTitleText.setFocusableInTouchMode(true);
	    	editCategoryText.setFocusableInTouchMode(true);
	    	editContentText.setFocusableInTouchMode(true);
	    	editTitleText.setFocusable(true);
	    	editCategoryText.setFocusable(true);
	    	editContentText.setFocusable(true);
	    	editTitleText.requestFocus();
	    	
			moreCategory.setVisibility(View.VISIBLE);
			
	    	categoryMoreButton.setVisibility(View.VISIBLE);
	    	timeMoreButton.setVisibility(View.VISIBLE);
	    	repeatMoreButton.setVisibility(View.VISIBLE);
	    	remindMoreButton.setVisibility(View.VISIBLE);
    	}
    	else {
    		deleteButton.setVisibility(View.GONE);
    		timeButton.setEnabled(false);
	    	repeatButton.setEnabled(false);
	    	remindButton.setEnabled(false);
	    	categoryMoreButton.setEnabled(false);
	    	timeMoreButton.setEnabled(false);
	    	repeatMoreButton.setEnabled(false);
	    	remindMoreButton.setEnabled(false);
	    	editTitleText.setEnabled(false);
	    	editCategoryText.setEnabled(false);
	    	editContentText.setEnabled(false);
	    	editTitleText.setFocusableInTouchMode(false);
	    	editCategoryText.setFocusableInTouchMode(false);
	    	editContentText.setFocusableInTouchMode(false);
	    	editTitleText.setFocusable(false);
	    	editCategoryText.setFocusable(false);
	    	editContentText.setFocusable(false);
	    	
			moreCategory.setVisibility(View.GONE);
	    	
	    	categoryMoreButton.setVisibility(View.INVISIBLE);
	    	timeMoreButton.setVisibility(View.INVISIBLE);
	    	repeatMoreButton.setVisibility(View.INVISIBLE);
	    	remindMoreButton.setVisibility(View.INVISIBLE);
    	}
    }
    
    //設定提醒
    public static void setRemind(String eventID ,EventFormat getevent, Context context)  {
    	
    	// Schedules at most one wake-up alarm for an event from its start date and time, its
    	// reminder offset and its repeat period. The alarm goes to MyAlarmService, and a row with
    	// the number of skipped repeats is stored through saveRemind. Nothing is scheduled when
    	// the reminder is "none", or when a non-repeating event's reminder time has already
    	// passed.
    	boolean noRemind = false;
    	boolean noRepeat = false;
    	
    	int startdate_year = getevent.getStartYear();
    	int startdate_month = getevent.getStartMonth();
    	int startdate_day = getevent.getStartDay();
    	int startTime_hour = getevent.getStartTimeHr();
    	int startTime_min = getevent.getStartTimeMin();
    	int remindSelected = getevent.getRemindSelected();
    	int repeatSelected = getevent.getRepeatSelected();
    	boolean isAllDay = getevent.isAllDay();
    	if(isAllDay) startTime_hour = 9; // as RemindShowActivity sets the next repeats of an all-day event
    	
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	long RepeatTime = 0L;
    	int AddTime = 0;
    	int Type = 0;
    	int repeat_count = 0;
    	// Repeat.NO sets noRepeat; each repeating kind leaves RepeatTime at 0, which is the
    	// interval later passed to setRepeating.
    	switch(repeatSelected) {
    		case Repeat.NO:
         		RepeatTime =  -1L;
         		noRepeat = true;
         		break;
    		case Repeat.EVERYDAY:
         		RepeatTime =  0L;
         		break;
         	case Repeat.EVERYWEEK:
        		RepeatTime =  0L;
         		break;
        	case Repeat.EVERYTWOWEEK:
         		RepeatTime = 0L;
         		break;
        	case Repeat.EVERYMONTH:
         		RepeatTime = 0L;
         		break;
        	case Repeat.EVERYYEAR:
         		RepeatTime = 0L;
         		break;
    	}
    	

    	// Type holds the Calendar field to shift and AddTime the signed amount; Type -1 means
    	// remind at the start time itself. For example a timed event at 10:00 with the 15-minute
    	// reminder gives MINUTE and -15, so the alarm is at 09:45.
    	if(isAllDay) {    	
	    	switch(remindSelected) {
	    		case Remind.ALLDAY_NONE:
	    			noRemind = true;
	         		break;
	    		case Remind.ALLDAY_TIMEUP://時間到
	    			Type = -1;
	         		AddTime = 0;
	         		break;
	         	case Remind.ALLDAY_1_DAY://1天前
	         		Type = Calendar.DAY_OF_MONTH;
	         		AddTime = -1;
	        		break;
	        	case Remind.ALLDAY_2_DAY://2天前
	         		Type = Calendar.DAY_OF_MONTH;
	         		AddTime = -2;
	         		break;
	        	case Remind.ALLDAY_1_WEEK://1週前
	         		Type = Calendar.DAY_OF_MONTH;
	         		AddTime = -7;
	         		break;
	    	}
    	}
    	else {
	    	switch(remindSelected) {
	    		case Remind.NOTALLDAY_NONE:
	    			noRemind = true;
	         		break;
	    		case Remind.NOTALLDAY_TIMEUP://時間到
	    			Type = -1;
	         		AddTime = 0;
	         		break;
	         	case Remind.NOTALLDAY_5_MIN://5分鐘前
	         		Type = Calendar.MINUTE;
	         		AddTime = -5;
	        		break;
	        	case Remind.NOTALLDAY_15_MIN://15分鐘前
	         		Type = Calendar.MINUTE;
	         		AddTime = -15;
	         		break;
	        	case Remind.NOTALLDAY_30_MIN://30分鐘前
	         		Type = Calendar.MINUTE;
	         		AddTime = -30;
	         		break;
	        	case Remind.NOTALLDAY_1_HR://1小時前
	         		Type = Calendar.HOUR_OF_DAY;
	         		AddTime = -1;
	         		break;
	        	case Remind.NOTALLDAY_2_HR://2小時前
	         		Type = Calendar.HOUR_OF_DAY;
	         		AddTime = -2;
	         		break;
	        	case Remind.NOTALLDAY_1_DAY://1天前
	         		Type = Calendar.DAY_OF_MONTH;
	         		AddTime = -1;
	         		break;
	        	case Remind.NOTALLDAY_2_DAY://2天前
	         		Type = Calendar.DAY_OF_MONTH;
	         		AddTime = -2;
	         		break;
	    	}
    	}
    	
    	if(!noRemind){
	    	// The event id in the data URI makes each event's intent distinct, since PendingIntent
	    	// matching compares the data URI as well as action and component, so alarms of
	    	// different events do not replace one another.
	    	Intent intent = new Intent();
	    	intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.MyAlarmService");
	    	intent.setAction(MyAlarmService.ALARM_ALERT_ACTION);
	        intent.setData(Uri.parse("content://calendar/calendar_alerts/"+eventID));
	         
	        
		    Calendar calendar = Calendar.getInstance();  
	    	// The current time is taken before the calendar is overwritten with the start date;
	    	// seconds and milliseconds are zeroed so the alarm falls on the minute.
	    	long now = calendar.getTimeInMillis();
	    	calendar.setTimeInMillis(System.currentTimeMillis()); 
	    	calendar.set(Calendar.YEAR, startdate_year); 
	    	calendar.set(Calendar.MONTH, startdate_month); 
	    	calendar.set(Calendar.DAY_OF_MONTH, startdate_day);
	    	calendar.set(Calendar.HOUR_OF_DAY, startTime_hour); 
	    	calendar.set(Calendar.MINUTE, startTime_min); 
	    	calendar.set(Calendar.SECOND, 0); 
	    	calendar.set(Calendar.MILLISECOND, 0);
	    	if(!(Type==-1)) {
	        	calendar.add(Type, AddTime);
	    	}
	        long atTimeInMillis = calendar.getTimeInMillis();
	        
	        
		    if(!noRepeat) {
		        //推到下一次尚未經過的重複時間
		        while(now > atTimeInMillis) {
		        	// Each loop step moves the alarm by one repeat period and counts it. For
		        	// example a daily event that started three days ago at 09:00, with now at
		        	// 10:00, needs four steps, so the alarm lands tomorrow at 09:00 and
		        	// repeat_count is 4.
		        	int AddRemindTime = 0;//時段
		         	int AddRemindType = 0;//類型
		         	repeat_count++;
		         	switch(repeatSelected) {
		         		case Repeat.EVERYDAY:
		         			AddRemindType = Calendar.DAY_OF_MONTH;
		         			AddRemindTime = 1;
		             		break;
		         		case Repeat.EVERYWEEK:
		         			AddRemindType = Calendar.DAY_OF_MONTH;
		         			AddRemindTime = 7;
		             		break;
		              	case Repeat.EVERYTWOWEEK:
		         			AddRemindType = Calendar.DAY_OF_MONTH;
		         			AddRemindTime = 14;
		             		break;
		            	case Repeat.EVERYMONTH:
		         			AddRemindType = Calendar.MONTH;
		         			AddRemindTime = 1;
		             		break;
		            	case Repeat.EVERYYEAR:
		         			AddRemindType = Calendar.YEAR;
		         			AddRemindTime = 1;
		             		break;
		         	}
		         	calendar.add(AddRemindType, AddRemindTime);
		        	atTimeInMillis = calendar.getTimeInMillis();
		        }
		    }
		    
			// The id and the number of skipped repeats travel in the extras to the alarm receiver
			// and are also stored in event_remind.
			intent.putExtra("event_id", eventID);
			intent.putExtra("repeat_count", repeat_count);
		    // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same event id before
		    // this one is created.
		    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        if(!noRepeat) {
	        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atTimeInMillis, RepeatTime, sender);
	            saveRemind(eventID, repeat_count , context);
	        }
	        else {
		        // A non-repeating reminder whose time has passed is skipped, and no reminder row
		        // is stored for it.
		        if(now <= atTimeInMillis) {
		            alarmManager.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
		            saveRemind(eventID, repeat_count , context);
		        }
	        }
    	}
    }
    
    //提醒資料庫存檔
    public static void saveRemind(String eventID, int repeatCount, Context context)
    {
    	//存入資料庫
    	String event_id = String.valueOf(eventID);
        // Adds one event_remind row holding the event id and the repeat count passed in.
        DatabaseHelper iGameDB = new DatabaseHelper(context, null, null, 1);
        iGameDB.setTable("event_remind");
        iGameDB.createTable();
        
        ArrayList<String> insertValue = new ArrayList<String>();
        insertValue.add(event_id);
        insertValue.add(String.valueOf(repeatCount));
        iGameDB.insert(insertValue);
        
        iGameDB.close();
    }
    
    //提醒資料庫更新
    public static void updateRemind(String eventID, int repeatCount, Context context)
    {
    	//存入資料庫
    	String event_id = String.valueOf(eventID);
        // Same two values as saveRemind, written with update instead of insert.
        DatabaseHelper iGameDB = new DatabaseHelper(context, null, null, 1);
        iGameDB.setTable("event_remind");
        iGameDB.createTable();
        
        ArrayList<String> updateValue = new ArrayList<String>();
        updateValue.add(event_id);
        updateValue.add(String.valueOf(repeatCount));
        iGameDB.update(updateValue);
        
        iGameDB.close();
    }
    
    //設定標題.內容選項
	public void saveContent(boolean onlyThisDay)
	{
		// Checks the title first, then the category; either one empty only shows a toast and saves
		// nothing. onlyThisDay stores the event as a one-off by forcing repeatSelected to 0.
		String getEditTitle = editTitleText.getText().toString();
		String getEditCategory = editCategoryText.getText().toString();
    	String getEditContent = editContentText.getText().toString();
    	
		if(getEditTitle.compareTo("") == 0)//判斷沒有標題
        {  
        	Toast.makeText(this, R.string.newevent_default_title, Toast.LENGTH_LONG).show();
        }
    	else 
        {	
        	if(getEditCategory.compareTo("") == 0)//判斷沒有類別
            {
        		Toast.makeText(this, R.string.select_category, Toast.LENGTH_LONG).show();
            }
    		else
            {
    			boolean update = false;
    			if(event_ID.compareTo("-1") != 0)
    				update = true;
    			else
    				update = false;
    			
    			eventSave.setTitle(getEditTitle);
    	    	eventSave.setCategory(getEditCategory);
    	    	eventSave.setContent(getEditContent);
    	    	//取重複結束日期年月日
    	    	eventSave.setRepeatYear(repeatDatePicker.getYear());
    	    	eventSave.setRepeatMonth(repeatDatePicker.getMonth());
    	    	eventSave.setRepeatDay(repeatDatePicker.getDayOfMonth());
    	    	if(onlyThisDay)
    	    		eventSave.setRepeatSelected(0);
    	    	
    	    	// The result carries the event's start date with a 1-based month under
    	    	// "selectDate", the same key and shape this screen reads at launch.
    	    	Intent intent = new Intent();
    	    	ArrayList<Integer> dateInfo = new ArrayList<Integer>();
    	    	dateInfo.add(eventSave.getStartYear());
    	    	dateInfo.add(eventSave.getStartMonth()+1);
    	    	dateInfo.add(eventSave.getStartDay());
    	    	Bundle extras = new Bundle();
    	    	extras.putIntegerArrayList("selectDate", dateInfo);
    	    	intent.putExtras(extras);
    			
    			// An update rewrites the row, removes the old reminder row and alarm, and
    			// schedules the reminder again from the edited values.
    			if(update) {
    				//更新事件
    				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
                    iGameDB.setTable("event");
                    iGameDB.createTable();

                    iGameDB.insertEvent(eventSave, event_ID, update);

                    
                    iGameDB.close();
                    RemindShowActivity.deleteRemind(event_ID, mContext);
                    RemindShowActivity.stopAlarmService(event_ID, mContext);
                    setRemind(event_ID, eventSave, this);
                    Toast.makeText(this, R.string.event_update_toast, Toast.LENGTH_LONG).show();
                    backToLastActivity(intent);
    			}
    			else {
    				//新增事件
    				long now = System.currentTimeMillis();
    				event_ID = String.valueOf(now);

                    DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
                    iGameDB.setTable("event");
                    iGameDB.createTable();

                    iGameDB.insertEvent(eventSave, event_ID, update);

                    iGameDB.close();
                    
                    setRemind(event_ID, eventSave, this);
                    Toast.makeText(this, R.string.event_save_toast, Toast.LENGTH_LONG).show();
                    backToLastActivity(intent);
    			}
            }
        }
		

	}
	
	/**
	 * One listener shared by the start, end and repeat date pickers, told apart by view id. It
	 * keeps every picker at or after limit_year, the end date not before the start, and the repeat
	 * end not before the start.
	 */
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {
	    @Override
	    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	       
	    	if(view.getId() == R.id.select_starttime_datePicker) {
	    		if(year < limit_year) {
	    			view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
	    		}
	    		// Moving the start pushes the end forward field by field. For example start
	    		// 2024-05-10 with end 2024-05-08: years are equal so the year is copied, month 4
	    		// is at least 4 so the month is copied, day 10 is at least 8, so the end becomes
	    		// 2024-05-10 and the end time is raised to the start time if it is earlier. With
	    		// start 2024-03-20 and end 2024-05-01, month 2 is below 4, so the end stays.
	    		if(year >= endDatePicker.getYear()) {
	    			endDatePicker.updateDate(year, endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
	    			
	    	    	if(monthOfYear >= endDatePicker.getMonth()) {
	    	    		endDatePicker.updateDate(year, monthOfYear, endDatePicker.getDayOfMonth());
		    	    	
		    	    	if(dayOfMonth >= endDatePicker.getDayOfMonth()) {
		    	    		endDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		    	    		if(endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {
		    	    			endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
		    	    		}
		    	    		if(endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() && endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()) {
		    	    			endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
		    	    		}
		    	    	}
	    	    	}
	    		}
	    		setShowDate(view.getYear(), view.getMonth(), view.getDayOfMonth());
	    	}
	    	else if(view.getId() == R.id.select_endtime_datePicker) {
	    		if(year < limit_year) {
	    			view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
	    		}
	    		
	    		// An end date before the start is pulled onto the start: an earlier year takes the
	    		// start year, an earlier month in the same year takes the start month, and an
	    		// earlier day in the same month takes the start day and also raises the end time
	    		// if needed.
	    		if(year < startDatePicker.getYear()) {
	    			view.updateDate(startDatePicker.getYear(), monthOfYear, dayOfMonth);
	    		}
	    		else if(year == startDatePicker.getYear()) {
	    			if(monthOfYear < startDatePicker.getMonth()) {
	    				view.updateDate(year, startDatePicker.getMonth(), dayOfMonth);
	    			}
	    			else if(monthOfYear == startDatePicker.getMonth()) {
	    		    	if(dayOfMonth < startDatePicker.getDayOfMonth()) {
	    		    		view.updateDate(year, monthOfYear, startDatePicker.getDayOfMonth());
	    		    		if(endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {
		    	    			endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
		    	    		}
		    	    		if(endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() && endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()) {
		    	    			endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
		    	    		}
	    		    	}
	    			}
	    		}
	    		setShowDate(view.getYear(), view.getMonth(), view.getDayOfMonth());
	    	}
	    	else if(view.getId() == R.id.repeat_datePicker) {
	    		if(year < limit_year) {
	    			view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
	    		}
	    		
	    		// The repeat end is kept on or after the start date using the same year, month and
	    		// day checks, but without touching any times.
	    		if(year < startDatePicker.getYear()) {
	    			view.updateDate(startDatePicker.getYear(), monthOfYear, dayOfMonth);
	    		}
	    		else if(year == startDatePicker.getYear()) {
	    			if(monthOfYear < startDatePicker.getMonth()) {
	    				view.updateDate(year, startDatePicker.getMonth(), dayOfMonth);
	    			}
	    			else if(monthOfYear == startDatePicker.getMonth()) {
	    		    	if(dayOfMonth < startDatePicker.getDayOfMonth()) {
	    		    		view.updateDate(year, monthOfYear, startDatePicker.getDayOfMonth());
	    		    	}
	    			}
	    		}
	    	}
	    }	   
	}
	
	   
    /**
     * Two-line label for the main time button, built by setCurrentTime: start and end dates, each
     * followed by its time unless the event is all day.
     */
    String timeText = "";
    /**
     * Builds the date and time labels from the four pickers, zero-padding times so 9:05 reads
     * "09:05". With save set it also copies them into eventSave: 0-based months in the numeric
     * fields, 1-based months in the date strings, and empty time strings for all-day events.
     */
    public void setCurrentTime(boolean save) {
    	int start_month = startDatePicker.getMonth() + 1;
        int start_day = startDatePicker.getDayOfMonth();
    	String startDate = Constant.convertToYYYY_MM_DD(startDatePicker.getYear(), start_month, start_day);
    	startTimeDateButton.setText(startDate);
    	
    	int end_month = endDatePicker.getMonth() + 1;
        int end_day = endDatePicker.getDayOfMonth();
    	String endDate = Constant.convertToYYYY_MM_DD(endDatePicker.getYear(), end_month, end_day);
    	endTimeDateButton.setText(endDate);
    	
    	int start_hour = startTimePicker.getCurrentHour();
    	String setstartHour = String.valueOf(start_hour);
    	if(start_hour < 10) 
    		setstartHour = "0" + setstartHour;

    	int start_min = startTimePicker.getCurrentMinute();
    	String setstartMin = String.valueOf(start_min);
    	if(start_min < 10) 
    		setstartMin = "0" + setstartMin;

    	String startTime = setstartHour + ":" + setstartMin;
    	startTimeDetailButton.setText(startTime);
    	
    	int endhour = endTimePicker.getCurrentHour();
    	String setendHour = String.valueOf(endhour);
    	if(endhour < 10) 
    		setendHour = "0" + setendHour;

    	int endmin = endTimePicker.getCurrentMinute();
    	String setendMin = String.valueOf(endmin);
    	if(endmin < 10) 
    		setendMin = "0" + setendMin;

    	String endTime = setendHour + ":" + setendMin;
    	endTimeDetailButton.setText(endTime);
    	
    	if(allDayCheckBox.isChecked()) {
    		startTime = "";
    		endTime = "";
    		timeText = "" + startDate + "     " + "\n" + endDate + "     ";
    	}
    	else {
    		timeText = "" + startDate + "     " + startTime + "\n" + endDate + "     " + endTime;
    	}
    	
    	if(save) {
	    	startDate = Constant.convertToYYYY_MM_DD(startDatePicker.getYear(), startDatePicker.getMonth() + 1, startDatePicker.getDayOfMonth());
	    	endDate = Constant.convertToYYYY_MM_DD(endDatePicker.getYear(), endDatePicker.getMonth() + 1, endDatePicker.getDayOfMonth());
	    	
	    	eventSave.setStartYear(startDatePicker.getYear());
	    	eventSave.setStartMonth(startDatePicker.getMonth());
	    	eventSave.setStartDay(startDatePicker.getDayOfMonth());
	    	eventSave.setEndYear(endDatePicker.getYear());
	    	eventSave.setEndMonth(endDatePicker.getMonth());
	    	eventSave.setEndDay(endDatePicker.getDayOfMonth());
	    	
	    	eventSave.setStartTimeHr(startTimePicker.getCurrentHour());
	    	eventSave.setStartTimeMin(startTimePicker.getCurrentMinute());
	    	
	    	eventSave.setStartDate(startDate);
	    	eventSave.setEndDate(endDate);
	    	eventSave.setStartTime(startTime);
	    	eventSave.setEndTime(endTime);
	        eventSave.setAllDay(allDayCheckBox.isChecked());
    	}


    }
    
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener(){

	    @Override
	    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	       //同一天時結束時間不可早於開始時間
	       if(view.getId() == R.id.select_startdetail_timePicker) {
	    	   if(startDatePicker.getYear() == endDatePicker.getYear() &&
	    			startDatePicker.getMonth() == endDatePicker.getMonth() &&
	    			startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()) {
	    		   if(hourOfDay > endTimePicker.getCurrentHour()) {
	    			   endTimePicker.setCurrentHour(hourOfDay);
	    		   }
	    		   else if (hourOfDay == endTimePicker.getCurrentHour() && minute > endTimePicker.getCurrentMinute()) {
	    			   endTimePicker.setCurrentMinute(minute);
	    		   }
	    	   }
	    	   setShowTime(hourOfDay, minute);
	       }
	       else if(view.getId() == R.id.select_enddetail_timePicker) {
	    	   if(startDatePicker.getYear() == endDatePicker.getYear() &&
		    			startDatePicker.getMonth() == endDatePicker.getMonth() &&
		    			startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()) {
	    		   if(hourOfDay < startTimePicker.getCurrentHour()) {
	    			   endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
	    		   }
	    		   else if (hourOfDay == startTimePicker.getCurrentHour() && minute < startTimePicker.getCurrentMinute()) {
	    			   endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
	    		   }
	    	   }
	    	   setShowTime(hourOfDay, minute);
	       }
	       
	       
	    }
    };
    
    //新增
    public void createNewOne() {
    	//初始化事件參數
    	initSettings();
    }
    
    public void updateRepeatUI(int select, int checkedID) {
    	// Works in both directions: with checkedID -1 it turns the index select into its row id,
    	// for example 3 gives repeat_text_4, and with an id it turns the row id into repeatSelect.
    	// It then checks that row, shows the until/forever buttons only for a repeating choice,
    	// and shows the end picker only for "until".
    	if(checkedID == -1) {
    		switch(select) {
		    	case 0:
		    		checkedID = R.id.repeat_text_1;
		    	break;
		    	case 1:
		    		checkedID = R.id.repeat_text_2;
		    	break;
		    	case 2:
		    		checkedID = R.id.repeat_text_3;
		    	break;
		    	case 3:
		    		checkedID = R.id.repeat_text_4;
		    	break;
		    	case 4:
		    		checkedID = R.id.repeat_text_5;
		    	break;
		    	case 5:
		    		checkedID = R.id.repeat_text_6;
		    	break;
		    }
    		repeatSelect = select;
    	}
    	else {
    		switch(checkedID) {
			case R.id.repeat_text_1:
				repeatSelect = 0;
				break;
			case R.id.repeat_text_2:
				repeatSelect = 1;
				break;
			case R.id.repeat_text_3:
				repeatSelect = 2;
				break;
			case R.id.repeat_text_4:
				repeatSelect = 3;
				break;
			case R.id.repeat_text_5:
				repeatSelect = 4;
				break;
			case R.id.repeat_text_6:
				repeatSelect = 5;
				break;
			}
    	}
    	repeatSelectGroup.check(checkedID);
		if(repeatSelect>5)
			repeatSelect = 5;
		
		if(repeatSelect == 0) {
			repeatDatePicker.setVisibility(View.GONE);
				repeatAlwaysButton.setVisibility(View.GONE);
				repeatOneDayButton.setVisibility(View.GONE);
		}
		else {
			if(repeatAlwaysButton.isChecked()) {
				repeatDatePicker.setVisibility(View.GONE);
			}
			else {
				repeatDatePicker.setVisibility(View.VISIBLE);
			}

			repeatAlwaysButton.setVisibility(View.VISIBLE);
			repeatOneDayButton.setVisibility(View.VISIBLE);
		}
		showSelectRepeat.setText(Repeat.titles[repeatSelect]);
    }
    
    //取得事件類別
	public void queryEventCategory() {
        // Loads every category row. Each row comes back as one string holding the id, title and
        // colour index separated by a fixed marker, and the colour index is looked up in
        // CategoryColors.arrays.
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
        iGameDB.setTable("event_category");
        iGameDB.createTable();
        
		int[] queryShow = {0, 1, 2};
		
		List<Object> queryResult = iGameDB.query(queryShow, null, null, null);
		iGameDB.close();
		
		items = new String[queryResult.size()];
		itemsColor = new int[queryResult.size()];
		
		for(int i=0; i<queryResult.size(); i++) {
			
			String[] splitResult = ((String)queryResult.get(i)).split("pritara_split");
			int qServerID = Integer.parseInt(splitResult[0]);
			String qTitle = splitResult[1];
			int qColorID = Integer.parseInt(splitResult[2]);
			int qColor = CategoryColors.arrays[qColorID];
			
			items[i] = qTitle;
			itemsColor[i] = qColor;
		}
	}
	
	//跳出事件類別選單
	public void categoryDialog(){

		
        // Picking a category writes its title to the label and tints the icon with its colour; the
        // choice reaches eventSave only when saveContent reads the label.
        AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
        categoryDialog.setTitle(R.string.select_category );
        categoryDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	editCategoryText.setText(items[which]);
            	categoryIcon.setColorFilter(itemsColor[which], PorterDuff.Mode.MULTIPLY);
            }
        });
        categoryDialog.create();
        categoryDialog.show();
	}
    
	//建立重複事件選單
	public void repeatDialog(){
		String[] repeatTitles = new String[Repeat.titles.length];
		for(int i=0;i<repeatTitles.length;i++) {
			repeatTitles[i] = mContext.getString(Repeat.titles[i]);
		}
		AlertDialog.Builder repeatDialog = new AlertDialog.Builder(this)
        .setTitle("")
        .setSingleChoiceItems(repeatTitles, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        )
        .setPositiveButton("ok",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}
        )
        .setNegativeButton("cancel",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}
        );
		repeatDialog.create();
	}
    
	//重複結束日期預設為開始日期
	public void setRepeatEndDateInit(int repeatSelected) {
		
			// Copies the start picker's date into the repeat end picker.
			repeatDatePicker.updateDate(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth()); 

	}
	
	//設定顯示日期
	public void setShowDate(int year, int month, int day) {
		// GregorianCalendar takes the 0-based month the pickers use. DAY_OF_WEEK runs from 1 for
		// Sunday to 7 for Saturday, so subtracting 1 gives the offset from the first name string,
		// for example Monday (2) gives offset 1. The label shows a 1-based month.
		int this_day_ofWeek = new GregorianCalendar(year, month, day).get(Calendar.DAY_OF_WEEK);
        
        //星期名稱字串資源從星期日起連續排列
        String dayWeek = (mContext.getString (2131493051 + (this_day_ofWeek - 1)));
        showDateText.setText(year  + "-" + (month + 1)  + "-" + day + dayWeek);
        
	}
	
	//設定顯示時間
	public void setShowTime(int hr, int min) {

		
		// Zero-pads hour and minute to two digits, for example 7 and 5 give "07:05".
		String setHour = String.valueOf(hr);
		if(hr < 10)
			setHour = "0" + setHour;
		String setMin = String.valueOf(min);
		if(min < 10)
			setMin = "0" + setMin;

		showTimeText.setText(setHour + ":" + setMin);
	}
	
	public void showDeleteAlertDialog(int Type){
        // A repeating event (as loaded) gets two choices: Type 1 hides only the shown occurrence
        // and Type 2 ends the series at it. A non-repeating event gets a single OK that deletes
        // the whole row (Type 0).
        AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
        deleteAlertDialog.setTitle(R.string.delete_title);
        if(call_repeatSelect > 0) {
	        deleteAlertDialog.setPositiveButton(R.string.eventdeletetype0, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 deleteEventData(0,1,call_repeatSelect);
	        	 }
	        });
	        deleteAlertDialog.setNeutralButton(R.string.eventdeletetype1, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 deleteEventData(0,2,call_repeatSelect);
                 }
	        });
        }
        else {
        	deleteAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 deleteEventData(0,0,call_repeatSelect);
	        	 }
	        });
        }
        deleteAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int whichButton) {
            	 
        	 }
       });
        deleteAlertDialog.create();
        deleteAlertDialog.show();
	}
	
	
	public void showUpdateAlertDialog(int Type){
        // A repeating event asks whether the edit applies to the shown occurrence only (Type 1) or
        // from it onward (Type 2); a non-repeating event is saved directly as Type 0 with no
        // dialog.
        AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(this);
        updateAlertDialog.setTitle(R.string.eventfuturesave);
        if(call_repeatSelect > 0) {
	        updateAlertDialog.setPositiveButton(R.string.eventsavetype0, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	updateEventData(0,1,call_repeatSelect);
	       	 	}
	       });
	        updateAlertDialog.setNeutralButton(R.string.eventsavetype1, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	                  updateEventData(0,2,call_repeatSelect);
                }
	        });
	        updateAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 
	        	 }
	        });
	        updateAlertDialog.create();
	        updateAlertDialog.show();
        }
        else {
        	updateEventData(0,0,call_repeatSelect);
        }
	
	}
	
	 //---------------------------------------------------------------------------------
	 //----------------------------修改事件--------------------------------------
	 //---------------------------------------------------------------------------------	
	private void updateEventData(int index, int Type, int repeatSelect) {
		// Applies an edit to a stored event. Type 0 rewrites the row. Type 1 hides the shown
		// occurrence and saves the form as a separate one-off event. Type 2 either rewrites the
		// row (when the shown occurrence is the first) or ends the old series one period before it
		// and saves the form as a new repeating event starting from the shown date.
		String updateID = event_ID;
		String startdate = startRepeatDate;
		String enddate = endRepeatDate;
		String eventdate = call_startDate;
		String selectDate = this.selectDate;
		String showdate;
		//沒有標題或類別時只顯示提示, 不先改動舊的重複事件
		if(editTitleText.getText().toString().compareTo("") == 0 || editCategoryText.getText().toString().compareTo("") == 0) {
			saveContent(false);
			return;
		}
		// Equal dates mean the shown occurrence covers one day; otherwise it spans several days
		// and the cut-off must allow for its length.
		if(startdate.equals(enddate)) {
			if(Type == 0) {
				saveContent(false);
			}
			else if(Type == 1) {
				showdate = startdate;
				//儲存到event_repeat_delete
	            DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
	            iGameDB.setTable("event_repeat_delete");
	            iGameDB.createTable();
	            String event_id = String.valueOf(updateID);
	            ArrayList<String> insertValue = new ArrayList<String>();
	            // event_repeat_delete rows hold a null key, the event id, the occurrence start
	            // date and the date to hide; for a one-day occurrence the hidden date is the start
	            // date itself.
	            insertValue.add("null");
	            insertValue.add(event_id);
	            insertValue.add(startdate);
	            insertValue.add(showdate);
	            iGameDB.insert(insertValue);
	            iGameDB.close();
	            
	            //建立新事件
	            event_ID = "-1";
	            saveContent(true);
			}
			else if(Type == 2) {
				String[] startDatesplitResult;
				int startYear;
		    	int startMonth;
		    	int startDay;
		    	
		    	String event_id = String.valueOf(updateID);
				
				Calendar myCalendar = Calendar.getInstance(); 
				myCalendar.setTimeInMillis(System.currentTimeMillis());  
				
				//取得開始時間
		        startDatesplitResult = startdate.split("-");
		        startYear = Integer.parseInt(startDatesplitResult[0]);
		        startMonth = Integer.parseInt(startDatesplitResult[1]);
		        startDay = Integer.parseInt(startDatesplitResult[2]);
		        
		        
		        myCalendar.set(Calendar.YEAR, startYear);
		        myCalendar.set(Calendar.MONTH, startMonth-1);
		        myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
		        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar.set(Calendar.MINUTE, 0);
		        myCalendar.set(Calendar.SECOND, 0);
		        myCalendar.set(Calendar.MILLISECOND, 0);
				
		        String repeatOneDay = "";
		        // When the shown occurrence is the series start there is nothing before it to
		        // keep, so the whole row is updated in place.
		        if(eventdate.equals(startdate)){
		        	repeatOneDay = "";
		        }
		        else {
					switch(repeatSelect) {
					 	case Repeat.EVERYDAY:
					 		// The old series ends one period before the shown occurrence, for
					 		// example a weekly event opened on 2024-05-15 ends on 2024-05-08.
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -1);
					 	break;
					 	case Repeat.EVERYWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -7);
					 	break;
					 	case Repeat.EVERYTWOWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -14);
					 	break;
					 	case Repeat.EVERYMONTH:
					 		myCalendar.add(Calendar.MONTH, -1);
					 	break;
					 	case Repeat.EVERYYEAR:
					 		myCalendar.add(Calendar.YEAR, -1);
					 	break;
					 }
		        	
		        	repeatOneDay = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
		        }
				
			    if(repeatOneDay.equals("")) {
	            	saveContent(false);
				}
				else {
					//設定循環事件結束時間
					String[] splitResult = repeatOneDay.split("-");
	                int repeatYear = Integer.parseInt(splitResult[0]);
	                int repeatMonth = Integer.parseInt(splitResult[1]);
	                int repeatDay = Integer.parseInt(splitResult[2]);
	                // The end date is also stored as a yyyymmdd number, for example 2024-05-08
	                // gives 20240508.
	                int repeat_sum = (repeatYear * 10000) + (repeatMonth * 100) + repeatDay;
	                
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
	                
	                //建立新事件
	                event_ID = "-1";
	            	saveContent(false);
				}
			}
		}
		else {
            if(Type == 0) {
            	saveContent(false);
			}
			else if(Type == 1) {
				showdate = startdate;
				//儲存到event_repeat_delete
	            DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
	            iGameDB.setTable("event_repeat_delete");
	            iGameDB.createTable();
	            String event_id = String.valueOf(updateID);
	            ArrayList<String> insertValue = new ArrayList<String>();
	            insertValue.add("null");
	            insertValue.add(event_id);
	            insertValue.add(startdate);
	            insertValue.add(showdate);
	            iGameDB.insert(insertValue);
	            iGameDB.close();
	            
	            //建立新事件
	            event_ID = "-1";
	            saveContent(true);
			}
			else if(Type == 2) {
				String[] startDatesplitResult;
				String[] endDatesplitResult;
				int startYear;
		    	int startMonth;
		    	int startDay;
		    	int endYear;
		    	int endMonth;
		    	int endDay;
		    	
		    	String event_id = String.valueOf(updateID);
				
				Calendar myCalendar = Calendar.getInstance(); 
				myCalendar.setTimeInMillis(System.currentTimeMillis());  
				
				//取得開始時間
		        startDatesplitResult = startdate.split("-");
		        startYear = Integer.parseInt(startDatesplitResult[0]);
		        startMonth = Integer.parseInt(startDatesplitResult[1]);
		        startDay = Integer.parseInt(startDatesplitResult[2]);
		        
		        
		        myCalendar.set(Calendar.YEAR, startYear);
		        myCalendar.set(Calendar.MONTH, startMonth-1);
		        myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
		        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar.set(Calendar.MINUTE, 0);
		        myCalendar.set(Calendar.SECOND, 0);
		        myCalendar.set(Calendar.MILLISECOND, 0);
		        
		        //取得結束時間
		        endDatesplitResult = enddate.split("-");
		        endYear = Integer.parseInt(endDatesplitResult[0]);
		        endMonth = Integer.parseInt(endDatesplitResult[1]);
		        endDay = Integer.parseInt(endDatesplitResult[2]);
				
		        Calendar myCalendar2 = Calendar.getInstance(); 
		        myCalendar2.setTimeInMillis(System.currentTimeMillis());
		        
		        myCalendar2.set(Calendar.YEAR, endYear);
		        myCalendar2.set(Calendar.MONTH, endMonth-1);
		        myCalendar2.set(Calendar.DAY_OF_MONTH, endDay);
		        myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar2.set(Calendar.MINUTE, 0);
		        myCalendar2.set(Calendar.SECOND, 0);
		        myCalendar2.set(Calendar.MILLISECOND, 0);
		        
		        long startTimeInMillis = myCalendar.getTimeInMillis();
		        long endTimeInMillis = myCalendar2.getTimeInMillis();
		        long interval = 0;
			    interval = endTimeInMillis - startTimeInMillis;
				// Occurrence length in whole days; rounding the millisecond difference absorbs a
				// day that is an hour shorter or longer, for example 2024-05-15 to 2024-05-17
				// gives 2.
				int diffDay = (int) Math.round(interval / 86400000d);
				
				
				String repeatOneDay = "";
				long repeatTimeInMillis = 0;
				int notshowDay = 0;
				if(eventdate.equals(startdate)){
					repeatOneDay = "";
				}
				else {
					switch(repeatSelect) {
					 	case Repeat.EVERYDAY:
					 		// The cut-off is the shown start minus one period plus the span
					 		// length. For a daily event from 2024-05-15 to 05-17 (span 2) it is
					 		// 05-16; for a weekly one it is 05-10.
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-1);
					 	break;
					 	case Repeat.EVERYWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-7);
					 	break;
					 	case Repeat.EVERYTWOWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-14);
					 	break;
					 	case Repeat.EVERYMONTH:
					 		myCalendar.add(Calendar.MONTH, -1);
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay);
					 	break;
					 	case Repeat.EVERYYEAR:
					 		myCalendar.add(Calendar.YEAR, -1);
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay);
					 	break;
					 }
					
					repeatTimeInMillis = myCalendar.getTimeInMillis();
					repeatOneDay = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
					// When the cut-off does not fall before the shown start, the days from the
					// start through the cut-off are hidden for the old series, for example 05-15
					// to 05-16 gives 2 days; a cut-off before the start hides none.
					if(repeatTimeInMillis >= startTimeInMillis) {
						interval = repeatTimeInMillis - startTimeInMillis;
						notshowDay = (int) Math.round(interval / 86400000d) + 1;
					}
				}
				
			    if(repeatOneDay.equals("")) {
					saveContent(false);
				}
				else {
					//設定循環事件結束時間
					String[] splitResult = repeatOneDay.split("-");
	                int repeatYear = Integer.parseInt(splitResult[0]);
	                int repeatMonth = Integer.parseInt(splitResult[1]);
	                int repeatDay = Integer.parseInt(splitResult[2]);
	                int repeat_sum = (repeatYear * 10000) + (repeatMonth * 100) + repeatDay;
	                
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
	                
	            	//記錄不顯示的日期
	                iGameDB = new DatabaseHelper(mContext, null, null, 1);
	                iGameDB.setTable("event_repeat_delete");
	                iGameDB.createTable();
	                
	                // One event_repeat_delete row per hidden day, counted from the occurrence
	                // start.
	                for(int i=0;i<notshowDay;i++) {
	                	myCalendar.setTimeInMillis(startTimeInMillis);
	                	myCalendar.add(Calendar.DAY_OF_MONTH, i);
		                String notShowDate = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
		                ArrayList<String> insertValue = new ArrayList<String>();
		                insertValue.add("null");
		                insertValue.add(event_id);
		                insertValue.add(startdate);
		                insertValue.add(notShowDate);
		                iGameDB.insert(insertValue);
	            	}
	                iGameDB.close();
	                
	                //建立新事件
	                event_ID = "-1";
	            	saveContent(false);
				}
			}
		}
	}
		
	
	//---------------------------------------------------------------------------------
	 //----------------------------刪除事件--------------------------------------
	 //---------------------------------------------------------------------------------	
	private void deleteEventData(int index, int Type, int repeatSelect) {
		// Deletes a stored event or part of a series, then closes the screen. Type 0 removes the
		// row with its finish records and reminder. Type 1 hides only the shown occurrence. Type 2
		// removes the whole series when the shown occurrence is its first, and otherwise ends the
		// series one period before it.
		String deleteID = event_ID;
		String startdate = startRepeatDate;
		String enddate = endRepeatDate;
		String eventdate = call_startDate;
		String selectDate = this.selectDate;
		String showdate;
		// One-day and multi-day occurrences are handled apart because a multi-day one also needs
		// its span length for the cut-off.
		if(startdate.equals(enddate)) {
			if(Type == 0) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		        iGameDB.setTable("event");
		        iGameDB.createTable();
		        iGameDB.delete(deleteID);
		        iGameDB.close();
		        
	        	// Finish records of the event are cleared, then its reminder row and pending alarm
	        	// are removed.
	        	deleteFinishEvent(index, true, 0);
	        	
	        	RemindShowActivity.deleteRemind(deleteID, mContext);
			    RemindShowActivity.stopAlarmService(deleteID, mContext);
			}
			else if(Type == 1) {
				//儲存到event_repeat_delete
	            DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
	            iGameDB.setTable("event_repeat_delete");
	            iGameDB.createTable();
	            String event_id = String.valueOf(deleteID);
	            showdate = startdate;
	            ArrayList<String> insertValue = new ArrayList<String>();
	            insertValue.add("null");
	            insertValue.add(event_id);
	            insertValue.add(startdate);
	            insertValue.add(showdate);
	            iGameDB.insert(insertValue);
	            iGameDB.close();
			}
			else if(Type == 2) {
				String[] startDatesplitResult;
				int startYear;
		    	int startMonth;
		    	int startDay;
		    	
		    	String event_id = String.valueOf(deleteID);
				
				Calendar myCalendar = Calendar.getInstance(); 
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				
				//取得開始時間
		        startDatesplitResult = startdate.split("-");
		        startYear = Integer.parseInt(startDatesplitResult[0]);
		        startMonth = Integer.parseInt(startDatesplitResult[1]);
		        startDay = Integer.parseInt(startDatesplitResult[2]);
		        
		        
		        myCalendar.set(Calendar.YEAR, startYear);
		        myCalendar.set(Calendar.MONTH, startMonth-1);
		        myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
		        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar.set(Calendar.MINUTE, 0);
		        myCalendar.set(Calendar.SECOND, 0);
		        myCalendar.set(Calendar.MILLISECOND, 0);
				
		        String repeatOneDay = "";
		        // In the first-occurrence case the row and all of its hidden-date records are
		        // deleted together.
		        if(eventdate.equals(startdate)){
		        	//如果已經是真正的開始日期則直接將結束日期設為空字串
		        	repeatOneDay = "";
		        }
		        else {
					//不是真正的開始日期則往前推一個重複週期作為結束日期
					switch(repeatSelect) {
					 	case Repeat.EVERYDAY:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -1);
					 	break;
					 	case Repeat.EVERYWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -7);
					 	break;
					 	case Repeat.EVERYTWOWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, -14);
					 	break;
					 	case Repeat.EVERYMONTH:
					 		myCalendar.add(Calendar.MONTH, -1);
					 	break;
					 	case Repeat.EVERYYEAR:
					 		myCalendar.add(Calendar.YEAR, -1);
					 	break;
					 }
					
					repeatOneDay = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
		        }
		        
				
			    if(repeatOneDay.equals("")) {
			    	DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			        iGameDB.setTable("event");
			        iGameDB.createTable();
			        iGameDB.delete(deleteID);
			        iGameDB.setTable("event_repeat_delete");
		            iGameDB.createTable();
		            String deleteCommand = "( event_id == '" + deleteID + "' )";
		            iGameDB.deleteUseCommand(deleteCommand);
		            iGameDB.close();
			        
					deleteFinishEvent(index, true, 0);
					
					RemindShowActivity.deleteRemind(deleteID, mContext);
					RemindShowActivity.stopAlarmService(deleteID, mContext);
				}
				else {
					//設定循環事件結束時間
					String[] splitResult = repeatOneDay.split("-");
	                int repeatYear = Integer.parseInt(splitResult[0]);
	                int repeatMonth = Integer.parseInt(splitResult[1]);
	                int repeatDay = Integer.parseInt(splitResult[2]);
	                int repeat_sum = (repeatYear * 10000) + (repeatMonth * 100) + repeatDay;
	                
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
	                
	                // Only finish records dated after the new end (repeat_sum) are removed, so
	                // ones inside the kept part of the series remain.
	                deleteFinishEvent(index, false, repeat_sum);
				}
			}
		}
		else {
			
			if(Type == 0) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		        iGameDB.setTable("event");
		        iGameDB.createTable();
		        iGameDB.delete(deleteID);
		        iGameDB.close();
		        
	        	deleteFinishEvent(index, true, 0);
	        	
	        	RemindShowActivity.deleteRemind(deleteID, mContext);
			    RemindShowActivity.stopAlarmService(deleteID, mContext);
			}
			else if(Type == 1) {
				//儲存到event_repeat_delete
	            DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
	            iGameDB.setTable("event_repeat_delete");
	            iGameDB.createTable();
	            String event_id = String.valueOf(deleteID);
	            showdate = startdate;
	            ArrayList<String> insertValue = new ArrayList<String>();
	            insertValue.add("null");
	            insertValue.add(event_id);
	            insertValue.add(startdate);
	            insertValue.add(showdate);
	            iGameDB.insert(insertValue);
	            iGameDB.close();
			}
			else if(Type == 2) {
				
				String[] startDatesplitResult;
				String[] endDatesplitResult;
				int startYear;
		    	int startMonth;
		    	int startDay;
		    	int endYear;
		    	int endMonth;
		    	int endDay;
		    	
		    	String event_id = String.valueOf(deleteID);
				
				Calendar myCalendar = Calendar.getInstance(); 
				myCalendar.setTimeInMillis(System.currentTimeMillis());  
				
				//取得開始時間
		        startDatesplitResult = startdate.split("-");
		        startYear = Integer.parseInt(startDatesplitResult[0]);
		        startMonth = Integer.parseInt(startDatesplitResult[1]);
		        startDay = Integer.parseInt(startDatesplitResult[2]);
		        
		        
		        myCalendar.set(Calendar.YEAR, startYear);
		        myCalendar.set(Calendar.MONTH, startMonth-1);
		        myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
		        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar.set(Calendar.MINUTE, 0);
		        myCalendar.set(Calendar.SECOND, 0);
		        myCalendar.set(Calendar.MILLISECOND, 0);
		        
		        //取得結束時間
		        endDatesplitResult = enddate.split("-");
		        endYear = Integer.parseInt(endDatesplitResult[0]);
		        endMonth = Integer.parseInt(endDatesplitResult[1]);
		        endDay = Integer.parseInt(endDatesplitResult[2]);
				
		        Calendar myCalendar2 = Calendar.getInstance(); 
		        myCalendar2.setTimeInMillis(System.currentTimeMillis());
		        
		        myCalendar2.set(Calendar.YEAR, endYear);
		        myCalendar2.set(Calendar.MONTH, endMonth-1);
		        myCalendar2.set(Calendar.DAY_OF_MONTH, endDay);
		        myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
		        myCalendar2.set(Calendar.MINUTE, 0);
		        myCalendar2.set(Calendar.SECOND, 0);
		        myCalendar2.set(Calendar.MILLISECOND, 0);
		        
		        long startTimeInMillis = myCalendar.getTimeInMillis();
		        long endTimeInMillis = myCalendar2.getTimeInMillis();
		        long interval = 0;
			    interval = endTimeInMillis - startTimeInMillis;
				// Same span calculation and cut-off as the multi-day edit path, for example a
				// daily occurrence 05-15 to 05-17 ends the series on 05-16 and hides 05-15 and
				// 05-16.
				int diffDay = (int) Math.round(interval / 86400000d);
				
				
				String repeatOneDay = "";
				long repeatTimeInMillis = 0;
				int notshowDay = 0;
				if(eventdate.equals(startdate)){
					//如果已經是真正的開始日期則直接將結束日期設為空字串
					repeatOneDay = "";
				}
				else {
					//不是真正的開始日期則往前推一個重複週期作為結束日期
					switch(repeatSelect) {
					 	case Repeat.EVERYDAY:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-1);
					 	break;
					 	case Repeat.EVERYWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-7);
					 	break;
					 	case Repeat.EVERYTWOWEEK:
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay-14);
					 	break;
					 	case Repeat.EVERYMONTH:
					 		myCalendar.add(Calendar.MONTH, -1);
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay);
					 	break;
					 	case Repeat.EVERYYEAR:
					 		myCalendar.add(Calendar.YEAR, -1);
					 		myCalendar.add(Calendar.DAY_OF_MONTH, diffDay);
					 	break;
					 }
					
					repeatTimeInMillis = myCalendar.getTimeInMillis();
					repeatOneDay = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
					if(repeatTimeInMillis >= startTimeInMillis) {
						interval = repeatTimeInMillis - startTimeInMillis;
						notshowDay = (int) Math.round(interval / 86400000d) + 1;
						
					}
				}
				
			    if(repeatOneDay.equals("")) {
			    	DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			        iGameDB.setTable("event");
			        iGameDB.createTable();
			        iGameDB.delete(deleteID);
			        iGameDB.setTable("event_repeat_delete");
		            iGameDB.createTable();
		            String deleteCommand = "( event_id == '" + deleteID + "' )";
		            iGameDB.deleteUseCommand(deleteCommand);
		            iGameDB.close();
					deleteFinishEvent(index, true, 0);
					
					RemindShowActivity.deleteRemind(deleteID, mContext);
					RemindShowActivity.stopAlarmService(deleteID, mContext);
				}
				else {
					//設定循環事件結束時間
					String[] splitResult = repeatOneDay.split("-");
	                int repeatYear = Integer.parseInt(splitResult[0]);
	                int repeatMonth = Integer.parseInt(splitResult[1]);
	                int repeatDay = Integer.parseInt(splitResult[2]);
	                int repeat_sum = (repeatYear * 10000) + (repeatMonth * 100) + repeatDay;
	                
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
					// Finish records after the cut-off are removed before the hidden days are
					// written.
					deleteFinishEvent(index, false, repeat_sum);
					//記錄不顯示的日期
	                iGameDB = new DatabaseHelper(mContext, null, null, 1);
	                iGameDB.setTable("event_repeat_delete");
	                iGameDB.createTable();
	                
	                for(int i=0;i<notshowDay;i++) {
	                	myCalendar.setTimeInMillis(startTimeInMillis);
	                	myCalendar.add(Calendar.DAY_OF_MONTH, i);
		                String notShowDate = Constant.convertToYYYY_MM_DD(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)+1, myCalendar.get(Calendar.DAY_OF_MONTH));
		                ArrayList<String> insertValue = new ArrayList<String>();
		                insertValue.add("null");
		                insertValue.add(event_id);
		                insertValue.add(startdate);
		                insertValue.add(notShowDate);
		                iGameDB.insert(insertValue);
	            	}
	                iGameDB.close();
				}
			}
		}
		
		// Every delete path closes the screen with no result data.
		backToLastActivity(null);
	}
	
	/**
	 * Removes rows from event_finish for the current event_ID. deleteAll removes all of them.
	 * Otherwise a repeatdateSum of 0 matches one row by selected date and occurrence start, and a
	 * nonzero value removes rows whose finish_date_sum is above it, for example 20240508 keeps
	 * rows on or before that date.
	 */
	private void deleteFinishEvent(int index, boolean deleteAll, int repeatdateSum) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
        iGameDB.createTable();
        String deleteID = event_ID;
        if(deleteAll){
        	String deleteCommand = "( event_id == '" + deleteID + "' )";
            iGameDB.deleteUseCommand(deleteCommand);
        }
        else {

        	String finishDate = selectDate;
        	String startDate = startRepeatDate;
        	String deleteCommand;
        	if(repeatdateSum == 0)
	            deleteCommand = "( event_id == '" + deleteID + "' AND finish_date == '" + finishDate + "' AND start_date == '" + startDate + "' )";
        	else
	        	deleteCommand = "( event_id == '" + deleteID + "' AND finish_date_sum > '" + repeatdateSum + "' )";
        	iGameDB.deleteUseCommand(deleteCommand);
        }
        
        iGameDB.close();
    }
    
    //返回鍵結束頁面
	public void backToLastActivity(Intent data) 
	{
		// The result is RESULT_OK on every path, back navigation included, with data possibly
		// null.
		setResult(RESULT_OK, data);
        finish();
    }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {	 
		 // Back finishes the screen with RESULT_OK before the default key handling runs.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 backToLastActivity(null);
		 }	     
		 return super.onKeyDown(keyCode, event);
	 }
	 
	public void goToInApp() {
		Intent intent = new Intent();
			intent.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.inappv3.BuyActivity");
			Bundle extras = new Bundle();
		    extras.putInt("show", 0);
		    intent.putExtras(extras);
		startActivity(intent);
	}
	
	 private boolean appInstalledOrNot(String packageName){
	        // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
	        // is the "not installed" answer.
	        PackageManager pm = getPackageManager();
	        boolean app_installed = false;
	        try{
	            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	            app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            app_installed = false;
	        }
	        
	        return app_installed;
	    }
	 
	 //將內建的鬧鐘服務安裝檔複製到程式私有的快取資料夾(其他程式無法改寫)並開啟安裝
	 private void installAPK() {  
			// Copies the bundled alarm-service package from the assets into a subfolder of the
			// cache directory, then starts the system installer on it. A missing asset is logged
			// and ends the method; removed external storage shows a toast and closes the asset
			// stream.
			AssetManager am= getAssets();
			InputStream assetFile;
			String path;
			try {
				assetFile = am.open("P714AlarmService.apk");
				path = "";
			} catch (Exception e) {
				Log.d("xxxxxxxxx", "error...");
				return;
			}
			
			try {
				String sdStatus = Environment.getExternalStorageState();
				if(sdStatus.equals(Environment.MEDIA_REMOVED))
				{
					Toast.makeText(this, getResources().getString(R.string.sdcard_alert),Toast.LENGTH_LONG).show();
					assetFile.close();
					return;
				}
				File vSDCard = getCacheDir();
				path = vSDCard.getParent() + "/" + vSDCard.getName() + "/";
				File vPath = new File(path + "p714calendar/");
				if(!vPath.exists())
					vPath.mkdirs();
				vPath.setExecutable(true, false);//安裝程式(另一個程式)要能進入資料夾讀取安裝檔
			} catch (Exception e) {
			}
			
			// Copies in 1 KB blocks, flushes and closes the output, then makes the file readable
			// by all so the installer can open it.
			OutputStream output = null;
			try {
				output = new FileOutputStream(path + "p714calendar/"+"P714CalendarAlarm.apk");
				
				byte[] buffer = new byte[1024]; 
				int length; 
				
				while ((length=assetFile.read(buffer))!=-1)
				{ 
					output.write(buffer,0,length);
				} 
				assetFile.close();
			
				output.flush();
				output.close();
				new File(path + "p714calendar/"+"P714CalendarAlarm.apk").setReadable(true, false);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path + "p714calendar/"+"P714CalendarAlarm.apk")), "application/vnd.android.package-archive");
				startActivity(intent);	
				
			} catch (Exception e) { 
				Log.d("xxxxxxxxx", "error...");
				// On any copy or launch error both streams are closed and further errors are
				// ignored.
				try {
					assetFile.close();
					if(output != null)
						output.close();
				} catch (Exception e2) {
				}
			}
	}

		private void showInstallDialog(){
	        // The only button starts installAPK; the dialog has no cancel button and is left with
	        // back.
	        AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
	        buyAlertDialog.setTitle("");
	        buyAlertDialog.setMessage(R.string.remind_install_alert);
	        buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 installAPK();
	        	 }
	        });
	        buyAlertDialog.create();
	        buyAlertDialog.show();
		}
	
	
	public void showEventHelpAlertDialog(){
        // OK opens the help screen; the dialog has no other button.
        AlertDialog.Builder saveAlertDialog = new AlertDialog.Builder(this);
        saveAlertDialog.setTitle(R.string.user_help1);
        saveAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int whichButton) {
            	 goToHelpActivity();
        	 }
        });
        saveAlertDialog.create();
        saveAlertDialog.show();
	}
	
	public void goToHelpActivity() {
		Intent intent = new Intent();
		// The "eventHelp" extra set to 1 is read by the help screen.
		intent.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.settings.HowToImageSwitcher");
		Bundle extras = new Bundle();
	    extras.putInt("eventHelp", 1);
	    intent.putExtras(extras);
		startActivity(intent);
	}
	
	private boolean checkisFirstLaunchHelp(){  
		// The "eventhelp" flag defaults to true and is written false on every call, so this
		// returns true only the first time it is ever called.
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);  
		boolean isFirstLaunch = settings.getBoolean("eventhelp", true);  
		if(isFirstLaunch)  
		{  
		settings.edit().putBoolean("eventhelp", false).commit();    
		}else  
		{  
		settings.edit().putBoolean("eventhelp", false).commit();   
		}  

		return isFirstLaunch;  
		}
}
