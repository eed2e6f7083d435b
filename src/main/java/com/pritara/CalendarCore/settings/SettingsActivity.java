/*
 * Runs the calendar's settings screen. onCreate picks a layout by screen width, reads today's date
 * from the launching intent, binds the rows, toggles and radio groups, and hides options by
 * locale. Each paid option passes the same gate: either CalendarSettings.getCalendar reports the
 * full unlock, or the option's BuySettings flag is set. Otherwise the tap opens the purchase
 * screen through goToInApp. Choices are committed to the "Preference" SharedPreferences file, and
 * the lunar, holiday and start-by-Sunday values are also copied into static CalendarSettings
 * fields. setInApp recolours the labels from purchase state; it runs in onCreate, on every resume,
 * and when the purchase or shop screen returns.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Dialog;
import android.app.IActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;
import com.evvoria.AdMobPlugin;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends Activity {
	AnimationDrawable animation;
	public final String DEBUG = "com.pritara.CalendarCore.SettingsActivity";

	/**
	 * Request codes for startActivityForResult. onActivityResult acts only on CALL_IN_APP and
	 * CALL_SHOP, so results from screens started with CALL_IN_OTHERS reach the default branch and
	 * change nothing.
	 */
	public final int CALL_IN_APP = 1;
	public final int CALL_IN_OTHERS = 2;
	public final int CALL_SHOP = 3;
	Context mContext;
	ToggleButton lunarBtn;
	ToggleButton holidayBtn;
	ToggleButton startBySundayBtn;
	ViewGroup backupButton;
	ViewGroup helpButton;
	ViewGroup passwordButton;
	ViewGroup eventButton;
	ViewGroup diaryButton;
	ViewGroup remindButton;
	ViewGroup selectBackgroundButton;
	ViewGroup inappButton;
	ViewGroup giftCodeButton;
	ViewGroup gobuyButton;
	ViewGroup commentButton;
	ViewGroup emailButton;
	RadioButton festRadioBtn;
	RadioButton festBtn0;
	RadioButton festBtn1;
	RadioButton festBtn2;
	ViewGroup fakeLayout;
	TextView festivaltextView;
	TextView lunartextView;
	TextView holidaytextView;
	TextView festTextView;
	TextView diaryCategoryText;
	TextView editCategoryText;
	TextView backupRestoreText;
	TextView passwordText;
	TextView selectBgText;
	TextView[] festText;
	TextView[] langText;
	ViewGroup holidayLayout;
	ViewGroup lunarLayout;
	/**
	 * Filled in onCreate from the "today" extra, taking year, month and day from indices 0, 1 and
	 * 2 of that list.
	 */
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	ArrayList<Integer> dateInfo;
	Timer timer;

	ImageView backButton;
	Dialog thanksDialog;
	AdMobPlugin mAdMobPlugin;
	ViewGroup mLayout;
	RadioGroup festivalRadioGroup;
	RadioGroup languageRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		// Only a reported width of exactly 1080 selects the big layout; every other width, larger
		// or smaller, gets the default one. Both layouts must define each view id looked up below,
		// because the findViewById results are used without null checks.
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.settings_big);
		} else {
			setContentView(R.layout.settings);
		}
		// The launching intent must carry an integer list extra named "today" with at least three
		// entries. With no extras bundle, or with a shorter list, onCreate throws here or on the
		// reads below.
		dateInfo = getIntent().getExtras().getIntegerArrayList("today");

		current_year = dateInfo.get(0).intValue();
		current_month = dateInfo.get(1).intValue();
		current_day = dateInfo.get(2).intValue();

		backButton = (ImageView) findViewById(R.id.setting_back);
		backButton.setOnClickListener(mOnClickListener);

		/*
		 * set language Preference
		 */
		languageRadioGroup = (RadioGroup) findViewById(R.id.language_radioGroup);
		// The saved value is the id of the checked radio button itself, so it can be passed
		// straight to check().
		int languageSetting = loadLanguageSetting();
		languageRadioGroup.check(languageSetting);

		languageRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {

						// The language is saved and applied only with the full unlock or the
						// display-date purchase. Otherwise the purchase screen opens and nothing
						// is written to preferences.
						if (CalendarSettings.getCalendar(mContext)
								|| (BuySettings.openDisplayDate)) {
							setLanguageSetting(id);
							// Saving comes before the configuration change, so the next
							// loadLanguageSetting returns the id chosen here.
							setSystemLanguage(id);
							languageRadioGroup.postInvalidate();
						} else {
							goToInApp(BuySettings.DISPLAYDATE_ITEM);
						}
					}
				});

		/*
		 * set festival Preference
		 */
		festivalRadioGroup = (RadioGroup) findViewById(R.id.festival_radioGroup);
		int festivalSetting = loadFestivalSetting();
		festivalRadioGroup.check(festivalSetting);
		festBtn0 = (RadioButton) findViewById(R.id.fest_radio0);
		festBtn1 = (RadioButton) findViewById(R.id.fest_radio1);
		festBtn2 = (RadioButton) findViewById(R.id.fest_radio2);
		festBtn0.setOnClickListener(mOnClickListener);
		festBtn1.setOnClickListener(mOnClickListener);
		festBtn2.setOnClickListener(mOnClickListener);

		lunarBtn = (ToggleButton) findViewById(R.id.button_setting_lunar);
		lunarLayout = (ViewGroup) findViewById(R.id.setting_lunar_layout);
		holidayBtn = (ToggleButton) findViewById(R.id.button_setting_holiday);
		holidayLayout = (ViewGroup) findViewById(R.id.setting_holiday_layout);

		String locale = SystemSettings.getLocale();
		Log.d("com.pritara.P714Calendar", "locale=" + locale);
		// The locale is matched by substring, so a value such as "zh_TW" counts as Chinese.
		// Chinese locales keep every option. Japanese locales hide the first festival choice and
		// the lunar row. All other locales hide the festival group and both the lunar and holiday
		// rows.
		if (locale.contains("zh") || locale.contains("ja")) {
			// Set festivaltextView visibility
			if (locale.contains("ja")) {
				festTextView = (TextView) findViewById(R.id.fest_radio0_text);
				festRadioBtn = (RadioButton) findViewById(R.id.fest_radio0);

				festTextView.setVisibility(View.GONE);
				festRadioBtn.setVisibility(View.GONE);
				lunarLayout.setVisibility(View.GONE);
			}
		} else {
			festivaltextView = (TextView) findViewById(R.id.setting_festivaltext);
			festivaltextView.setVisibility(View.GONE);
			festivalRadioGroup.setVisibility(View.GONE);
			lunarLayout.setVisibility(View.GONE);
			holidayLayout.setVisibility(View.GONE);
		}

		helpButton = (ViewGroup) findViewById(R.id.setting_help_layout);
		passwordButton = (ViewGroup) findViewById(R.id.setting_password_layout);
		backupButton = (ViewGroup) findViewById(R.id.setting_backup_layout);
		eventButton = (ViewGroup) findViewById(R.id.setting_event_layout);
		diaryButton = (ViewGroup) findViewById(R.id.setting_diary_layout);
		remindButton = (ViewGroup) findViewById(R.id.setting_remind_layout);
		selectBackgroundButton = (ViewGroup) findViewById(R.id.setting_background_layout);
		inappButton = (ViewGroup) findViewById(R.id.setting_inapp_layout);
		giftCodeButton = (ViewGroup) findViewById(R.id.setting_giftcode_layout);
		commentButton = (ViewGroup) findViewById(R.id.setting_comment_layout);

		startBySundayBtn = (ToggleButton) findViewById(R.id.button_setting_startbysunday);
		helpButton.setOnClickListener(mOnClickListener);
		passwordButton.setOnClickListener(mOnClickListener);
		backupButton.setOnClickListener(mOnClickListener);
		eventButton.setOnClickListener(mOnClickListener);
		diaryButton.setOnClickListener(mOnClickListener);
		remindButton.setOnClickListener(mOnClickListener);
		selectBackgroundButton.setOnClickListener(mOnClickListener);
		inappButton.setOnClickListener(mOnClickListener);
		giftCodeButton.setOnClickListener(mOnClickListener);
		commentButton.setOnClickListener(mOnClickListener);

		// Each toggle's saved state is set before its listener is attached. Restoring the value
		// therefore does not fire mOnCheckedChangeListener, which could rewrite preferences or
		// open the purchase screen.
		lunarBtn.setChecked(CalendarSettings.isLunar);
		lunarBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		holidayBtn.setChecked(CalendarSettings.isHoliday);
		holidayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		startBySundayBtn.setChecked(CalendarSettings.isStartBySunday);
		startBySundayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// The remind row is always hidden, whatever the purchase state.
		remindButton.setVisibility(View.GONE);

		passwordText = (TextView) findViewById(R.id.setting_passwordtext);
		backupRestoreText = (TextView) findViewById(R.id.setting_backuptext);
		editCategoryText = (TextView) findViewById(R.id.setting_eventtext);
		diaryCategoryText = (TextView) findViewById(R.id.setting_diarytext);
		selectBgText = (TextView) findViewById(R.id.setting_backgroundtext);

		langText = new TextView[3];
		festText = new TextView[3];

		langText[0] = (TextView) findViewById(R.id.lan_radio0_text);
		langText[1] = (TextView) findViewById(R.id.lan_radio1_text);
		langText[2] = (TextView) findViewById(R.id.lan_radio2_text);
		festText[0] = (TextView) findViewById(R.id.fest_radio0_text);
		festText[1] = (TextView) findViewById(R.id.fest_radio1_text);
		festText[2] = (TextView) findViewById(R.id.fest_radio2_text);

		lunartextView = (TextView) findViewById(R.id.setting_lunartext);
		holidaytextView = (TextView) findViewById(R.id.setting_holidaytext);
		gobuyButton = (ViewGroup) findViewById(R.id.setting_gobuy_layout);
		gobuyButton.setOnClickListener(mOnClickListener);
		fakeLayout = (ViewGroup) findViewById(R.id.setting_fake_layout);
		// A true "settingsMode" flag in the "mStatusFile" preferences switches CalendarSettings to
		// full mode with that product id. This happens before setInApp, so the first repaint
		// already sees the full unlock.
		SharedPreferences mPref = getSharedPreferences("mStatusFile", MODE_PRIVATE);
		boolean isStatePre = mPref.getBoolean("settingsMode", false);
		if (isStatePre) {
			Log.d("SettingsActivity",
					"You get sharePref file and App is premium.");
			CalendarSettings.setCalendar("com.pritara.p714calendar.full");
		} else {
			Log.d("SettingsActivity", "No sharePref file or not premium.");
		}
		Log.d("SettingsActivity", "Start setting UI");
		// This runs before BuySettings.loadDB below, so it reads whatever per-item flags
		// BuySettings already holds. onResume follows onCreate and repaints again once the load
		// has happened.
		setInApp();

		mLayout = (ViewGroup) findViewById(R.id.root_layout);

		BuySettings.loadDB(this);
		// The banner is created only when neither the full unlock nor the remove-ads purchase is
		// present.
		if (CalendarSettings.getCalendar(this) == false
				&& BuySettings.removeAds == false) {
			mAdMobPlugin = new AdMobPlugin(this); // Requires ctx to be passed
													// as parameter
			mAdMobPlugin.initLayout(0);

			mAdMobPlugin.showBanner("ca-app-pub-0000000000000000/0000000000",
					"", "", "SB", "bc", 0, 0);
			
		} else {
			if (mAdMobPlugin != null) {
				mAdMobPlugin.closeAd();
			}
		}

	}

	/**
	 * Recolours the settings labels from purchase state. The passwordText null check makes it do
	 * nothing until onCreate has bound the views. With the full unlock it hides the buy and in-app
	 * rows, shows fakeLayout and paints every label in the active colour. Otherwise each group is
	 * active or grey by its own BuySettings flag, and display-date covers the lunar, holiday,
	 * language and festival labels. It also puts the festival group back on the saved choice.
	 */
	public void setInApp() {
		if (passwordText != null) {
			if (CalendarSettings.getCalendar(this) == false) {
				Log.d("SettingsActivity", "Buffer is cancelled.....");
			}
			if (CalendarSettings.getCalendar(this) == false
					&& BuySettings.removeAds == true) {
			}
			if (CalendarSettings.getCalendar(this)) {
				gobuyButton.setVisibility(View.GONE);
				fakeLayout.setVisibility(View.VISIBLE);
				passwordText.setTextColor(Color.parseColor("#66615e"));
				backupRestoreText.setTextColor(Color.parseColor("#66615e"));
				editCategoryText.setTextColor(Color.parseColor("#66615e"));
				diaryCategoryText.setTextColor(Color.parseColor("#66615e"));
				selectBgText.setTextColor(Color.parseColor("#66615e"));
				langText[0].setTextColor(Color.parseColor("#66615e"));
				langText[1].setTextColor(Color.parseColor("#66615e"));
				langText[2].setTextColor(Color.parseColor("#66615e"));
				festText[0].setTextColor(Color.parseColor("#66615e"));
				festText[1].setTextColor(Color.parseColor("#66615e"));
				festText[2].setTextColor(Color.parseColor("#66615e"));
				lunartextView.setTextColor(Color.parseColor("#66615e"));
				holidaytextView.setTextColor(Color.parseColor("#66615e"));
				inappButton.setVisibility(View.GONE);
			} else {
				fakeLayout.setVisibility(View.GONE);

				if (BuySettings.openPassword) {
					passwordText.setTextColor(Color.parseColor("#66615e"));
				} else {
					passwordText.setTextColor(Color.GRAY);
				}
				if (BuySettings.openDataBackUp) {
					backupRestoreText.setTextColor(Color.parseColor("#66615e"));
				} else {
					backupRestoreText.setTextColor(Color.GRAY);
				}
				if (BuySettings.openEventCategory) {
					editCategoryText.setTextColor(Color.parseColor("#66615e"));
				} else {
					editCategoryText.setTextColor(Color.GRAY);
				}
				if (BuySettings.openDiaryCategory) {
					diaryCategoryText.setTextColor(Color.parseColor("#66615e"));
				} else {
					diaryCategoryText.setTextColor(Color.GRAY);
				}

				/**
				 * Restore the saved festival selection, since a locked option
				 * may have been clicked
				 */
				int festivalSetting = loadFestivalSetting();
				festivalRadioGroup.check(festivalSetting);

				if (BuySettings.openDisplayDate) {
					lunartextView.setTextColor(Color.parseColor("#66615e"));
					holidaytextView.setTextColor(Color.parseColor("#66615e"));
					langText[0].setTextColor(Color.parseColor("#66615e"));
					langText[1].setTextColor(Color.parseColor("#66615e"));
					langText[2].setTextColor(Color.parseColor("#66615e"));
					festText[0].setTextColor(Color.parseColor("#66615e"));
					festText[1].setTextColor(Color.parseColor("#66615e"));
					festText[2].setTextColor(Color.parseColor("#66615e"));
				} else {
					lunartextView.setTextColor(Color.GRAY);
					holidaytextView.setTextColor(Color.GRAY);
					langText[0].setTextColor(Color.GRAY);
					langText[1].setTextColor(Color.GRAY);
					langText[2].setTextColor(Color.GRAY);
					festText[0].setTextColor(Color.GRAY);
					festText[1].setTextColor(Color.GRAY);
					festText[2].setTextColor(Color.GRAY);
				}
			}
		}

	}

	/**
	 * Handles the three toggles by view id. When lunar or holiday is locked and the user switches
	 * it on, the purchase screen opens and the toggle is unchecked. That setChecked(false) calls
	 * this listener again with flag false; isChecked() is then false, so the second call does
	 * nothing. Start-by-Sunday has no gate and is always saved.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean flag) {
			if (btn.getId() == R.id.button_setting_lunar) {
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDisplayDate)) {
					setLunar(flag);
				} else {
					if (btn.isChecked()) {
						goToInApp(BuySettings.DISPLAYDATE_ITEM);
						btn.setChecked(false);
					}
				}
			} else if (btn.getId() == R.id.button_setting_holiday) {
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDisplayDate)) {
					setHoliday(flag);
				} else {
					if (btn.isChecked()) {
						goToInApp(BuySettings.DISPLAYDATE_ITEM);
						btn.setChecked(false);
					}
				}
			} else if (btn.getId() == R.id.button_setting_startbysunday) {
				setStartBySunday(flag);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_IN_APP:
			// The labels are repainted whether the purchase screen ends with OK or with cancel. A
			// cancelled purchase then also resets the festival radios to their saved value.
			if (resultCode == Activity.RESULT_OK
					|| resultCode == Activity.RESULT_CANCELED) {
				setInApp();
			}
			break;
		case CALL_SHOP:
			Log.d("xxxxxxxxxxxxxxx", "CALL_SHOP...........");
			// The shop result repaints only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				setInApp();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the purchase screen with show set to 1 and buyItem naming the item to offer. The int
	 * overload below sends only a show value and no buyItem. Both report back under CALL_IN_APP.
	 */
	public void goToInApp(String buyItem) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1);
		bundle.putString("buyItem", buyItem);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_IN_APP);

	}

	public void goToShop() {

		// Without a mobile network the connection dialog is shown and the shop screen is not
		// started.
		if (Constant.isMobileNetworkAvailable(SettingsActivity.this)) {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.P714Calendar",
					"com.pritara.CalendarCore.inappv3.ShoppingActivity");
			startActivityForResult(intent, CALL_SHOP);
		} else {
			Constant.showConnectionNADialog(SettingsActivity.this);
		}

	}

	/**
	 * Load language setting from preference file. Default language is
	 * TRADITIONAL_CHINESE if user did not set his own.
	 * 
	 * @return language setting
	 */
	public int loadLanguageSetting() {
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		int languageMode = settings.getInt("language", 0);
		// getInt returns 0 when no language has been saved. Because 0 is never a valid view id, it
		// safely marks "unset" and maps to the first language button.
		if (languageMode == 0) {
			languageMode = R.id.lan_radio0;
		}
		return languageMode;
	}

	/**
	 * set application language
	 * 
	 * @param languageSetting
	 *            language setting
	 */
	public void setLanguageSetting(int languageSetting) {

		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		settings.edit().putInt("language", languageSetting).commit();
	}

	public void setSystemLanguage(int lan_ID) {

		// An id that matches none of the three buttons falls to the default branch and keeps
		// traditional Chinese.
		Locale locale = Locale.TRADITIONAL_CHINESE;
		switch (lan_ID) {
		case R.id.lan_radio0:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case R.id.lan_radio1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case R.id.lan_radio2:
			locale = Locale.US;
			break;
		default:
			break;

		}

		// Writes the locale into the configuration held by the activity manager, not just this
		// activity's resources. A RemoteException is only printed, so the language may remain
		// unchanged even though the choice has already been saved.
		IActivityManager activityManager = ActivityManagerNative.getDefault();
		try {
			Configuration config = activityManager.getConfiguration();
			config.locale = locale;
			activityManager.updateConfiguration(config);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load festival setting from preference file. Default festival is
	 * fest_radio2 if user did not set his own.
	 * 
	 * @return festivalSetting setting
	 */
	public int loadFestivalSetting() {
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		int festivalMode = settings.getInt("festival", 0);
		// As with language, 0 means nothing saved and maps to the third festival button,
		// fest_radio2.
		if (festivalMode == 0) {
			festivalMode = R.id.fest_radio2;
		}
		return festivalMode;
	}

	/**
	 * set application festivalSetting
	 * 
	 * @param festivalSetting
	 *            setting
	 */
	public void setFestivalSetting(int festivalSetting) {

		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		settings.edit().putInt("festival", festivalSetting).commit();
	}

	/**
	 * Sends only the show value. The go-buy row passes CALL_SHOP, which is 3, as that value.
	 */
	public void goToInApp(int showitem) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", showitem);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_IN_APP);
	}

	public void goToEventCategoryActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.EventCategoryShowActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToDiaryCategoryActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.DiaryCategoryShowActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToHelpActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.HowToImageSwitcher");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToBackupActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.BackupActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToPasswordActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.PasswordActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToRemindActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.RemindActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToSelectBackgroundActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.SelectBackgroundActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	public void goToGiftCode() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.settings.GiftCodeActivity");
		startActivityForResult(intent, CALL_IN_OTHERS);
	}

	/**
	 * Dispatches all row and radio clicks by view id. Rows for paid features check the same
	 * unlock-or-item gate before opening their screen, and fall back to the purchase screen when
	 * locked.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_gobuy_layout:
			// setting_rebuy_layout is never given this listener in onCreate, so only the go-buy
			// row reaches this case from the code shown.
			case R.id.setting_rebuy_layout:
				goToInApp(CALL_SHOP);
				break;
			case R.id.setting_backup_layout:
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDataBackUp)) {

					goToBackupActivity();
				} else {
					goToInApp(BuySettings.DATABACKUP_ITEM);
				}
				break;
			case R.id.setting_help_layout:

				goToHelpActivity();
				break;
			case R.id.setting_password_layout:
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openPassword)) {
					goToPasswordActivity();
				} else {
					goToInApp(BuySettings.PASSWORD_ITEM);
				}
				break;
			case R.id.setting_event_layout:
				goToEventCategoryActivity();
				break;
			case R.id.setting_diary_layout:
				goToDiaryCategoryActivity();
				break;
			case R.id.setting_remind_layout:
				goToRemindActivity();
				break;
			case R.id.setting_background_layout:
				goToSelectBackgroundActivity();
				break;
			case R.id.setting_inapp_layout:
				goToShop();
				break;
			case R.id.setting_giftcode_layout:
				goToGiftCode();
				break;
			case R.id.setting_comment_layout:
				// Opens the store page for this app's package name. A device with no app for that
				// URI gets a toast instead of a crash.
				Uri uri = Uri.parse("market://details?id="
						+ mContext.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Couldn't launch the market",
							Toast.LENGTH_LONG).show();
				}
				break;
			// The clicked button is checked explicitly before the gate runs. When locked, the
			// radio stays visibly moved while the purchase screen is up. On return,
			// onActivityResult and onResume call setInApp, which reloads the saved festival and
			// moves the check back. For example, an unpaid tap on fest_radio0 with fest_radio2
			// saved ends with fest_radio2 checked again.
			case R.id.fest_radio0:
				festBtn0.setChecked(true);
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDisplayDate)) {
					setFestivalSetting(R.id.fest_radio0);
				} else {
					goToInApp(BuySettings.DISPLAYDATE_ITEM);
				}
				break;
			case R.id.fest_radio1:
				festBtn1.setChecked(true);
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDisplayDate)) {
					setFestivalSetting(R.id.fest_radio1);
				} else {
					goToInApp(BuySettings.DISPLAYDATE_ITEM);
				}
				break;

			case R.id.fest_radio2:
				festBtn2.setChecked(true);
				if (CalendarSettings.getCalendar(mContext)
						|| (BuySettings.openDisplayDate)) {
					setFestivalSetting(R.id.fest_radio2);
				} else {
					goToInApp(BuySettings.DISPLAYDATE_ITEM);
				}
				break;

			case R.id.close_thanks:
				thanksDialog.dismiss();
				break;

			}
		}
	};

	/* Last Activity */
	public void backToLastActivity() {
		// Always reports RESULT_OK to the caller, whatever was changed on this screen.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints after any child screen returns, including the CALL_IN_OTHERS screens that
		// onActivityResult ignores. After onCreate, this is the first repaint that follows
		// BuySettings.loadDB.
		setInApp();

	}

	private class switchTwoImage extends TimerTask {
		@Override
		public void run() {
			animation.start();

		}

	}

	/**
	 * Each of these three setters commits the preference synchronously, then copies the value into
	 * the static CalendarSettings field. onCreate reads that same field to set the toggle's first
	 * state, so the next opening of this screen shows the stored choice.
	 */
	private void setStartBySunday(boolean startBySunday) {
		SharedPreferences mPref = getSharedPreferences("Preference", MODE_PRIVATE);
		mPref.edit().putBoolean("startbysunday", startBySunday).commit();
		
		CalendarSettings.isStartBySunday =  startBySunday;
	}
	private void setLunar(boolean lunar) {
		SharedPreferences mPref = getSharedPreferences("Preference", MODE_PRIVATE);
		mPref.edit().putBoolean("lunar", lunar).commit();
		CalendarSettings.isLunar = lunar;
	}
	private void setHoliday(boolean holiday) {
		SharedPreferences mPref = getSharedPreferences("Preference", MODE_PRIVATE);
		mPref.edit().putBoolean("holiday", holiday).commit();
		CalendarSettings.isHoliday = holiday;
	}

}
