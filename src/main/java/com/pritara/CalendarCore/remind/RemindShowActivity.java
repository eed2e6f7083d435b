/*
 * Handles reminder alarms in an activity that picks its work from the launching intent's action. A
 * festival-day alert posts a notification and a toast. A boot or time-zone change books the alarm
 * of every stored reminder again. An event alarm shows a reminder dialog. For an event alarm,
 * getEventInfo first copies the event row into the instance fields; setNextRepeat then finds which
 * occurrence this alarm belongs to and books the next one, and showRemindDialog builds its message
 * from those same fields. Static helpers cancel an event's alarm, delete its remind row and book a
 * daily midnight broadcast.
 */
package com.pritara.CalendarCore.remind;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.event.Remind;
import com.pritara.CalendarCore.event.Repeat;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindShowActivity extends Activity {
	public static final String DEBUG = "com.pritara.P714Calendar.RemindShowActivity";
	
	Context mContext;
	
	 /**
	  * Event id read from the alarm intent's "event_id" extra; it keeps its "-1" start value for
	  * the other actions.
	  */
	 String eventID 			= "-1";
	 
	 
     /**
      * Repeat-until cutoff: year, 1-based month and day parsed from the event's repeat-to date,
      * plus hour and minute copied from its start time. Hour and minute stay 0 when the event has
      * no start time, so the cutoff is then that day's midnight.
      */
     int repeatonedate_year 	= 0;
     int repeatonedate_month	= 0;
     int repeatonedate_day		= 0;
     int repeatonedate_hr		= 0;
     int repeatonedate_min		= 0;
	/**
	 * 重複事件的起始日期
	 * 2014-01-01
	 * */
     String repeatEvent_start_date = "";
     /**
  	 * 重複事件的結束日期
  	 * 2014-01-02
  	 * */
     String repeatEvent_end_date   = "";
     /**
   	 * 提醒當天的日期
   	 * 2014-01-02
   	 * */
     String add_finish_date   = "";
	 
	 /**
	  * Set by getEventInfo. isRepeat is set when the event has a repeat-to date or a nonzero
	  * repeat selection. isAlwaysRepeat is set only when there is a nonzero selection and no date,
	  * so no cutoff applies.
	  */
	 boolean isRepeat 			= false;
	 boolean isAlwaysRepeat	= false;
	 boolean event_isAllDay		= false;
	 int	 event_repeatSelected = 0;
	 int	 event_remindSelected = 0;
	 /**
	  * Event start with a 1-based month; hour and minute are 9 and 0 when the stored start time is
	  * empty.
	  */
	 int 	 event_start_year		= 0;
	 int	 event_start_month		= 0;
	 int	 event_start_day		= 0;
	 int	 event_start_hr		= 0;
	 int	 event_start_min		= 0;
	 
	 /**
	  * Dialog lines; getEventInfo prefixes each with its localized label.
	  */
	 String eventCategory	= "";
	 String eventTitle		= "";
	 String eventContent	= "";
	 
	 String eventDate		= "";
	 
	 /**
	  * Whole days from the event's start date to its end date. setNextRepeat adds it to an
	  * occurrence's start date to get that occurrence's end date.
	  */
	 int event_diffDay		= 0;
	 /**
	  * Localized text for the chosen reminder offset; the dialog shows it after the remind label.
	  */
	 String remindText		= "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Android honours requestWindowFeature only before any content is set, so the title bar
		 // is removed first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 mContext = this;
		 // Cleared only when setNextRepeat finds this occurrence deleted or past its cutoff; a
		 // one-off reminder always shows the dialog.
		 boolean isShowDialog = true;
		 // The festival-day alert carries its text and date as extras. The notification shows the
		 // date, a hyphen and the text, and the activity closes at once without a dialog.
		 if(getIntent().getAction().equals(MyAlarmService.CHINESEDAY_ALARM_ALERT_ACTION)){
			String getremindText = getIntent().getStringExtra("remindText");
			String getremindDate = getIntent().getStringExtra("remindDate");
			 showChineseDayNotification(getremindDate+"-"+getremindText);
			 
			
			 Toast.makeText(mContext, ""+getremindText+"要拜拜囉！！", Toast.LENGTH_LONG).show();
			 finish();
		 	
			 
		 }else  if(getIntent().getAction().equals(Intent.ACTION_BOOT_COMPLETED) || getIntent().getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)){
			 // Alarms booked with AlarmManager do not survive a reboot, so each stored reminder is
			 // rebuilt from its event row.
			 Log.d(DEBUG,"重開機 重新設定 reminder.......");
			 resetEvent(mContext);
			 finish();
		 }else if(getIntent().getAction().equals(MyAlarmService.ALARM_ALERT_ACTION)){
			 // repeat_count is how many repeat periods after the first occurrence this alarm's
			 // occurrence lies; a missing extra means 0, the first occurrence.
			 eventID = getIntent().getStringExtra("event_id");
			 int repeat_count = getIntent().getIntExtra("repeat_count", 0);
			 // Must run before setNextRepeat and the dialog, because both read the fields it
			 // fills.
			 getEventInfo(eventID,mContext);
		     
		     
			 if(isRepeat){
				 isShowDialog = setNextRepeat(repeat_count);
			 }else{
		    	 Log.d(DEBUG,"貓咪月曆鬧鐘響拉........."+eventID);
		    	 
		    	 // A one-off reminder is spent once it fires: its pending alarm is cancelled and
		    	 // its event_remind row removed.
		    	 stopAlarmService(eventID,mContext);
		    	 deleteRemind(eventID,mContext);
			 }
			
			// When the dialog is skipped, the activity closes without posting the notification.
			if(isShowDialog){
				showRemindDialog(this);
				showNotification();
			}else{
				Log.d(DEBUG,"鬧鐘的重複時間到了,不會再響拉, 不show dialog");
				finish();
				
			}
		 }else{
			 // Actions matching none of the above close the activity with no work.
			 finish();
		 }
	 }
	 
	/**
	 * Posts an otherwise empty notification with only the default sound, vibration and lights,
	 * under id 0. It replaces any other notification this activity posted with id 0.
	 */
	private void showVaccineNotification() {
		NotificationManager notificationManager;   
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);   
		
		Intent notifyIntent = new Intent();   
		notifyIntent.setClassName("com.pritara.P714Calendar", 
									"com.pritara.CalendarCore.remind.RemindShowActivity");   
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);   
		Notification myNoti = new Notification();
		
		myNoti.defaults = Notification.DEFAULT_ALL;
		notificationManager.notify(0,myNoti); 
	}
	
	
	/**
	 * Posts the festival-day text under notification id 0 with an empty title and the app name as
	 * ticker. Tapping it opens the main calendar activity in a new task.
	 */
	private void showChineseDayNotification(String text){
		 NotificationManager notificationManager;   
		 notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);   
		 String tickerText = "";
		 Intent notifyIntent;   
		 PendingIntent appIntent;   
		 
		 notifyIntent = new Intent();   
		 notifyIntent.setClassName("com.pritara.P714Calendar", 
		                            "com.pritara.CalendarCore.calendar.CalendarMainActivity");   
		 notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		 appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);   
		 
		 Notification myNoti = new Notification.Builder(this)    
			         .setAutoCancel(false)    
			         .setTicker(this.getResources().getString(R.string.app_name))    
			         .setContentTitle(tickerText)
			         .setContentText(text)    
			         .setContentIntent(appIntent)
			         .setSmallIcon(R.drawable.ic_launcher)
			         .setWhen(System.currentTimeMillis())
			         .build(); 
		    
		notificationManager.notify(0,myNoti); 
	}
	
	
	/**
	 * Adds the default sound, vibration and lights to an event alarm through an otherwise empty
	 * notification under id 0, replacing the festival-day one if it is still shown.
	 */
	private void showNotification(){
				 NotificationManager notificationManager;   
				 notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);   
				 Intent notifyIntent;   
				 PendingIntent appIntent;   
				 
				 notifyIntent = new Intent();   
				 notifyIntent.setClassName("com.pritara.P714Calendar", 
				                            "com.pritara.CalendarCore.remind.RemindShowActivity");   
				 notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				 appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);   
				 Notification myNoti = new Notification();  
				 
				 myNoti.defaults = Notification.DEFAULT_ALL;

				notificationManager.notify(0,myNoti); 
	}
	
	/**
	 * True only when event_repeat_delete holds exactly one row for this event whose start_date and
	 * delete_date both equal startDate, which marks that single occurrence as removed. Zero rows
	 * give false, and so do duplicate rows.
	 */
	private boolean isRepeatDeleteEvent(String ID ,String startDate){
		boolean Confirm = false;
		 DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1); 
		 iGameDB.setTable("event_repeat_delete");	
		 iGameDB.createTable();
		 /*查詢以下資料*/
		 int[] queryShow		  = new int[1];
		 queryShow[0] 			  = 0;
		 String[] queryCondition    = {ID, startDate, startDate};
		 
		 String queryKey           = "( event_id == ?  AND ( start_date == ? AND delete_date == ? ) )";
		 List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
		 iGameDB.close();
		 if(queryResult.size() == 1){
			 Confirm = true;
		 }
		 return Confirm;
	 }
	
	/**
	 * Finds the occurrence this alarm belongs to, records its start and end dates for the dialog,
	 * and books the alarm for the following occurrence. The next alarm time is the first start
	 * time, shifted by the remind offset, plus repeat_count + 1 periods. Returns false when the
	 * occurrence was deleted, or when it lies past the cutoff; in that second case no next alarm
	 * is set.
	 */
	public boolean setNextRepeat(int repeat_count){
		boolean isShowDialog = true;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth  = calendar.get(Calendar.MONTH);
        int nowDay   = calendar.get(Calendar.DAY_OF_MONTH);
       
        String nowDate = Constant.convertToYYYY_MM_DD(nowYear,
                										nowMonth+1, 
                										nowDay);
        add_finish_date = nowDate;
		// calendar holds the first occurrence's exact start time; further down it becomes the next
		// alarm time.
		calendar.set(Calendar.YEAR,event_start_year);
		calendar.set(Calendar.MONTH,event_start_month - 1);
		calendar.set(Calendar.DAY_OF_MONTH,event_start_day);
		calendar.set(Calendar.HOUR_OF_DAY,event_start_hr);
		calendar.set(Calendar.MINUTE,event_start_min);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		
		/*依據提醒時間 計算日期與時間*/
		int AddTime = 0;
		// Type is the Calendar field of the remind offset and AddTime its signed amount. A Type of
		// -1 marks an at-start reminder that needs no shift. A selection matching no case leaves
		// both at 0, and Calendar.add with amount 0 changes nothing.
		int Type = 0;
		if(event_isAllDay){
			switch(event_remindSelected){
				case Remind.ALLDAY_TIMEUP:
					Type = -1;
					AddTime = 0;
					remindText = this.getResources().getString(R.string.alldayremind1);
				break;
				case Remind.ALLDAY_1_DAY:
					Type = Calendar.DAY_OF_MONTH;
					AddTime = -1;
					remindText = this.getResources().getString(R.string.alldayremind2);
				break;
				case Remind.ALLDAY_2_DAY:
					Type = Calendar.DAY_OF_MONTH;
					AddTime = -2;
					remindText = this.getResources().getString(R.string.alldayremind3);
				break;
				case Remind.ALLDAY_1_WEEK:
					Type = Calendar.DAY_OF_MONTH;
					AddTime = -7;
					remindText = this.getResources().getString(R.string.alldayremind4);
				break;
			}
		}else{
			switch(event_remindSelected){
				case Remind.NOTALLDAY_TIMEUP:
					Type = -1;
					AddTime = 0;
					remindText = this.getResources().getString(R.string.remind1);
				break;
				case Remind.NOTALLDAY_5_MIN:
					Type = Calendar.MINUTE;
					AddTime = -5;
					remindText = this.getResources().getString(R.string.remind2);
				break;
				case Remind.NOTALLDAY_15_MIN:
					Type = Calendar.MINUTE;
					AddTime = -15;
					remindText = this.getResources().getString(R.string.remind3);
				break;
				case Remind.NOTALLDAY_30_MIN:
					Type = Calendar.MINUTE;
					AddTime = -30;
					remindText = this.getResources().getString(R.string.remind4);
				break;
				case Remind.NOTALLDAY_1_HR:
					Type = Calendar.HOUR_OF_DAY;
					AddTime = -1;
					remindText = this.getResources().getString(R.string.remind5);
				break;
				case Remind.NOTALLDAY_2_HR:
					Type = Calendar.HOUR_OF_DAY;
					AddTime = -2;
					remindText = this.getResources().getString(R.string.remind6);
				break;
				case Remind.NOTALLDAY_1_DAY:
					Type = Calendar.DAY_OF_MONTH;
					AddTime = -1;
					remindText = this.getResources().getString(R.string.remind7);
				break;
				case Remind.NOTALLDAY_2_DAY:
					Type = Calendar.DAY_OF_MONTH;
					remindText = this.getResources().getString(R.string.remind8);
					AddTime = -2;
				break;
			}
		}
		
		/*
		 * 依據下次重複時間 實際日期 設定下次定時事件
		 * */
		 Calendar checkCalendar = Calendar.getInstance();
		 // checkCalendar copies the unshifted start, so the occurrence date is the event's own
		 // day. It is not the earlier day on which a 1-day or 1-week reminder fires.
		 checkCalendar.setTimeInMillis(calendar.getTimeInMillis());
		/*依據 repeat 類型 計算這次重複要加上的時間，以找到正確的這次事件
		 * 
		 * */
		int AddRemindTime = 0;
		int AddRemindType = 0;
		 // Example: EVERYWEEK with repeat_count 2 adds 14 days, giving the third occurrence.
		 // EVERYMONTH adds repeat_count months, and Calendar clamps a day-31 start to the last day
		 // of shorter months.
		 switch(event_repeatSelected){
		 
			 case Repeat.EVERYDAY: AddRemindType = Calendar.DAY_OF_MONTH;AddRemindTime = repeat_count;break;
			 case Repeat.EVERYWEEK: AddRemindType = Calendar.DAY_OF_MONTH;AddRemindTime = repeat_count * 7;break;
			 case Repeat.EVERYTWOWEEK: AddRemindType = Calendar.DAY_OF_MONTH;AddRemindTime = repeat_count * 14;break;
			 case Repeat.EVERYMONTH: AddRemindType = Calendar.MONTH;AddRemindTime = repeat_count;break;
			 case Repeat.EVERYYEAR: AddRemindType = Calendar.YEAR;AddRemindTime = repeat_count;break;
		 }
		checkCalendar.add(AddRemindType, AddRemindTime);
		
		int checkYear = checkCalendar.get(Calendar.YEAR);
        int checkMonth  = checkCalendar.get(Calendar.MONTH);
        int checkDay   = checkCalendar.get(Calendar.DAY_OF_MONTH);
       
        String checkDate = Constant.convertToYYYY_MM_DD(checkYear,
        												checkMonth+1, 
        												checkDay);
        // Start date of this occurrence, shown in the dialog and recorded by the done button.
        repeatEvent_start_date = checkDate;
		
	 
		 // Adding the event's day span gives the occurrence's end date: a two-day span starting on
		 // day D ends on D + 2.
		 checkCalendar.add(Calendar.DAY_OF_MONTH,event_diffDay);
		 int checkendYear = checkCalendar.get(Calendar.YEAR);
	     int checkendMonth  = checkCalendar.get(Calendar.MONTH);
	     int checkendDay   = checkCalendar.get(Calendar.DAY_OF_MONTH);
	    
	     String checkendDate = Constant.convertToYYYY_MM_DD(checkendYear,
	     													checkendMonth+1, 
	     													checkendDay);
	     repeatEvent_end_date = checkendDate;
		 
		 // A deleted occurrence only hides the dialog. The chain goes on, and the next alarm is
		 // still booked below.
		 if(isRepeatDeleteEvent(eventID,checkDate)){
			 isShowDialog = false;
		 }
		/*有重複截止日期時 過了截止時間就停止提醒
		 * 
		 * */
		if(!isAlwaysRepeat){
			Calendar repeatcalendar = Calendar.getInstance();
			repeatcalendar.set(Calendar.YEAR,repeatonedate_year);
			repeatcalendar.set(Calendar.MONTH,repeatonedate_month - 1);
			repeatcalendar.set(Calendar.DAY_OF_MONTH,repeatonedate_day);
			repeatcalendar.set(Calendar.HOUR_OF_DAY,repeatonedate_hr);
			repeatcalendar.set(Calendar.MINUTE,repeatonedate_min);
			repeatcalendar.set(Calendar.SECOND,0);
			repeatcalendar.set(Calendar.MILLISECOND,0);
			// Example: a cutoff of day C at 10:00. An occurrence on day C compares equal, so it
			// still shows and books one more alarm. When that alarm fires, its occurrence on day C
			// plus one period is past C and the chain stops.
			long atTimeInMillis = repeatcalendar.getTimeInMillis();
			
			// Compared is this occurrence's date at the cutoff's time of day, not the moment the
			// alarm arrives: the last occurrence's alarm can come at or after the cutoff.
			repeatcalendar.set(checkYear, checkMonth, checkDay);
			long occurrenceTime = repeatcalendar.getTimeInMillis();
			
			// Past the repeat-until day the chain stops: the alarm is cancelled, the remind row
			// removed and no further alarm is set.
			if(occurrenceTime > atTimeInMillis){
				isShowDialog = false;
				stopAlarmService(eventID,mContext);
		    	 deleteRemind(eventID,mContext);
				return isShowDialog;
			}
		}
		
		
		/*設置下次事件*/
		int setAddRemindTime = 0;
		int setAddRemindType = 0;
		
		 switch(event_repeatSelected){
		 
			 // One period beyond the current occurrence: EVERYDAY with repeat_count 2 gives 3
			 // days, EVERYTWOWEEK gives 42.
			 case Repeat.EVERYDAY: setAddRemindType = Calendar.DAY_OF_MONTH;setAddRemindTime = repeat_count + 1;break;
			 case Repeat.EVERYWEEK: setAddRemindType = Calendar.DAY_OF_MONTH;setAddRemindTime = (repeat_count + 1) * 7;break;
			 case Repeat.EVERYTWOWEEK: setAddRemindType = Calendar.DAY_OF_MONTH;setAddRemindTime = (repeat_count + 1) * 14;break;
			 case Repeat.EVERYMONTH: setAddRemindType = Calendar.MONTH;setAddRemindTime = repeat_count + 1;break;
			 case Repeat.EVERYYEAR: setAddRemindType = Calendar.YEAR;setAddRemindTime = repeat_count + 1;break;
		 }
		 
		// Example: start day D at 10:00, NOTALLDAY_15_MIN, EVERYWEEK, repeat_count 2. This gives D
		// at 09:45 plus 21 days, the reminder for the fourth occurrence.
		if(Type != -1){
			
			calendar.add(Type, AddTime);
		}
		calendar.add(setAddRemindType, setAddRemindTime);
		long atTimeInMillis = calendar.getTimeInMillis();
		
		Intent intent = new Intent();
        intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.MyAlarmService");
        intent.setAction(MyAlarmService.ALARM_ALERT_ACTION);
        // The data URI makes the PendingIntent distinct per event, since intent matching compares
        // data but not extras. FLAG_CANCEL_CURRENT therefore replaces only this event's earlier
        // alarm, along with its old repeat_count extra.
        intent.setData(Uri.parse("content://calendar/calendar_alerts/"+eventID));
        intent.putExtra("event_id", eventID);
        intent.putExtra("repeat_count", repeat_count + 1);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 
        																	0, 
        																	intent, 
        																	PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        // Each firing books the next alarm itself, with repeat_count raised by one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
        											atTimeInMillis, 
        											0L, 
        											sender);
        
        // Stores the raised count against the event's reminder through EventEditActivity.
        EventEditActivity.updateRemind(eventID,repeat_count + 1, mContext);
        
        return isShowDialog;
	}
	/**
	 * 重新啟動設定 reminder
	 * */
	private void resetEvent(Context context){
		// Reads column 0 of every event_remind row, with no filter, and rebuilds each reminder
		// from its event row. An empty table does nothing, and a row whose event no longer matches
		// exactly one event row is skipped inside loadEventData.
		DatabaseHelper iGameDB = new DatabaseHelper(context,null,null,1); 
   	 	iGameDB.setTable("event_remind");	
   	 	iGameDB.createTable();
   	 	/*查詢以下資料*/
		int[] queryShow		  = new int[1];
		 queryShow[0] 			  = 0;
		 String[] queryCondition    = null;
		 String queryKey           = null;
		 List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
		 iGameDB.close();
		 for(int i = 0;i < queryResult.size();i++){
			// Each row's fields are joined by "pritara_split"; the first field is the event id
			// and must parse as a long.
			String[] splitResult = ((String)queryResult.get(i)).split("pritara_split");
			long eventId = Long.parseLong(splitResult[0]);
			loadEventData(eventId);
		 }
		 
		 
	}
	
	/**
	 * 讀取事件
	 * */
	public void loadEventData(long eventID){
		// Re-reads one event by _ID. Only if exactly one row matches, it deletes the old remind
		// row and hands a rebuilt EventFormat to EventEditActivity.setRemind. Months go out
		// 0-based, so with no repeat-to date the repeat month becomes -1. An empty start time
		// becomes 0:00 here, while getEventInfo uses 9:00.
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1); 
    	iGameDB.setTable("event");	
    	iGameDB.createTable();
    	// Requests columns 0 through 20 of the event table.
    	int[] queryShow = new int[21];
    	queryShow[0]  = 0;
    	queryShow[1]  = 1;
    	queryShow[2]  = 2;
    	queryShow[3]  = 3;
    	queryShow[4]  = 4;
    	queryShow[5]  = 5;
    	queryShow[6]  = 6;
    	queryShow[7]  = 7;
    	queryShow[8]  = 8;
    	queryShow[9]  = 9;
    	queryShow[10]  = 10;
    	queryShow[11]  = 11;
    	queryShow[12]  = 12;
    	queryShow[13]  = 13;
    	queryShow[14]  = 14;
    	queryShow[15]  = 15;
    	queryShow[16]  = 16;
    	queryShow[17]  = 17;
    	queryShow[18]  = 18;
    	queryShow[19]  = 19;
    	queryShow[20]  = 20;
    	
    	String event_id 			= 	String.valueOf(eventID);
    	String[] queryCondition 	= {event_id};
    	String queryKey			= "_ID=?";
    	List<EventFormat> queryResult = iGameDB.queryEvent(queryShow,queryCondition,queryKey,null);
    	iGameDB.close();
    	if(queryResult.size() == 1){
    		EventFormat getEvent  			= queryResult.get(0);
    		
    		String  id 						= getEvent.getID();
    		String  startDate 				= getEvent.getStartDate();
    		String 	startTime 				= getEvent.getStartTime(); 
    		boolean isAllDay				= getEvent.isAllDay();
    		int 	repeatSelect 			= getEvent.getRepeatSelected();
    		String 	repeatDate  			= getEvent.getRepeatToOneDate();
    		int 	remindSelect			= getEvent.getRemindSelected();
    		
    		String[] startDateResult		= startDate.split("-");
    		int startDateYear				= Integer.parseInt(startDateResult[0]);
    		int startDateMonth				= Integer.parseInt(startDateResult[1]);
    		int startDateDay				= Integer.parseInt(startDateResult[2]);
    		
    		int startTimeHr					= 0;
    		int startTimeMin				= 0;
    		if(!startTime.equals("")){
    			String[] startTimeResult		= startTime.split(":");
    			startTimeHr				= Integer.parseInt(startTimeResult[0]);
    			startTimeMin			= Integer.parseInt(startTimeResult[1]);
    		}
        		
    		int repeatonedateYear			= 0;
    		int repeatonedateMonth			= 0;
    		int repeatonedateDay			= 0;
    		boolean isAlwaysRepeat		= false;
    		// No repeat-to date with a nonzero repeat selection means repeat forever; no date with
    		// selection 0 means no repeat.
    		if(repeatDate.equals("")){
    			if(repeatSelect != 0){
    				isAlwaysRepeat = true;
    			}
    		}else{
    			String[] repeatResult		= repeatDate.split("-");
    			repeatonedateYear				= Integer.parseInt(repeatResult[0]);
    			repeatonedateMonth			= Integer.parseInt(repeatResult[1]);
    			repeatonedateDay				= Integer.parseInt(repeatResult[2]);
    		}
        		
    		/*
    		 * 首先將舊的提醒清除
    		 * */
    		deleteRemind(id,mContext);
    		EventFormat getevent = new EventFormat();
    		getevent.setStartYear(startDateYear);
    		getevent.setStartMonth(startDateMonth - 1);
    		getevent.setStartDay(startDateDay);
    		getevent.setStartTimeHr(startTimeHr);
    		getevent.setStartTimeMin(startTimeMin);
    		
    		getevent.setRepeatYear(repeatonedateYear);
    		getevent.setRepeatMonth(repeatonedateMonth - 1);
    		getevent.setRepeatDay(repeatonedateDay);
    		getevent.setRemindSelected(remindSelect);
    		getevent.setRepeatSelected(repeatSelect);
    		getevent.setAlwaysRepeat(isAlwaysRepeat);
    		getevent.setAllDay(isAllDay);
    		
    		EventEditActivity.setRemind(id,getevent,mContext);
    	}
	}
  
  /**
   * Builds the reminder dialog from the fields set by getEventInfo and setNextRepeat. It shows
   * category, title and content, then the occurrence's start and end dates, then the reminder
   * text, each on its own line.
   */
  public void showRemindDialog(Context context) {
		/*
		 * 顯示資訊
		 * */
		String timeText = context.getResources().getString(R.string.remind_show_time_android);
		String remindTitleText = context.getResources().getString(R.string.remind_show_remind_android);
		String toText = context.getResources().getString(R.string.time_dialog_to);
		 AlertDialog.Builder remindDialog = new AlertDialog.Builder(context);
		 remindDialog.setMessage(eventCategory+"\n"+eventTitle+"\n"+eventContent+"\n"+timeText+repeatEvent_start_date+toText+repeatEvent_end_date+"\n"+remindTitleText+remindText);
		 
		 remindDialog.setTitle(R.string.remind_show_dialog_title_android);
		 remindDialog.setPositiveButton(R.string.remind_show_dialog_done_android,
											new DialogInterface.OnClickListener() {
		
	        public void onClick(DialogInterface dialog, int whichButton) {
	        		// Records the occurrence as finished in event_finish, passing its start date
	        		// as both finish date and event date, then closes. The other button closes
	        		// without recording.
	        		addFinishEvent(repeatEvent_start_date, repeatEvent_start_date);
	        		finish();
	            	
	        }});
		 
		 remindDialog.setNegativeButton(R.string.remind_show_dialog_leave_android,
					new DialogInterface.OnClickListener() {
		
			        public void onClick(DialogInterface dialog, int whichButton) {
			        		finish();
			            	
			        }});
         
         remindDialog.create();
         remindDialog.show();
 	 }
  
   
   /**
    * Cancels the event's pending alarm by rebuilding an intent with the same component, action and
    * data URI that setNextRepeat books. FLAG_NO_CREATE returns null when no such PendingIntent
    * exists, and then nothing is cancelled.
    */
   public static void stopAlarmService(String event_ID ,Context mContext){
			Intent intent = new Intent();
		    intent.setClassName("com.pritara.P714Calendar", 
		    								"com.pritara.CalendarCore.remind.MyAlarmService");
		    intent.setAction(MyAlarmService.ALARM_ALERT_ACTION);
		    intent.setData(Uri.parse("content://calendar/calendar_alerts/"+event_ID));
		    PendingIntent sender = PendingIntent.getBroadcast(mContext, 
		        																0, 
		        																intent, 
		        																PendingIntent.FLAG_NO_CREATE);
		    if (sender != null) {
		    	AlarmManager am = (AlarmManager)
		    			mContext.getSystemService(Context.ALARM_SERVICE);
		        am.cancel(sender);
		     }
	}
  
  /**
   * Adds an event_finish row of "null", event id, finish date and event date unless exactly one
   * matching row already exists, so pressing done twice for one occurrence leaves a single row.
   */
  private void addFinishEvent(String finishdate ,String eventdate){
		/*
		 * 將完成的事件記錄到 event_finish
		 * */
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1); 
    	iGameDB.setTable("event_finish");	
    	iGameDB.createTable();
    	
    	int[] queryShow		  = new int[2];
    	queryShow[0] 			  = 0;
    	queryShow[1] 			  = 1;
    	String queryID			  = String.valueOf(eventID);
    	String[] queryCondition    = {queryID, finishdate, eventdate};
    	String queryKey           = "( event_id == ? AND finish_date == ?  AND start_date == ? )";
    	List<Object> queryResult = iGameDB.query(queryShow,queryCondition,queryKey,null);
    	if(queryResult.size() != 1){
    		ArrayList<String> insertValue = new ArrayList<String>();
    		insertValue.add("null");
    		insertValue.add(queryID);
    		insertValue.add(finishdate);
    		insertValue.add(eventdate);
    		iGameDB.insert(insertValue);
    	}
    		iGameDB.close();
	}
  
   
   /**
    * Removes the event's entry from event_remind through the helper's delete, using its own helper
    * that it opens and closes.
    */
   public static void deleteRemind(String deleteID,Context mContext){
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1); 
 	 	iGameDB.setTable("event_remind"); 	
 	 	iGameDB.createTable();
 	 	iGameDB.delete(deleteID);
 	 	iGameDB.close();
	}
   
   /**
    * Fills the instance fields from the event row whose _ID equals the eventID field, doing
    * nothing unless exactly one row matches. Dates are split on "-" as year, month and day, and
    * times on ":" as hour and minute; the start month is kept 1-based.
    */
   private void getEventInfo(String idToShow,Context mContext){
		DatabaseHelper iGameDB = new DatabaseHelper(mContext,null,null,1); 
   	 	iGameDB.setTable("event");	
   	 	iGameDB.createTable();
   	 	int[] queryShow = new int[21];
		queryShow[0] 	= 0;
		queryShow[1] 	= 1;
		queryShow[2] 	= 2;
		queryShow[3] 	= 3;
		queryShow[4] 	= 4;
		queryShow[5] 	= 5;
		queryShow[6] 	= 6;
		queryShow[7] 	= 7;
		queryShow[8] 	= 8;
		queryShow[9] = 9;
		queryShow[10] = 10;
		queryShow[11] = 11;
		queryShow[12] = 12;
		queryShow[13] = 13;
		queryShow[14] = 14;
		queryShow[15] = 15;
		queryShow[16] = 16;
		queryShow[17] = 17;
		queryShow[18] = 18;
		queryShow[19] = 19;
		queryShow[20] = 20;
   	 	/*查詢以下資料*/
    	String event_id 			= 	String.valueOf(eventID);
    	String[] queryCondition 	= {event_id};
    	String queryKey			= "_ID=?";
    	 List<EventFormat> queryResult = iGameDB.queryEvent(queryShow,queryCondition,queryKey,null);
    	 iGameDB.close();
    	 if(queryResult.size() == 1){
    		EventFormat getEvent  			= queryResult.get(0);
    		
    		String  id 						= getEvent.getID();
    		String  startDate 				= getEvent.getStartDate();
    		String 	startTime 				= getEvent.getStartTime(); 
    		boolean isAllDay				= getEvent.isAllDay();
    		int 	repeatSelect 			= getEvent.getRepeatSelected();
    		String 	repeatDate  			= getEvent.getRepeatToOneDate();
    		int 	remindSelect			= getEvent.getRemindSelected();
    		
    		String[] startDateResult		= startDate.split("-");
    		int startDateYear				= Integer.parseInt(startDateResult[0]);
    		int startDateMonth				= Integer.parseInt(startDateResult[1]);
    		int startDateDay				= Integer.parseInt(startDateResult[2]);
    		/*當結束日期與開始日期不一樣 
    		 * */
    		String endDate = getEvent.getEndDate();
    		String[] endDateResult = endDate.split("-");
    		int endDateYear = Integer.parseInt(endDateResult[0]);
    		int endDateMonth = Integer.parseInt(endDateResult[1]);
    		int endDateDay = Integer.parseInt(endDateResult[2]);
    		/**
    		 * 設定起始結束日期時間
    		 * */
		event_start_year = startDateYear;
		event_start_month  = startDateMonth;
		event_start_day = startDateDay;
		repeatEvent_start_date = startDate;
	     repeatEvent_end_date   = endDate;
    		
    		
			// An event with no start time is treated as starting at 9:00, and the cutoff hour and
			// minute keep their 0 defaults.
			if(startTime.equals("")){
				event_start_hr = 9;
				event_start_min = 0;
			}else{
				String[] startTimeResult		= startTime.split(":");
				event_start_hr = Integer.parseInt(startTimeResult[0]);
				event_start_min = Integer.parseInt(startTimeResult[1]);
				
				repeatonedate_hr = event_start_hr;
				repeatonedate_min = event_start_min;
			}
	     
    		// Same repeat rules as loadEventData, but here they also set isRepeat, which decides
    		// whether onCreate calls setNextRepeat.
    		if(repeatDate.equals("")){
    			if(repeatSelect != 0){
    				isAlwaysRepeat = true;
    				isRepeat = true;
    			}
    		}else{
    			isAlwaysRepeat = false;
    			isRepeat = true;
    			String[] repeatResult		= repeatDate.split("-");
    			repeatonedate_year				= Integer.parseInt(repeatResult[0]);
    			repeatonedate_month			= Integer.parseInt(repeatResult[1]);
    			repeatonedate_day				= Integer.parseInt(repeatResult[2]);
    		}
    		
    		event_isAllDay		= isAllDay;
    		event_repeatSelected = repeatSelect;
    		event_remindSelected = remindSelect;
    		
    		if(event_isAllDay){
    			switch(event_remindSelected){
					case Remind.ALLDAY_TIMEUP:
						remindText = this.getResources().getString(R.string.alldayremind1);
						
					break;
					case Remind.ALLDAY_1_DAY:
						
						remindText = this.getResources().getString(R.string.alldayremind2);
					break;
					case Remind.ALLDAY_2_DAY:
						remindText = this.getResources().getString(R.string.alldayremind3);
					break;
					case Remind.ALLDAY_1_WEEK:
						
						remindText = this.getResources().getString(R.string.alldayremind4);
					break;
    			}
    		}else{
    			switch(event_remindSelected){
					case Remind.NOTALLDAY_TIMEUP:
						remindText = this.getResources().getString(R.string.remind1);
					break;
					case Remind.NOTALLDAY_5_MIN:
						remindText = this.getResources().getString(R.string.remind2);
					break;
					case Remind.NOTALLDAY_15_MIN:
						
						remindText = this.getResources().getString(R.string.remind3);
					break;
					case Remind.NOTALLDAY_30_MIN:
						
						remindText = this.getResources().getString(R.string.remind4);
					break;
					case Remind.NOTALLDAY_1_HR:
						remindText = this.getResources().getString(R.string.remind5);
					break;
					case Remind.NOTALLDAY_2_HR:
						
						remindText = this.getResources().getString(R.string.remind6);
					break;
					case Remind.NOTALLDAY_1_DAY:
						
						remindText = this.getResources().getString(R.string.remind7);
					break;
					case Remind.NOTALLDAY_2_DAY:
						
						remindText = this.getResources().getString(R.string.remind8);
					break;
    			}
    		}
    		String category = getEvent.getCategory();
    		String title = getEvent.getTitle();
    		String content = getEvent.getContent();
    		/*
    		 * 顯示資訊
    		 * */
    		String categoryText = mContext.getResources().getString(R.string.remind_show_category_android);
    		String titleText = mContext.getResources().getString(R.string.remind_show_title_android);
    		String contentText = mContext.getResources().getString(R.string.remind_show_content_android);
    		
    		eventCategory = categoryText+category;
    		eventTitle = titleText+title;
    		eventContent = contentText+content;
    		
    		/*計算重複事件 設定起始結束時間*/
    		Calendar calendar = Calendar.getInstance();
    		// Both days are set to midnight, so the span counts calendar days only.
    		calendar.set(Calendar.YEAR,startDateYear);
    		calendar.set(Calendar.MONTH,startDateMonth - 1);
    		calendar.set(Calendar.DAY_OF_MONTH,startDateDay);
    		calendar.set(Calendar.HOUR_OF_DAY,0);
    		calendar.set(Calendar.MINUTE,0);
    		calendar.set(Calendar.SECOND,0);
    		calendar.set(Calendar.MILLISECOND,0);
    		long startdayTimeInMillis = calendar.getTimeInMillis();
    		calendar.set(Calendar.YEAR,endDateYear);
    		calendar.set(Calendar.MONTH,endDateMonth - 1);
    		calendar.set(Calendar.DAY_OF_MONTH,endDateDay);
    		calendar.set(Calendar.HOUR_OF_DAY,0);
    		calendar.set(Calendar.MINUTE,0);
    		calendar.set(Calendar.SECOND,0);
    		calendar.set(Calendar.MILLISECOND,0);
    		// The day span is the interval in whole days, rounded so a daylight-saving hour does
    		// not count: two whole days give diffDay 2; equal dates give 0.
    		long interval = calendar.getTimeInMillis() - startdayTimeInMillis;
    		int diffDay = (int) Math.round(interval / 86400000d);
    		/*
    		 * 結束時間與開始日期不同時要加進重複天數差
    		 * */
    		event_diffDay = diffDay;
    	 }
	}
   

   /**
    * Books a broadcast with EVERY_DAY_ALARM_ALERT_ACTION at today's midnight, repeating every day.
    * That moment has already passed, so AlarmManager delivers the first broadcast right away.
    * FLAG_CANCEL_CURRENT replaces any earlier booking of the same intent.
    */
   public static void setEveryDayAlarm(Context mContext){
		Intent intent = new Intent();
	    intent.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.MyAlarmService");
	    intent.setAction(MyAlarmService.EVERY_DAY_ALARM_ALERT_ACTION);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 
      															0, 
      															intent, 
      															PendingIntent.FLAG_CANCEL_CURRENT);
      
      AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
      long atTimeInMillis = calendar.getTimeInMillis();
      /*
       * 設定成天天報時間
       * 86400000
       * */
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
      											atTimeInMillis, 
      											AlarmManager.INTERVAL_DAY, 
      											sender);
   }
}
