/*
 * Shows a full-screen single-note editor whose text lives under the key "content" in the private
 * "Preference" shared preferences. onCreate picks a layout by screen width, scales the editor's
 * line spacing by the system zoom factor, loads the stored note and wires the three toolbar images
 * to one shared listener. Back, whether the toolbar image or the hardware key, saves and finishes
 * with RESULT_OK; save writes without leaving; delete asks for confirmation before emptying and
 * saving. An ad banner is set up only when neither the calendar setting nor the removeAds purchase
 * flag is on.
 */
package com.pritara.CalendarCore.quickmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;
import com.evvoria.AdMobPlugin;

public class QuickMemoActivity extends Activity {

	ImageView backButton ;
	ImageView clearButton ;
	ImageView saveButton ;
	EditText editText ;
	
	ViewGroup mLayout ;
	
	/**
	 * Holds the activity itself so the click listener can build the delete dialog with an activity
	 * context.
	 */
	Context mContext ;
	
	/**
	 * Stays null when ads are suppressed; it is only created in the ad branch of onCreate.
	 */
	AdMobPlugin mAdMobPlugin ;
	
	/**
	 * listener所有按鈕的監聽者
	 */
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Dispatches by view id; the back branch saves before finishing so the latest text is
		// stored on the way out.
		public void onClick(View v) {
			
			if(v.getId()==R.id.quickmemo_back){
				
				
				saveQuickMemo();
				backToLastActivity();
			}
			else if(v.getId()==R.id.quickmemo_delete){
				showDeleteAlertDialog(mContext);
			}
			else if(v.getId()==R.id.quickmemo_save){
				saveQuickMemo();
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is handed to SystemSettings before any getW or getZoomYSize call below.
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		
		if(SystemSettings.getW() == 1080){
			setContentView(R.layout.quick_memo_big);
		}else{
			setContentView(R.layout.quick_memo);
		}
		
		mLayout = (ViewGroup)findViewById(R.id.root_layout);
		
		mContext = this ;
		
		editText = (EditText)findViewById(R.id.quickmemo_edit);
		
		// Extra spacing is the dimension times the zoom factor, and the same factor is also the
		// multiplier; for example a 10px dimension at zoom 1.5 gives 15px extra and a 1.5
		// multiplier.
		int lineSpace = (int) (getResources().getDimension(R.dimen.quickmemo_edit_lineSpacingExtra) * SystemSettings.getZoomYSize());
		Log.d("xxxxxxxxxxxxxxxxxx,", "SystemSettings.getZoomYSize()" + SystemSettings.getZoomYSize() );
		editText.setLineSpacing(lineSpace, SystemSettings.getZoomYSize());
		
		// Widths 320 and 480 keep the layout's own top margin; every other width replaces it with
		// the scaled padding dimension.
		if(SystemSettings.getW() != 320 && SystemSettings.getW() != 480 ){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
			int topPadding =  (int) (getResources().getDimension(R.dimen.quickmemo_edit_paddingTop) * SystemSettings.getZoomYSize());
			params.topMargin = topPadding ;
			
			editText.setLayoutParams(params);
		}
		
        backButton = (ImageView) findViewById(R.id.quickmemo_back);
        clearButton = (ImageView) findViewById(R.id.quickmemo_delete);
        saveButton = (ImageView) findViewById(R.id.quickmemo_save);

        backButton.setOnClickListener(mOnClickListener);
        clearButton.setOnClickListener(mOnClickListener);
        saveButton.setOnClickListener(mOnClickListener);
        
        // Loading must come after editText is looked up, since loadQuickMemo writes the stored
        // text into it.
        loadQuickMemo();
        
        // Purchase state is loaded before removeAds is read in the next check.
        BuySettings.loadDB(this);
		
		if ( CalendarSettings.getCalendar(this) || BuySettings.removeAds ) {
			if(mAdMobPlugin != null)
	    		mAdMobPlugin.closeAd();
		}
		else
		{
			mAdMobPlugin = new AdMobPlugin(this);
			mAdMobPlugin.initLayout(1);
			
			Drawable deleteIcon ;
			if(SystemSettings.getW() == 1080 ){
				deleteIcon = getResources().getDrawable(R.drawable.tool_del_big);
			}else{
				deleteIcon = getResources().getDrawable(R.drawable.tool_del);
			}
			
			
			// The last argument is the intrinsic height of the delete icon that matches the chosen
			// layout size.
			mAdMobPlugin.showBanner(
					"ca-app-pub-0000000000000000/0000000000",
					"",
    				"",
    				"SB", 
    				"pc",
    				0, 
    				deleteIcon.getIntrinsicHeight());
				
		}
        
	}
	
	/**
	 * Only the positive button clears the note; cancel closes the dialog and leaves both the
	 * editor and the stored note unchanged.
	 */
	public void showDeleteAlertDialog(Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				clearQuickMemo();

			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create();
		builder.show();
	}
	
	private void saveQuickMemo(){
		
		String memoString = editText.getText().toString();
		
		// Each save overwrites the single stored note; commit writes synchronously before
		// returning.
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	settings.edit().putString("content", memoString).commit();
	}
	
	private void loadQuickMemo(){

		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	// Falls back to empty text when nothing has been saved yet.
    	String memoString = settings.getString("content", "");
    	
    	editText.setText(memoString);
    	
	}
	
	private void clearQuickMemo(){
		editText.setText("");
    	
    	// Saving right away means the empty note is persisted even if the user never presses save
    	// afterwards.
    	saveQuickMemo();
	}
	
	/**
	 * A key is reported as handled when super handles it. Back saves and finishes, like the
	 * on-screen back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = super.onKeyDown(keyCode, event);
		
		// Back runs the same save-and-finish as the toolbar back button, after super has already
		// seen the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveQuickMemo();
			backToLastActivity();
		}
		
		return handled;
		
	}
	
	public void backToLastActivity() {

		// No data intent is attached, so the caller receives only RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();

	}
	
}
