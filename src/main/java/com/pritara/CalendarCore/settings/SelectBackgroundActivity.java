/*
 * Shows twelve month tiles, each with a small preview of that month's chosen background, and opens
 * a switcher screen to pick a new one. The choice is kept as an index per month in the
 * "Preference" SharedPreferences, keyed by the month number; loadBackgroundSettingSmall and
 * loadBackgroundSetting turn it into drawable ids, and setBackgroundSetting stores it. Months 1 to
 * 3 always open the switcher; months 4 to 12 open it only when CalendarSettings.getCalendar or
 * BuySettings.openCalendarBg is true, and start the purchase screen otherwise. selectBgMonth is
 * set before each switcher launch and read back in onActivityResult, so it is saved across
 * re-creation. A photo path (gallery, or camera followed by crop) starts from selectPhotoDialog.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SelectBackgroundActivity extends Activity{
	

	/**
	 * Index i in these three arrays belongs to month i+1; onCreate fills all twelve in that order.
	 */
	ViewGroup [] backgroundButton;
	ImageView backButton;
	ImageView[] default_background;
	ImageView[] lock_background;
	ImageView buyView;
	ViewGroup mLayout;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public final int CALL_CHANGE_BG = 3;
	public final int CALL_IN_APP = 1;
	/**
	 * Month 1 to 12 that the switcher was last opened for, 0 until a tile is tapped;
	 * onActivityResult uses selectBgMonth - 1 as an array index.
	 */
	int selectBgMonth = 0;

	public static final String DEBUG = "com.pritara.CalendarCore.settings.SelectBackground";
	Context mContext;

	/**
	 * Handles every tile tap and the back button by view id. Tiles 4 to 12 check the unlock flags
	 * on each tap, so an unlock made while this screen is open applies on the next tap.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v){
			switch(v.getId()) {
			case R.id.select_layout_01:
				selectBgMonth = 1;
				goToSelectBackground();
				break;	
			case R.id.select_layout_02:
				selectBgMonth = 2;
				goToSelectBackground();
				break;
			case R.id.select_layout_03:
				selectBgMonth = 3;
				goToSelectBackground();
				break;
			case R.id.select_layout_04:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 4;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_05:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 5;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_06:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 6;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_07:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 7;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_08:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 8;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_09:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 9;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_10:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 10;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_11:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 11;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.select_layout_12:
				if(CalendarSettings.getCalendar(mContext) == true || BuySettings.openCalendarBg == true) {
					selectBgMonth = 12;
					goToSelectBackground();
				} else {
					goToInApp();
				}
				break;
			case R.id.setting_background_back:
				backToLastActivity();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen rebuilt by the system while the switcher is open still needs the month it
		// asked for.
		if (savedInstanceState != null) selectBgMonth = savedInstanceState.getInt("selectBgMonth");

		// requestWindowFeature has to run before setContentView, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// The large layout is used only when SystemSettings.getW() returns exactly 1080;
		// loadBackgroundSettingSmall makes the same choice between big and standard drawables.
		if(SystemSettings.getW() == 1080) {
			setContentView(R.layout.select_background_big);
		} else {
			setContentView(R.layout.select_background);
		}
		mContext = this;

		backButton = (ImageView) findViewById(R.id.setting_background_back);
		backButton.setOnClickListener(mOnClickListener);

		backgroundButton = new ViewGroup[12];
		default_background = new ImageView[12];
		lock_background = new ImageView[12];

		backgroundButton[0] = (ViewGroup)findViewById(R.id.select_layout_01);
		backgroundButton[1] = (ViewGroup)findViewById(R.id.select_layout_02);
		backgroundButton[2] = (ViewGroup)findViewById(R.id.select_layout_03);
		backgroundButton[3] = (ViewGroup)findViewById(R.id.select_layout_04);
		backgroundButton[4] = (ViewGroup)findViewById(R.id.select_layout_05);
		backgroundButton[5] = (ViewGroup)findViewById(R.id.select_layout_06);
		backgroundButton[6] = (ViewGroup)findViewById(R.id.select_layout_07);
		backgroundButton[7] = (ViewGroup)findViewById(R.id.select_layout_08);
		backgroundButton[8] = (ViewGroup)findViewById(R.id.select_layout_09);
		backgroundButton[9] = (ViewGroup)findViewById(R.id.select_layout_10);
		backgroundButton[10] = (ViewGroup)findViewById(R.id.select_layout_11);
		backgroundButton[11] = (ViewGroup)findViewById(R.id.select_layout_12);

		default_background[0] = (ImageView) findViewById(R.id.setting_backgroundbar_default_01);
		default_background[1] = (ImageView) findViewById(R.id.setting_backgroundbar_default_02);
		default_background[2] = (ImageView) findViewById(R.id.setting_backgroundbar_default_03);
		default_background[3] = (ImageView) findViewById(R.id.setting_backgroundbar_default_04);
		default_background[4] = (ImageView) findViewById(R.id.setting_backgroundbar_default_05);
		default_background[5] = (ImageView) findViewById(R.id.setting_backgroundbar_default_06);
		default_background[6] = (ImageView) findViewById(R.id.setting_backgroundbar_default_07);
		default_background[7] = (ImageView) findViewById(R.id.setting_backgroundbar_default_08);
		default_background[8] = (ImageView) findViewById(R.id.setting_backgroundbar_default_09);
		default_background[9] = (ImageView) findViewById(R.id.setting_backgroundbar_default_10);
		default_background[10] = (ImageView) findViewById(R.id.setting_backgroundbar_default_11);
		default_background[11] = (ImageView) findViewById(R.id.setting_backgroundbar_default_12);

		lock_background[0] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_01);
		lock_background[1] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_02);
		lock_background[2] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_03);
		lock_background[3] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_04);
		lock_background[4] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_05);
		lock_background[5] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_06);
		lock_background[6] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_07);
		lock_background[7] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_08);
		lock_background[8] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_09);
		lock_background[9] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_10);
		lock_background[10] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_11);
		lock_background[11] = (ImageView) findViewById(R.id.setting_backgroundbar_lock_12);

		// Each tile gets the shared listener and its month's preview; lock overlays are hidden
		// only when unlocked and otherwise keep the visibility given by the layout.
		for(int i=0;i<12;i++) {
			backgroundButton[i].setOnClickListener(mOnClickListener);
			default_background[i].setImageResource(loadBackgroundSettingSmall(this,i+1));
			if(CalendarSettings.getCalendar(this) == true || BuySettings.openCalendarBg == true) {
				lock_background[i].setVisibility(View.GONE);
			}
		}

		mLayout = (ViewGroup)findViewById(R.id.root_layout);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectBgMonth", selectBgMonth);
	}

	/**
	 * Starts BackgroundImageSwitcher by explicit class name, passing the month and that month's
	 * current full-size drawable id as extras; the pick comes back under CALL_CHANGE_BG.
	 */
	public void goToSelectBackground() {
		//Go to select background
		Intent intent_bg = new Intent();
		intent_bg.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.settings.BackgroundImageSwitcher");
		Bundle extras = new Bundle();
		extras.putInt("selectMonth",selectBgMonth);
		int oldBgRes = loadBackgroundSetting(mContext,selectBgMonth);
		extras.putInt("oldBgRes",oldBgRes);
		intent_bg.putExtras(extras);
		startActivityForResult(intent_bg,CALL_CHANGE_BG);
	}

	//read background res from preference
	public int loadBackgroundSettingSmall(Context context,int month) {
		SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int bgRes = 0;
		if(SystemSettings.getW() == 1080) {
			bgRes =  R.drawable.setting_cbg_01_big;
		} else {
			bgRes =  R.drawable.setting_cbg_01;
		}
		int bgIndex = settings.getInt(String.valueOf(month), 0);
		return bgRes + (bgIndex * 2);
	}

	//read background res from preference
	public static int loadBackgroundSetting(Context context,int month) {
		SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int bgIndex = settings.getInt(String.valueOf(month), 0);
		// offset from the first full-size background drawable id
		return 2131165922 + bgIndex;
	}

	//save background res to preference
	public static void setBackgroundSetting(Context context,int month,int bgIndex) {
		// The key is the month number as a string, matching both loaders; commit writes before
		// returning.
		SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		settings.edit().putInt(String.valueOf(month), bgIndex).commit();
	}

	//back to last activity
	public void backToLastActivity() {
		// Reports RESULT_OK whether or not any background was changed.
		setResult(RESULT_OK);
		finish();
	}

	//-----------keyListener-----------//
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// The back key finishes through backToLastActivity, and the event is still passed on to
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	//--------------------------upload photo--------------------------//
	public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	public final int CALL_GALLERY = 5;
	private static final int CROP_IMAGE = 66;
	private static final int CAMERA_IMAGE = 77;
	/**
	 * Set by the photo dialog before the gallery or camera starts; the camera writes its picture
	 * to tmpPhotoFile and the crop step reads that same file.
	 */
	String pic_path = "";
	private File tmpPhotoFile;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;
		switch(requestCode) {
		case CALL_IN_APP:
			// Whether the purchase screen returns OK or cancelled, the unlock flags are checked
			// again and all twelve lock overlays are hidden if the backgrounds are now unlocked.
			if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				for(int i=0;i<12;i++) {
					if(CalendarSettings.getCalendar(this) == true || BuySettings.openCalendarBg == true) {
						lock_background[i].setVisibility(View.GONE);
					}
				}
			}
			break;
		case CALL_CHANGE_BG:
			if(resultCode == RESULT_OK) {
				// The switcher returns a 1-based bgIndex (1 when the extra is missing), and it is
				// stored 0-based; for example bgIndex 4 for month 6 stores 3 under key "6", and
				// tile index 5 gets the first small drawable + 6.
				int bgIndex = data.getIntExtra("bgIndex", 1);
				setBackgroundSetting(mContext,selectBgMonth,bgIndex-1);
				default_background[selectBgMonth - 1].setImageResource(loadBackgroundSettingSmall(this,selectBgMonth));
				default_background[selectBgMonth - 1].postInvalidate();
			}
			break;
		case CROP_IMAGE:
			if (data != null) {
				// Because return-data was requested, the crop activity returns the bitmap inline
				// under "data", which is then scaled to Photo_W by Photo_H.
				Bitmap phototmp = data.getParcelableExtra("data");
				if(phototmp != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(pic_path, opts);
					photo = Bitmap.createScaledBitmap(phototmp, Photo_W, Photo_H, false);
					// createScaledBitmap may hand back the same bitmap when no scaling is needed
					if (photo != phototmp) {
						phototmp.recycle();
					}
					if (photo != null){
						ByteArrayOutputStream out = new ByteArrayOutputStream();			
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);
						byte[] bytes = out.toByteArray();
					}
				}
			}				
			break;
		case CAMERA_IMAGE://call camera
			if(resultCode == RESULT_OK) {
				// Once the camera has written tmpPhotoFile, the photo goes through the crop
				// action, whose result returns as CROP_IMAGE.
				doCropPhoto(tmpPhotoFile);
			}
			break;
		}
	}

	/**
	 * Target size for photos, also sent to the crop step as its aspect ratio.
	 */
	private final int Photo_W = 480;
	private final int Photo_H = 198;

	/**
	 * Offers gallery, camera, or the month background switcher. Picking any item first sets
	 * pic_path and tmpPhotoFile, which the camera and crop steps use.
	 */
	public void selectPhotoDialog() {
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.diary_select_source);
		String g = getResources().getString(R.string.gallery);
		String c = getResources().getString(R.string.selectphoto_camera);
		String ds = "預設背景圖";
		String items[] = { g, c , ds};
		categoryDialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				File vSDCard = Environment.getExternalStorageDirectory();			
				// Rebuilds the external storage path from its parent and name, giving that
				// directory plus /pritara/baby.jpg.
				pic_path = vSDCard.getParent() + "/" + vSDCard.getName() + "/pritara/baby.jpg";
				tmpPhotoFile = new File(pic_path);
				if ( which == 0 ) {
					callGallery();//gallery
				}
				else if ( which == 1) {
					callCamera();//call camera
				}
				else{
					goToSelectBackground();
				}
			}
		});

		categoryDialog.create();
		categoryDialog.show();

	}

	public void callCamera() {
		doTakePhoto();
	}

	public void callGallery() {
		doPickPhotoFromGallery();
	}

	public void doPickPhotoFromGallery() {

		try {
			// Asks the picker to crop to Photo_W:Photo_H and return the bitmap in the result, so
			// it arrives under CROP_IMAGE like the camera path; if no app handles the intent, a
			// toast is shown.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", Photo_W);
			intent.putExtra("aspectY", Photo_H);
			intent.putExtra("outputX", Photo_W);
			intent.putExtra("outputY", Photo_H);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_IMAGE);
		}
		catch(ActivityNotFoundException e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}

	public void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full photo to tmpPhotoFile rather than
			// return it in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
			startActivityForResult(intent, CAMERA_IMAGE);			
		}
		catch(ActivityNotFoundException e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}

	public void doCropPhoto(File f) {
		try {
			// The file is scanned into the media store and its file Uri is then handed to the crop
			// action; any exception here only shows a toast.
			MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() }, new String[] { null }, null);
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", Photo_W);
			intent.putExtra("aspectY", Photo_H);
			intent.putExtra("outputX", Photo_W);
			intent.putExtra("outputY", Photo_H);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_IMAGE);
		} catch (Exception e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the purchase screen for the calendar background item with "show" set to 1; its result
	 * is handled under CALL_IN_APP.
	 */
	public void goToInApp() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle extras = new Bundle();
		extras.putInt("show", 1);
		extras.putString("buyItem", BuySettings.CALENDARBG_ITEM);
		intent.putExtras(extras);
		startActivityForResult(intent,CALL_IN_APP);
	}
}
