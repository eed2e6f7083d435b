/*
 * Shared app-wide constants plus static helpers: a connectivity check, a dialog that leads the
 * user to the wireless settings screen, and builders of zero-padded date, time and three-digit
 * index strings. The connectivity check keeps a ConnectivityManager in a static field and reuses
 * it on later calls. The string builders are pure functions of their int arguments and share no
 * state.
 */
package com.pritara.CalendarCore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Constant {
	public static final int SHARE_SHOW = 20;
	public static final int SHARE_HIDE = 21;
	public static final int SHARE_BACK = 22;
	
	public static final int delete_offset = 100;
	public static final int rect_space = 200;
	
	public static final String foldername = "Catlendar";
	public static final String savepic = "P714Calendar";
	public static final String pkgname = "com.pritara.P714Calendar";
	public static final String pkgname_HD = "com.pritara.P714CalendarHD";
	public static final String sharepkgname = "com.facebook.android";
	
	public static final String pkgname_normal = "com.pritara.P714Calendar";
	public static final String corename = "com.pritara.CalendarCore"; 
	public static final String alarmservicename = "com.pritara.p714calendar.alarmservice";
	
	
	// Root 路徑
	public static final String USER_ROOT = "file:///sdcard/Catlendar/";
	public static final String PRITARA_ROOT = "file:///sdcard/pritara/";
	public static final String URI_ROOT = "android.resource://com.pritara.P714Calendar/";
	public static final String officialEmail = "support@calendar-app.example";
	
	
	public final static String AdMob_ID = "YOUR_ADMOB_AD_UNIT_ID";
	
	public final static String TapJoy_APPID = "YOUR_TAPJOY_APP_ID";
	public final static String TapJoy_SECRETKEY = "YOUR_TAPJOY_SECRET_KEY";
	
	/**
	 * Fetched from the Context passed to the first isMobileNetworkAvailable call and reused on
	 * every later call, whatever Context those calls pass.
	 */
	private static ConnectivityManager connMgr; 
	
	/**
	 * Wi-Fi is checked first; mobile is consulted only when Wi-Fi is unavailable or missing. If
	 * the mobile NetworkInfo is then null, the exception is swallowed and false is returned.
	 */
	public static boolean isMobileNetworkAvailable(Context con){		
		if(connMgr == null){
			connMgr = (ConnectivityManager) con.getSystemService(
			Context.CONNECTIVITY_SERVICE);  
		}
		
		NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		boolean isNetworkOpen = false;
		
		try{
			isNetworkOpen = (wifiNetwork != null && wifiNetwork.isAvailable()) || mobileNetwork.isAvailable();
		}catch(Exception e){
			
		}
		
		return isNetworkOpen;
	}
	
	/**
	 * Both buttons are handled in the dialog itself: OK starts the system wireless settings screen
	 * through the given Context, and Cancel just dismisses. setCancelable(true) also lets Back
	 * close it. The Context must be one that can show a dialog, such as an Activity.
	 */
	public static void showConnectionNADialog(final Context con){
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle("Network not available")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage("Go and check Wireless & networks settings?")
		.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				con.startActivity(intent);
			}	
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCancelable(true);
		builder.create().show();
	}
	
	/**
	 * Pads month and day to two digits but leaves the year as given, so (99, 3, 15) gives
	 * "99-03-15" and (2000, 11, 30) gives "2000-11-30".
	 */
	public static String convertToYYYY_MM_DD(int year , int month , int day){
		String YYYY_MM_DD ;
		
		if(month <10)
			YYYY_MM_DD = year+"-0"+month;
		else
			YYYY_MM_DD = year+"-"+month;
		
		if(day <10)
			YYYY_MM_DD = YYYY_MM_DD+"-0"+day;
		else
			YYYY_MM_DD = YYYY_MM_DD+"-"+day;
		
		return YYYY_MM_DD;	
	}
	
	/**
	 * Same month padding as convertToYYYY_MM_DD without the day part: (2000, 4) gives "2000-04".
	 */
	public static String convertToYYYY_MM(int year , int month){
		String YYYY_MM ;
		
		if(month <10)
			YYYY_MM = year+"-0"+month;
		else
			YYYY_MM = year+"-"+month;
	
		return YYYY_MM;	
	}
	
	/**
	 * Each part gets a leading zero below 10, so (9, 5) gives "09:05" and (14, 30) gives "14:30".
	 */
	public static String convertTohh_mm(int hour , int min){
		String hh_mm ;
		
		if(hour <10){
			if(min < 10)
				hh_mm= "0"+hour+":0"+min;
			else
				hh_mm= "0"+hour+":"+min;
		}else{
			if(min < 10)
				hh_mm= hour+":0"+min;
			else
				hh_mm= hour+":"+min;
		}
		
		return hh_mm;	
	}
	
	/**
	 * Left-pads to three digits: 7 gives "007", 42 gives "042" and 123 gives "123". Values of 1000
	 * or more come out in full with no padding.
	 */
	public static String stickerFormat(int index){
		
		String stickerIndex ;
		
		if(index < 10)
			stickerIndex = "00"+index;
		else if(index >=10 && index < 100)
			stickerIndex = "0"+index;
		else
			stickerIndex = ""+index;
	
		
		return stickerIndex;
	}
	
}
