/*
 * Receives boot and clock broadcasts plus the app's own alarm actions, and routes each one to the
 * reminder screen or to the scheduling helpers. Most branches build a new explicit intent for
 * RemindShowActivity that carries the same action and copied extras. They add
 * FLAG_ACTIVITY_NEW_TASK because the start comes from a receiver context rather than an activity.
 * Boot, time and time-zone changes re-arm the daily alarm through
 * RemindShowActivity.setEveryDayAlarm, and boot also calls RemindActivity.resetRemindService. The
 * daily alarm itself only posts to the main calendar screen's handler, and since every branch
 * compares the same action string, at most one runs per broadcast.
 */
package com.pritara.CalendarCore.remind;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.settings.RemindActivity;

public class MyAlarmService extends BroadcastReceiver {

	/**
	 * These action strings for the app's own alarms are also set on the forwarded intent, so the
	 * alarm type travels with it to RemindShowActivity.
	 */
	public static final String ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.ALARM_ALERT" ;
	public static final String CHINESEDAY_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT" ;
	public static final String EVERY_DAY_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.EVERY_DAY_ALARM_ALERT" ;
	public static final String VACCINE_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.VACCINE_ALARM_ALERT" ;
	
	
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		Log.d("AlarmInitReceiver", "鬧鐘被call了1");
		Log.d("AlarmInitReceiver", "........................."+action);
		
		ContentResolver mCR = context.getContentResolver();
		// Without a content resolver the broadcast is dropped before any branch runs.
		if (mCR == null) {
			return;
		}

		// After a reboot the reminder screen is started with the boot action, reminders are
		// rescheduled and the daily alarm is set again.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        	// reminder setting
        	Log.d("MyAlarmService", "重開機 重新設定 reminder.......");
    		
    		Intent intent2 = new Intent();
    		intent2.setAction(Intent.ACTION_BOOT_COMPLETED);
    		intent2.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.RemindShowActivity"); 
    		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent2);
    		
        	RemindActivity.resetRemindService(context);
        	
        	// chinese day setting
        	RemindShowActivity.setEveryDayAlarm(context);
        }
        
        // A clock change only re-arms the daily alarm; reminders are not rescheduled and no screen
        // opens.
        if(action.equals(Intent.ACTION_TIME_CHANGED)){
        	Log.d("MyAlarmService", "時間 重新設定 reminder.......");
    		
    		// chinese day setting
    		RemindShowActivity.setEveryDayAlarm(context);
        }
        
        // A time-zone change opens the reminder screen with its own action and re-arms the daily
        // alarm, but does not call resetRemindService.
        if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
        	// reminder setting
        	
        	Log.d("MyAlarmService", "時區 重新設定 reminder.......");
    		
    		Intent intent2 = new Intent();
    		intent2.setAction(Intent.ACTION_TIMEZONE_CHANGED);
    		intent2.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.RemindShowActivity"); 
    		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent2);
        	
        	// chinese day setting
        	RemindShowActivity.setEveryDayAlarm(context);
        }
		
		
		if(action.equals(ALARM_ALERT_ACTION)){
			
			Log.d("MyAlarmService", "事件提醒到了 reminder.......");
			
			String e_id = intent.getStringExtra("event_id");
			// A missing repeat count is forwarded as 0, and a missing event id is forwarded as
			// null.
			int repeat_count = intent.getIntExtra("repeat_count",0);
			
			Intent intent2 = new Intent();
    		intent2.setAction(ALARM_ALERT_ACTION);
    		intent2.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.RemindShowActivity"); 
    		intent2.putExtra("event_id", e_id);
    		intent2.putExtra("repeat_count", repeat_count);
            
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent2);
		}
		
		
        // Only the text and date are copied across; any other extras on the incoming intent are
        // not forwarded.
        if(action.equals(CHINESEDAY_ALARM_ALERT_ACTION)){

			String remindText = intent.getStringExtra("remindText");
			String remindDate = intent.getStringExtra("remindDate");
			
			Intent intent2 = new Intent();
    		intent2.setAction(CHINESEDAY_ALARM_ALERT_ACTION);
    		intent2.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.RemindShowActivity"); 
    		intent2.putExtra("remindText", remindText);
    		intent2.putExtra("remindDate", remindDate);
            
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent2);
			
        }
        
        if(action.equals(EVERY_DAY_ALARM_ALERT_ACTION)){
        	
        	// The handler is a static field on the main calendar activity; when it is null, the
        	// daily alarm has no visible effect.
        	Handler mHandler = CalendarMainActivity.myHandler ;

    		if(mHandler != null){
    			
    			// ask the calendar screen to refresh
    			Message m = new Message();
	            m.what = 2 ;
	            mHandler.sendMessage(m);
    		}
			
		}
        
        if(action.equals(VACCINE_ALARM_ALERT_ACTION)){
        	
			// Missing ints fall back to -1 for baby and vaccine, 1 for count and type, and 0 for
			// finish; the three strings pass through as null when absent.
			int remindBaby = intent.getIntExtra("remindBaby", -1);
			int remindVaccine = intent.getIntExtra("remindVaccine", -1) ;
			String remindText = intent.getStringExtra("remindText");
			String remindDate = intent.getStringExtra("remindDate");
			String remindTime = intent.getStringExtra("remindTime");
			int remindCount = intent.getIntExtra("remindCount",1);
			int remindType = intent.getIntExtra("remindType",1);
			int remindFinish = intent.getIntExtra("remindFinish",0);
			
			Intent intent2 = new Intent();
    		intent2.setAction(VACCINE_ALARM_ALERT_ACTION);
    		intent2.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.remind.RemindShowActivity"); 
    		intent2.putExtra("remindBaby", remindBaby);
    		intent2.putExtra("remindVaccine", remindVaccine);
    		intent2.putExtra("remindText", remindText);
    		intent2.putExtra("remindDate", remindDate);
    		intent2.putExtra("remindTime", remindTime);
    		intent2.putExtra("remindCount", remindCount);
    		intent2.putExtra("remindType", remindType);
    		intent2.putExtra("remindFinish", remindFinish);
            
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent2);
			
		}

	}
}
