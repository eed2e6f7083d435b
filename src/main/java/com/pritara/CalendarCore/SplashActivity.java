/*
 * Launch screen. It first starts the reminder activity, then records the screen size in
 * SystemSettings and picks a layout. It reads purchase records and display preferences into
 * CalendarSettings and warns when the installed package and the screen size do not match. It then
 * either shows a password panel or waits two seconds before opening the main calendar activity.
 * goToCalendarMain is the single exit to the main screen, whether reached from the timer thread or
 * from a correct password.
 */
package com.pritara.CalendarCore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.CalendarCore.settings.PasswordActivity;
import com.pritara.P714Calendar.R;

import java.io.File;

public class SplashActivity extends Activity{
    final public  String DEBUG = "com.pritara.P714Calendar.SplashActivity";
    
	ViewGroup passwordLayout;
	Button okButton;
	Button cancelButton;
	EditText inputTextView;
	TextView versionText;
	Context mContext ;
	/**
	 * Filled by isExistPassword with the stored "password" preference, and compared against the
	 * user's input in checkPassword.
	 */
	String oldPassWord = "";
	boolean goNextActivity = false ;
	
	/**
	 * Goes false when the package and the screen size do not match; in that state the next touch
	 * release closes the splash.
	 */
	boolean isCorrectSize = true ;
	boolean isNotSupportSize = false ;
	
	
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The action is overwritten with ACTION_BOOT_COMPLETED, and the explicit component targets
		// RemindShowActivity. FLAG_ACTIVITY_NEW_TASK launches it in its own task, and this runs on
		// every creation of the splash.
		Intent intentRemind = new Intent(Intent.ACTION_MAIN);
		intentRemind.setAction(Intent.ACTION_BOOT_COMPLETED);
		intentRemind.setComponent(new ComponentName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.RemindShowActivity"));
		intentRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intentRemind);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);

		// Only a width of exactly 1080 pixels gets the big layout. Every other width, larger ones
		// included, uses the normal layout.
		if(SystemSettings.getW() == 1080){	
			setContentView(R.layout.splash_big);
		}else{
			setContentView(R.layout.splash);
		}
		
		versionText = (TextView) findViewById(R.id.version_num);
		okButton = (Button)findViewById(R.id.password_ok);
		cancelButton = (Button) findViewById(R.id.password_cancel);
		
		okButton.setOnClickListener(mOnClickListener);
		cancelButton.setOnClickListener(mOnClickListener);
		
		inputTextView = (EditText) findViewById(R.id.password_edit); 
		passwordLayout = (ViewGroup) findViewById(R.id.password_input_layout);
		
		passwordLayout.setVisibility(View.GONE);
		
		// Runs before the CalendarSettings.getCalendar check below, so any purchased product IDs
		// have already been passed to CalendarSettings.setCalendar when that check is made.
		checkisBuy();
		
		checkIsLunarShow();
		checkIsHolidayShow();
		checkIsStartBySunday();
		
		// The label is left empty in one branch and prefixed with "Lite " in the other, and the
		// version name from the package info is appended below. If the package lookup throws
		// NameNotFoundException, only the prefix remains.
		if(CalendarSettings.getCalendar(this)){
			versionText.setText("");
		}
		else{
			versionText.setText("Lite ");
			
			BuySettings.loadDB(this);		
		}
 
		
		try {  
			String pkName = this.getPackageName();  
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;  
			versionText.append(versionName);
		} catch (PackageManager.NameNotFoundException e) { 
			 	        
		} 
		
		String packageName = getApplicationContext().getPackageName();
		Log.d(DEBUG,"packageName="+packageName);
		
		isCorrectSize = true;

		
		// Normal package on an HD screen: unless the "not_show" preference is nonzero, a toast is
		// shown and isCorrectSize stays false. Widths of 800, 720 or 768 get one message, and any
		// other width gets a different one and also sets isNotSupportSize. For example, a 720x1280
		// screen is HD because its height exceeds 1024, so it gets the first message.
		if(packageName.equals("com.pritara.P714Calendar")){						
			if(SystemSettings.isHD){
				isCorrectSize = false;
				SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
				int notShow = settings.getInt("not_show", 0);
				if(notShow ==0){
					String alertText = "" ;
					if(SystemSettings.getW()==800||SystemSettings.getW()==720||SystemSettings.getW()==768 ){
						alertText = getResources().getString(R.string.screensize_alert2);
					}
					else{
						alertText = getResources().getString(R.string.screensize_alert4);
						isNotSupportSize = true;
					}
					Toast.makeText(this, alertText, Toast.LENGTH_LONG).show();
				}
				else{
					isCorrectSize = true;
				}
				
			}
		}else if(packageName.equals("com.pritara.P714CalendarHD")){		
			if(SystemSettings.isHD ){
				isCorrectSize = true;
			}
			else{
				isCorrectSize = false;
				String alertText = "" ;
				if(SystemSettings.getW()==480 && SystemSettings.getH()==800 ){
					alertText = getResources().getString(R.string.screensize_alert3);
				}
				else if(SystemSettings.getW()==480 && SystemSettings.getH()==854 ){
					alertText = getResources().getString(R.string.screensize_alert3);
				}
				else if(SystemSettings.getW()==320 && SystemSettings.getH()==480 ){
					alertText = getResources().getString(R.string.screensize_alert3);
				}
				else if(SystemSettings.getW()==540 && SystemSettings.getH()==960 ){
					alertText = getResources().getString(R.string.screensize_alert3);
				}
				else{
					SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
					int notShow = settings.getInt("not_show", 0);
					if(notShow ==0){
						alertText = getResources().getString(R.string.screensize_alert4);
						isNotSupportSize = true;
					}
					else{
						isCorrectSize = true;
					}
				}												
				if(!isCorrectSize)
					Toast.makeText(this, alertText, Toast.LENGTH_LONG).show();
			}
		}
		
		
		// The size checks above do not block startup. The app still proceeds, and a mismatch only
		// makes the next touch release call finish().
		startApp();
				
	}
	private void startApp(){
		// Storage comes first: a false checkSDCard closes the splash before any password or timer
		// step. A stored password shows the input panel instead of the timer, so the main screen
		// opens only after checkPassword succeeds.
		if(!checkSDCard()) finish();
		else if(isExistPassword()) showInputPasswordDialog(mContext);
		else {
			Thread splashThread = new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					try
					{
						// The two-second wait runs on a background thread, so onCreate returns and
						// the splash is drawn meanwhile. If the thread is interrupted, it prints
						// the stack trace and never navigates.
						sleep(2000);
						goToCalendarMain();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			};

			splashThread.start();

		}
	}
	public boolean onTouchEvent(MotionEvent event){	
		int action=event.getAction(); 
        switch(action){ 
            case MotionEvent.ACTION_DOWN:

                break; 
            case MotionEvent.ACTION_MOVE:

                break; 
            case MotionEvent.ACTION_UP:
	               // On a size mismatch any touch release ends the splash. Because
	               // goToCalendarMain checks isFinishing, the pending timer then does not open the
	               // main screen.
	               if(!isCorrectSize){
	            	   finish();	
		            	
	               }
                break; 
        } 
        return true; 
    } 

	public void showInputPasswordDialog(Context context){
		
		passwordLayout.setVisibility(View.VISIBLE);		
		
	}
	
	private void checkPassword(){
		String inputText = inputTextView.getText().toString();
		if(inputText.equals("")){
			Toast.makeText(mContext, R.string.password_input, Toast.LENGTH_LONG).show();
		}
		else{
			if(PasswordActivity.matchesPassword(inputText, oldPassWord)){
				// A password an earlier version kept in plain text is stored hashed from now on.
				getSharedPreferences("Preference", MODE_PRIVATE).edit().putString("password", PasswordActivity.hashPassword(inputText)).commit();
				Toast.makeText(mContext, R.string.setting_dialog_password_ok, Toast.LENGTH_LONG).show();
				goToCalendarMain();
			}else{
				Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void goToLeave(){
		finish();
	}
	
	private void goToCalendarMain(){
		// The goNextActivity flag makes later calls no-ops, so the main activity is started at
		// most once, and never after the splash has been closed.
		if(!goNextActivity && !isFinishing()){
			goNextActivity = true;
			Intent intent = new Intent();
			intent.setClassName(Constant.pkgname,"com.pritara.CalendarCore.calendar.CalendarMainActivity");
			startActivity(intent);
			finish();
		}
	}
	
	private boolean isExistPassword(){
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// The null default makes a missing key mean "no password". Any stored value, even an empty
		// one, counts as a password.
		oldPassWord = settings.getString("password", null);
		
		return oldPassWord!=null;
	}
	
	public boolean checkSDCard(){
		boolean isCheck = false;
		
		try{
			
			String sdState = Environment.getExternalStorageState();//检测sd是否可用
			// Only MEDIA_REMOVED counts as missing storage. Every other state goes on to build the
			// directory path, and any exception thrown along the way leaves the result false.
			if (sdState.equals(Environment.MEDIA_REMOVED)) {//判断sd卡是否存在
				Toast.makeText(mContext, this.getResources().getString(R.string.sdcard_alert), Toast.LENGTH_LONG).show();
			}else{
				File sdCard = Environment.getExternalStorageDirectory();
		    	// Rebuilds the external storage path from its parent and name with a trailing
		    	// slash, then ensures a "pritara" folder exists under it. The mkdirs result is not
		    	// checked, so isCheck becomes true either way.
		    	String sdCardDirectory = sdCard.getParent() + "/" + sdCard.getName() + "/";
				File pritaraDir = new File(sdCardDirectory+"pritara/");
				if(!pritaraDir.exists()){
					pritaraDir.mkdirs();
				}
				
				isCheck = true;
			}
			
		}catch(Exception e){

        }
		
		return isCheck;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Buttons are told apart by view ID, so one listener serves both: OK validates the
            // input, and Cancel closes the splash without opening the main screen.
            if (v.getId() == okButton.getId()) {
                checkPassword();
            } else if (v.getId() == cancelButton.getId()) {
                goToLeave();
            }
            
            
        }
    };
    
    private boolean checkIsStartBySunday(){
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	// Defaults to true when the preference is absent. The lunar and holiday flags below
    	// default to false. Each method copies its value into a static field of CalendarSettings
    	// for other screens to read.
    	CalendarSettings.isStartBySunday = settings.getBoolean("startbysunday", true);
    	
    	return CalendarSettings.isStartBySunday ;   	
    }
    
    
    private boolean checkIsLunarShow(){
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	CalendarSettings.isLunar = settings.getBoolean("lunar", false);
    	
    	return CalendarSettings.isLunar ;   	
    }
    
    private boolean checkIsHolidayShow(){
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	CalendarSettings.isHoliday = settings.getBoolean("holiday", false);
    	
    	return CalendarSettings.isHoliday ;   	
    }
    
    private void checkisBuy(){
		RandomXorObfuscator randomObfuscator = new RandomXorObfuscator(this);		
		
		// A null ID only shows a toast asking the user to turn on the wireless connection, and no
		// purchase records are read.
		if(randomObfuscator.getID()==null){
			Toast.makeText(mContext, "請開啟無線網路連線, 啟動升級驗證", Toast.LENGTH_LONG).show();
		}else{
			BuyDatabase mPurchaseDatabase = new BuyDatabase(this);
						
			Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
			
			if(cursor != null){
				try{
					// Column 0 of each row is passed through reverse() to recover the product ID,
					// and every row goes to CalendarSettings.setCalendar. The finally block closes
					// the cursor even if reading fails, and the database is closed only when a
					// cursor was returned.
					while(cursor.moveToNext()){
							//Have this product..
						String productId = randomObfuscator.reverse(cursor.getString(0)) ;		
						CalendarSettings.setCalendar(productId);
					}
				}finally{
					cursor.close();
				}
				mPurchaseDatabase.close();
			}
		}
    }

}
