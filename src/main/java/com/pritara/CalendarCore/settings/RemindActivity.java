/*
 * Lets the user tick days from a 30-item list and pick a time of day, stores both in the
 * "Preference" file, and turns them into dated alarms. The ticked flags live in setSelectDays, and
 * loadRemindDay derives parallel index and title lists from them for the on-screen list. On OK,
 * setRemind saves the settings and cancels and deletes every stored reminder. It then asks
 * ChineseCalendarGB for matching dates for each checked day in each of six years, stores each date
 * in the chineseday_remind table and schedules an alarm for it. resetRemindService re-arms the
 * alarms from the table using the saved time.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindActivity extends Activity {
    final public static String DEBUG = "com.pritara.CalendarCore.settings.RemindActivity";
    Context mContext ;
    ImageView backButton,okButton,cancelButton;
    ViewGroup getdayButton,settimeButton;
    TextView settimeText;
    ListView dayListView;
    
    ChineseDayListAdapter mDayListAdapter;
    
    /**
     * One flag per item of select_day_items, indexed 0 to 29; the day number that gets stored is
     * this index plus one.
     */
    boolean[] setSelectDays;
    /**
     * Copy taken when the day dialog opens and restored on Cancel.
     */
    boolean[] tmpSelectDays;
    /**
     * Parallel lists built by loadRemindDay, holding the checked indexes in ascending order and
     * their titles. setRemind reads both at the same position.
     */
    List<Integer> _indexArrayList;   
    List<String> _titleArrayList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.remind);
		
		mContext=this;
		

		backButton = (ImageView)findViewById(R.id.setting_back);
		getdayButton = (ViewGroup)findViewById(R.id.setting_getday_layout);    	
		settimeButton = (ViewGroup)findViewById(R.id.setting_getday_time_layout);
		dayListView =  (ListView)findViewById(R.id.chineseday_list_view);
		
		settimeText = (TextView)findViewById(R.id.setting_remind_timeText);
		okButton = (ImageView)findViewById(R.id.setting_remind_time_ok);
		cancelButton = (ImageView)findViewById(R.id.setting_remind_time_cancel);
		

		backButton.setOnClickListener(mOnClickListener);
		getdayButton.setOnClickListener(mOnClickListener);   	
		settimeButton.setOnClickListener(mOnClickListener);
		okButton.setOnClickListener(mOnClickListener);
		cancelButton.setOnClickListener(mOnClickListener);
		

		dayListView.setCacheColorHint(Color.TRANSPARENT); // 解决黑背景下进行listview拖动重画的问题
		MyHandler myHandler = new MyHandler();
		// The handler lets the adapter report a tapped row back to this activity; see MyHandler.
		mDayListAdapter = new ChineseDayListAdapter(this,myHandler);
		// init remind setting	
		
		
		loadRemindSetting();
		// Order matters. loadRemindSetting fills setSelectDays and the time, which loadRemindDay
		// and updateDisplay read, and the adapter must exist before loadRemindDay calls init.
		loadRemindDay();
		
		 Calendar c = Calendar.getInstance();
		 // The current year becomes the first of the six years setRemind searches.
		 mYear = c.get(Calendar.YEAR);
	     mMonth = c.get(Calendar.MONTH);
	     mDay = c.get(Calendar.DAY_OF_MONTH);
		
	     updateDisplay();
	     	
	}
	public void loadRemindSetting(){
		SharedPreferences settings = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		String storedDays = settings.getString("chinese_remind","");
		
		// Always 30 slots. Slots missing from the stored string stay false, and
		// Boolean.parseBoolean gives false for anything but "true" in any letter case.
		setSelectDays = new boolean[30];
		if(storedDays.equals(""))
		{
			// 默认不提醒
			for(int i=0;i<setSelectDays.length;i++)
				setSelectDays[i]=false;
			
		}
		else
		{
		// A string from saveRemindSetting has 30 parts, one per slot; a string with more parts
		// would run past the array.
		String [] parts = storedDays.split("pritara_split");
		for(int i=0;i<parts.length;i++)
		{
			setSelectDays[i]=Boolean.parseBoolean(parts[i]);	
		}
		}

		// Defaults to 9:00 when no time has been saved.
		mHour = settings.getInt("chinese_remind_hr", 9);
		mMinute = settings.getInt("chinese_remind_min", 0);
		
	}
	
	/**
	 * Output always has 30 parts. For example, flags true,false,... give
	 * "truepritara_splitfalsepritara_split...".
	 */
	public void saveRemindSetting(){
		SharedPreferences settings = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		
		String remindSetting="";
		for(int i=0;i<setSelectDays.length;i++)
		{
			if(i!=(setSelectDays.length-1))
				remindSetting += setSelectDays[i]+"pritara_split";
			else
				remindSetting += setSelectDays[i];
		}
		// Each value is committed on its own editor, so the three writes land one after another.
		settings.edit().putString("chinese_remind", remindSetting).commit();
		settings.edit().putInt("chinese_remind_hr", mHour).commit();
		settings.edit().putInt("chinese_remind_min", mMinute).commit();
	}
	
	private void loadRemindDay()
	{		
		CharSequence[] daysText = getResources().getTextArray(R.array.select_day_items);
		
		_indexArrayList =  new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		
		// For example, flags true only at 0 and 4 give indexes [0, 4] and the titles of items 0
		// and 4.
		for(int i=0;i<setSelectDays.length;i++)
		{			
			if(setSelectDays[i])
			{ 
				_indexArrayList.add(i);
				_titleArrayList.add(daysText[i].toString());   
			}        	
		}
		
		mDayListAdapter.init(_titleArrayList,_indexArrayList);
		
		int list_item_h =(int)this.getResources().getDimension(R.dimen.listview_item_h);
		ViewGroup.LayoutParams tmp = dayListView.getLayoutParams();
		// The list is sized to show every row at once, so zero checked days gives a height of
		// zero.
		tmp.height = _titleArrayList.size() * list_item_h;
		dayListView.setLayoutParams(tmp);

		dayListView.setAdapter(mDayListAdapter);
		dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}
 //动态生成显示天的对话框
	public void showDayListDialog()
	{
		AlertDialog.Builder daysDialog = new AlertDialog.Builder(this);
		daysDialog.setTitle("");
		// Checkbox clicks write straight into setSelectDays. OK rebuilds the list from it. Cancel
		// puts back the days as they were when the dialog opened; the time is left as it is.
		tmpSelectDays = setSelectDays.clone();
		// setSelectDays is passed in as the dialog's initial checked state. The clone above is a
		// separate array, so later clicks leave it untouched.
		daysDialog.setMultiChoiceItems(R.array.select_day_items, 
				setSelectDays, 
				new DialogInterface.OnMultiChoiceClickListener(){
        	  
	              public void onClick(DialogInterface dialog, int whichButton, 
	            		  boolean isChecked) 
	              {
	            	  setSelectDays[whichButton] = isChecked;
	              }
          }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
            	  // Rebuilds the visible list from the edited flags. Nothing is saved until the OK
            	  // button runs setRemind.
            	  loadRemindDay();
              }
          }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton){
            	  setSelectDays = tmpSelectDays;
              }
          });
		daysDialog.create();
		daysDialog.show();
	}
	
	//动态生成获得时间的对话框

    static final int DAY_DIALOG_ID = 0;
    
    
    private int mYear;
    private int mMonth;
    private int mDay;
    
    private int mHour;
    private int mMinute;
    
    @Override
    protected Dialog onCreateDialog(int id) {
            // The id is not checked, so every managed dialog here is this 12-hour time picker. It
            // is built once, from the time at that moment.
            return new TimePickerDialog(this,mTimeSetListener, mHour, mMinute, false);

    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
    }
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only the fields and the label change here; the time is saved when OK runs
                    // setRemind.
                    mHour = hourOfDay;
                    mMinute = minute;
                    updateDisplay();
                }
            };
            
    /*
     * Display the selected time in the TextView
     */
    private void updateDisplay() {
    	settimeText.setText(new StringBuilder()
        .append(pad(mHour)).append(":")
        .append(pad(mMinute)));
    }
    private static String pad(int c) {
            // Pads to two digits: 9 gives "09" and 13 gives "13", so 9:05 shows as "09:05".
            return (c >= 10)? String.valueOf(c) : "0" + String.valueOf(c);
    }
	
	class MyHandler extends Handler
	   {
		 @Override
		 public void handleMessage(Message msg)
		 {
			 // arg1 is taken as an index into setSelectDays. The flag is flipped and the list
			 // rebuilt, so a row toggled off drops out.
			 int index = msg.arg1;
			 setSelectDays[index] = !setSelectDays[index];
			 loadRemindDay();
	        super.handleMessage(msg);
		 }
	   }

		public void setRemind(){
			saveRemindSetting();
			//设置提醒List到数据库
			ChineseCalendarGB myCalendar = new ChineseCalendarGB();

			// Old alarms and rows are cleared first, so a day unticked since the last save loses
			// its reminders.
			deleteRemind(mContext);
			
			for (int i=0;i<_indexArrayList.size();i++)
			{
				// Six years, from mYear to mYear + 5 inclusive.
				for (int j=0;j<=5;j++)
				{
					myCalendar.setGregorian(mYear+j, 1, 1);
					// The calendar is given the 1-based day number, so index 4 becomes 5.
					ArrayList<String> selectedDays = myCalendar.searchChineseDay((_indexArrayList.get(i)+1));
					for (int k=0;k<selectedDays.size();k++)
					{
						// Dates already past are still stored, but setRemindAction schedules
						// nothing for them.
						saveRemind(_indexArrayList.get(i)+1,selectedDays.get(k),mContext);
						setRemindAction(
								mContext,
								selectedDays.get(k),
								mHour,
								mMinute,
								_titleArrayList.get(i));
					
					}
				}

			}		
		}
		
		
		//重置所有提醒
		public static void  resetRemindService(Context mContext)
		{
			DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
			iGameDB.setTable("chineseday_remind");
			iGameDB.createTable();
			
			//Field,value
			int[] queryShow = {1,2};
			String[] queryCondition = null;
			String queryKey = "( _ID > " + 0 + " )";

			SharedPreferences settings = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			// Every row uses the time saved by saveRemindSetting, which defaults to 9:00.
			int hr = settings.getInt("chinese_remind_hr", 9);
			int min = settings.getInt("chinese_remind_min", 0);
			
			List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
			// The database is closed before the alarms are set, since the rows are already in
			// queryResult.
			iGameDB.close();
			
			ChineseCalendarGB myCalendar = new ChineseCalendarGB();

			for(int i=0;i<queryResult.size();i++)
			{
				
				
				String onResult = (String)queryResult.get(i);
				// Each row arrives as day number then date, joined by "pritara_split". The day
				// number is 1-based, hence the -1 below.
				String[] splitResult  = onResult.split("pritara_split");
				int remindChineseIndex = Integer.parseInt(splitResult[0]);
				String remindDate = splitResult[1];
		    	//设置提醒动作
				String remindChineseTitle = myCalendar.dayTermNames[remindChineseIndex-1];
		    	
		    	
		    	
 				// The title comes from the calendar's dayTermNames rather than from the string
 				// resource used when the reminders were first set.
 				setRemindAction(
 					mContext,
 					remindDate,
 					hr,
 					min,
 					remindChineseTitle);
 				
 			}
		}
		
		
	 	//停止提醒服务
		 public static void  stopAlarmService(String remindDate,Context mContext)
		 {
			//换成自己的类名
			 Intent intent = new Intent();
			 // Class, action and data must match setRemindAction exactly for FLAG_NO_CREATE to find
			 // the pending alarm. Extras play no part in the match.
			 intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.MyAlarmService");
			 intent.setAction("com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT");
			 intent.setData(Uri.parse("content://calendar/calendar_alerts/"+"chineseday_"
					 +remindDate));
			 
			 // Request code 0 matches the one setRemindAction uses, which the lookup also needs.
			 PendingIntent sender=PendingIntent.getBroadcast(
					 mContext,
					 0,
					 intent, 
					 PendingIntent.FLAG_NO_CREATE); 
			 
			 // FLAG_NO_CREATE returns null when no such alarm is pending, and then nothing is
			 // cancelled.
			 if(sender != null)
			 {
				 //停止
				 AlarmManager am;
				 am=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				 am.cancel(sender);
			 }
		 }
		 
		 public static void setRemindAction(Context context,
					String remindDate, int hr, int min,
					String remindChineseTitle) {

				//remindDate的格式应该是XXXX-XX-XX	
				 
				String[] result = remindDate.split("-");
				 
				// remindDate must be year, month and day joined by '-', or parseInt or the index
				// lookups throw.
				int year = Integer.parseInt(result[0]);
				int month = Integer.parseInt(result[1]);
				int day = Integer.parseInt(result[2]);
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// Calendar months are 0-based, so month 3 from the string becomes 2 here.
				calendar.set(Calendar.MONTH, month-1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				calendar.set(Calendar.HOUR_OF_DAY, hr);
				calendar.set(Calendar.MINUTE, min);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long atTimeInMillis = calendar.getTimeInMillis(); //设置时间
				
				long now = System.currentTimeMillis();
				//当前时间比设置时间小则设置提醒
				if(now <= atTimeInMillis){
					// 设置Data
					Intent intent = new Intent();
					// 换成自己的类名
					intent.setClassName("com.pritara.P714Calendar",
							"com.pritara.CalendarCore.remind.MyAlarmService");
					// 设置Action
					intent.setAction("com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT");
					// The date in the data URI keeps pending intents for different dates apart,
					// since extras play no part in matching.
					intent.setData(Uri.parse("content://calendar/calendar_alerts/"
							+ "chineseday_" + remindDate));
					intent.putExtra("remindText", remindChineseTitle);
					intent.putExtra("remindDate", remindDate);
					// 能传递时间
					intent.putExtra("remindHr", hr);
					intent.putExtra("remindMin", min);

					Calendar myCalendar = Calendar.getInstance();

					myCalendar.set(year, month - 1, day, hr, min);
					myCalendar.set(Calendar.SECOND, 0);
					myCalendar.set(Calendar.MILLISECOND, 0);
					long timeInMillis = myCalendar.getTimeInMillis();

					// FLAG_CANCEL_CURRENT drops any pending intent for the same date first. Two
					// reminders on one date therefore leave only the later one's extras and alarm.
					PendingIntent sender = PendingIntent.getBroadcast(
							context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

					// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm
					// fires.
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);// 获得AlarmManager服务

					// 为alarmManager设置闹钟,指定事件、时间
					alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
				}

			}	 
		public static void saveRemind(int day,String date,Context context){
				
				//存入数据库
				DatabaseHelper iGameDB = new DatabaseHelper(context,null,null,1);
				iGameDB.setTable("chineseday_remind");
				iGameDB.createTable();
				
				//Field Value
				ArrayList<String> insertValue = new ArrayList<String>();
				// Values go in column order. resetRemindService reads fields 1 and 2 as day and
				// date, and deleteRemind reads field 2 as the date, matching the second and third
				// values here.
				insertValue.add("null");
				insertValue.add(String.valueOf(day));
				insertValue.add(date);
				iGameDB.insert(insertValue);
				iGameDB.close();
		    	
			}
		public static void deleteRemind(Context mContext)
		{

			DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1);
				iGameDB.setTable("chineseday_remind");
				iGameDB.createTable();
				
				//Field Value
				int[] queryShow = {2};
				String[] queryCondition = null;
				String queryKey = "( _ID > " + 0 + " )";
				List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);

		    	for(int i=0;i<queryResult.size();i++)
		    	{
		    		String onResult = (String)queryResult.get(i);
		    		String[] splitResult = onResult.split("pritara_split");
		    		String remindDate = splitResult[0];
		    		
 	    			// Alarms are cancelled before the rows are deleted, because the dates are
 	    			// known only from these rows.
 	    			stopAlarmService(remindDate,mContext);
		    	}
		    	
		    	
		    	//删除
		    	String deleteCommand = "( _ID > " + 0 + " )";
		    	// Clears every row; the same DatabaseHelper stays open from the query until here.
		    	iGameDB.deleteUseCommand(deleteCommand);
		    	iGameDB.close();
		}
			public void backToLastActivity() {
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
				
				public void	onClick(View v) {
					switch(v.getId()) {
					case R.id.setting_back:
						backToLastActivity();
						break;
						
						
						
					case R.id.setting_getday_layout:
						showDayListDialog();
						break;

					case R.id.setting_getday_time_layout:
		            	  showDialog(DAY_DIALOG_ID);
		            	  break;
						
					// Cancel and back both leave without saving, so day and time changes made on
					// this screen are dropped.
					case R.id.setting_remind_time_cancel:
						backToLastActivity();
						break;
						
					case R.id.setting_remind_time_ok:
						
						// Saves the settings and rebuilds every reminder, then closes.
						setRemind();
						Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
						backToLastActivity();	
						break;					
					
					}
				}
			};				
}
