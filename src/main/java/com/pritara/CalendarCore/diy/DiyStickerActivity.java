/*
 * Runs a full-screen editor where the user draws a sticker and saves it as a small PNG. One click
 * listener routes the toolbar buttons to the drawing view: pen or eraser mode, color, shape, undo,
 * a new canvas, save and back. A touch listener turns drags on the size button into a slider that
 * sets the pen width. The activity's fields hold the current color, width, mode and whether save
 * was pressed; they are kept in step with the view and decide the result returned on finish.
 * Saving writes the PNG file before storeImage reads it back into the database.
 */
package com.pritara.CalendarCore.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714Calendar.R;
import com.evvoria.AdMobPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DiyStickerActivity extends Activity {

	/**
	 * Returned instead of RESULT_OK (-1) once save has been pressed, so the caller can tell a save
	 * from a plain exit.
	 */
	public static final int RESULT_SAVE = 1;
	public final int CALL_DIY_STICKER = 1 ;
	ImageView backButton;
	CheckBox penButton;
	CheckBox eraserButton;
	ImageView colorButton;
	ImageView undoButton;
	ImageView saveButton;
	ImageView shapeButton;
	ImageView sizeButton;
	ImageView newButton;
	DiyDrawView diyView;
	boolean savePressed = false;
	private Paint   currentPaint;
	/**
	 * Default width 5 equals the slider's minimum, because the width formula adds 5 to a zero
	 * offset.
	 */
	int penSize = 5 ;
	int selectColor = Color.RED ;
	boolean penMode = true ;
	/**
	 * Last touch position, used as the reference for each drag step of the size slider.
	 */
	int tmpX,tmpY ;
	Context mContext ;
	ColorPickerDialog shapePickerDlg;   
	ViewGroup mLayout;
	AdMobPlugin mAdMobPlugin;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// A 1080-pixel-wide screen gets the larger layout; every other width uses the standard
		// one.
		if(SystemSettings.getW()==1080){
			setContentView(R.layout.diy_sticker_big);}
		else{
			setContentView(R.layout.diy_sticker);}
		mContext = this ;
		backButton = (ImageView)findViewById(R.id.diy_back_button);
		penButton = (CheckBox)findViewById(R.id.diy_pen_button);
		eraserButton = (CheckBox)findViewById(R.id.diy_eraser_button);
		colorButton = (ImageView)findViewById(R.id.diy_color_button);
		undoButton = (ImageView)findViewById(R.id.diy_undo_button);
		saveButton = (ImageView)findViewById(R.id.diy_save_button);
		shapeButton = (ImageView)findViewById(R.id.diy_shape_button);
		sizeButton = (ImageView)findViewById(R.id.diy_size_button);
		sizeButton.setOnClickListener(mOnClickListener);
		sizeButton.setOnTouchListener(mOnTouchListener);
		newButton = (ImageView)findViewById(R.id.diy_new_button);
		diyView = (DiyDrawView)findViewById(R.id.drawingSurface);
	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The real display size is recorded before the zoom factors are read.
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		
		float zoom_x = SystemSettings.getZoomXSize();
		float zoom_y = SystemSettings.getZoomYSize();
		
		// On a 320x480 screen no scaling is applied, so the dimension values are used as they are.
		if(SystemSettings.getW()==320&&SystemSettings.getH()==480){
			zoom_x = 1 ;
			zoom_y = 1 ;
		}
		
		// Dimension values are scaled by the screen's zoom factors; for example, 300 px at zoom
		// 1.5 gives 450 px.
		int diy_x = (int)(getResources().getDimension(R.dimen.diy_draw_x) * zoom_x);
		int diy_y = (int)(getResources().getDimension(R.dimen.diy_draw_y) * zoom_y);
		int diy_w = (int)(getResources().getDimension(R.dimen.diy_draw_w) * zoom_x);
		int diy_h = (int)(getResources().getDimension(R.dimen.diy_draw_h) * zoom_y);
		
		RelativeLayout.LayoutParams Params =  (RelativeLayout.LayoutParams)diyView.getLayoutParams();
		Params.leftMargin = diy_x;
		Params.topMargin = diy_y;
		Params.width = diy_w;
		Params.height = diy_h;
		diyView.setLayoutParams(Params);
		
		diyView.setColor(selectColor);
		diyView.setSize(penSize);
		backButton.setOnClickListener(mOnClickListener);
		penButton.setOnClickListener(mOnClickListener);
		eraserButton.setOnClickListener(mOnClickListener);
		colorButton.setOnClickListener(mOnClickListener);
		undoButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		shapeButton.setOnClickListener(mOnClickListener);
		newButton.setOnClickListener(mOnClickListener);
		// The two checkboxes act as a radio pair and always show opposite states.
		penButton.setChecked(penMode);
		eraserButton.setChecked(!penMode);
		diyView.undo();
		diyView.postInvalidate();
		
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
		BuySettings.loadDB(this);
		if (CalendarSettings.getCalendar(this)||BuySettings.removeAds) {
			if(mAdMobPlugin!=null)
				mAdMobPlugin.closeAd();
		}else{
			mAdMobPlugin = new AdMobPlugin(this) ;
			mAdMobPlugin.initLayout(0);
			mAdMobPlugin.showBanner("ca-app-pub-0000000000000000/0000000000", "", "", "SB", "bc", 0,0);
		}
	}
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// The slider's travel length; a 1080-wide screen uses the larger value.
			int size_w =  (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w);
			if(SystemSettings.getW()==1080)
				size_w =  (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w_big);
			final int action = event.getAction();
			final int mX =(int) event.getX();
			final int mY =(int) event.getY();
			final int dimen_x =  (int) mContext.getResources().getDimension(R.dimen.diy_sizebar2_x);
			// Only the size button has this listener attached, but the id is still checked.
			if(v.getId() == R.id.diy_size_button){
				RelativeLayout.LayoutParams Params =  (RelativeLayout.LayoutParams)v.getLayoutParams();				
				switch (action) { 
				
				case MotionEvent.ACTION_DOWN: { 
					// Remembers where the finger went down so that MOVE can shift the margin by
					// the difference.
					tmpX = mX;
					tmpY = mY;
					break;
				}
				case MotionEvent.ACTION_MOVE: { 			
					Params.leftMargin = Params.leftMargin + (mX-tmpX);
					// The margin is clamped to the track [dimen_x, dimen_x + size_w].
					if(Params.leftMargin > dimen_x+size_w)
						Params.leftMargin = dimen_x+size_w;				
					if(Params.leftMargin < dimen_x)
						Params.leftMargin = dimen_x;
					// This reapplies the old penSize; the size is recomputed only on ACTION_UP.
					diyView.setSize(penSize);
					sizeButton.setLayoutParams(Params);
					sizeButton.postInvalidate();
					break;
				}
				
				case MotionEvent.ACTION_UP:{
					Params.leftMargin = Params.leftMargin + (mX-tmpX);
					if(Params.leftMargin > dimen_x+size_w)
						Params.leftMargin = dimen_x+size_w;				
					if(Params.leftMargin < dimen_x)
						Params.leftMargin = dimen_x;
					// pen size grows with the slider offset
					penSize = (Params.leftMargin - dimen_x) /20 + 5;		
					Log.d("DiyStickerActivity", "a:" + (Params.leftMargin - dimen_x) );
					diyView.setSize(penSize);
					sizeButton.setLayoutParams(Params);
					sizeButton.postInvalidate();					
					// Resets the reference point so that the next drag starts from the release
					// position.
					tmpX = mX;
					tmpY = mY;
					break;
				} 			
				}
			}

			// Returning false lets the view's normal touch handling, including its click listener,
			// still run; onClick has no branch for the size button.
			return false;
		}
		
	};
	private OnClickListener mOnClickListener = new OnClickListener(){

		// Each toolbar button is matched by view id, and an unknown id does nothing.
		public void onClick(View v) {
			
			if(v.getId() == R.id.diy_back_button){				
				backToLastActivity();
			}			
			else if(v.getId() == R.id.diy_pen_button){
				penMode = true ;
				penButton.setChecked(penMode);
				eraserButton.setChecked(!penMode);
				diyView.setPenMode(DiyDrawView.PEN_MODE);
			}
			else if(v.getId() == R.id.diy_color_button){
				colorPickerShow();
			}
			else if(v.getId() == R.id.diy_undo_button){
				diyView.undo();
				diyView.postInvalidate();;
			}
			else if(v.getId() == R.id.diy_save_button){
				// The flag is set before the purchase check, so the result is RESULT_SAVE even
				// when the sticker limit stops the save.
				savePressed = true ;
				// When the calendar setting is on or the sticker item has been bought, saving has
				// no limit; otherwise 8 or more stored stickers opens the purchase screen and
				// skips saving.
				if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiySticker) {
					saveToSDCard();
					backToLastActivity();
				}else{
					ArrayList<Uri> userIconPath = StickerBookActivity.getDBSticker(mContext);			
					if(userIconPath.size()>= 8){
						goToInApp();
						backToLastActivity();
					}else{
						saveToSDCard();
						backToLastActivity();
					}
				}
			}
			else if(v.getId() == R.id.diy_eraser_button){
				penMode = false ;
				penButton.setChecked(penMode);
				eraserButton.setChecked(!penMode);
				diyView.setPenMode(DiyDrawView.ERASER_MODE);
			}
			else if(v.getId() == R.id.diy_shape_button){				
				shapePickerShow();
			}
			else if(v.getId() == R.id.diy_new_button){
				// The paths are cleared before a new canvas is created, then a redraw is
				// requested.
				diyView.clearPath();
				diyView.createNew();
				diyView.postInvalidate();
			}
		}
		
	};
	
	/**
	 * Writes a PNG named usersticker_ plus the current milliseconds under pritara on external
	 * storage, then records it in the database.
	 */
	public void saveToSDCard(){		
		long now = System.currentTimeMillis();
		String fileName = "usersticker_" + now ;
		String strPath = Environment.getExternalStorageDirectory().toString();
		// The pritara directory is not created here; if it is missing, opening the stream fails
		// and the error toast is shown.
		File file = new File(strPath+"/pritara/" , fileName + ".png");			
		try {
			OutputStream fOut = new FileOutputStream(file);					
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap compressMap = null ;
			// The capture uses the unscaled draw dimensions from the view's top-left corner, even
			// though onCreate sized the view with the zoom factors.
			int dimen_w =  (int) mContext.getResources().getDimension(R.dimen.diy_draw_w);
			int dimen_h =  (int) mContext.getResources().getDimension(R.dimen.diy_draw_h);
			int diy_icon_w , diy_icon_h ;
			if(SystemSettings.getW() == 1080.0 ) {
				diy_icon_w =  (int) mContext.getResources().getDimension(R.dimen.diy_icon_w_big);
				diy_icon_h =  (int) mContext.getResources().getDimension(R.dimen.diy_icon_h_big);
			}else{
				diy_icon_w =  (int) mContext.getResources().getDimension(R.dimen.diy_icon_w);
				diy_icon_h =  (int) mContext.getResources().getDimension(R.dimen.diy_icon_h);
			}
			Bitmap bitmap = diyView.getBitmapFromView(0, 0, dimen_w, dimen_h);
			// A null capture closes and drops the file and returns before the success toast.
			if (bitmap == null) {
				fOut.close();
				file.delete();
				Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
				return ;
			}
			// The capture is scaled to icon size, with a larger icon on 1080-wide screens.
			compressMap = Bitmap.createScaledBitmap(bitmap, diy_icon_w, diy_icon_h, true);
			if(compressMap != null) {
				// The same scaled image is compressed into the file and into a memory buffer.
				compressMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				compressMap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			fOut.flush();
			// The file must be closed before storeImage, because storeImage reads it back from
			// disk.
			fOut.close();
			if (bitmap != null)
				bitmap.recycle();
			if (compressMap != null)
				compressMap.recycle();						
			storeImage(fileName,os.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
			return ;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
			return ;
		}
		Toast.makeText(this, R.string.diy_sticker_save, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Apart from the null check, insertByte is not used; the bytes saved are read again from the
	 * PNG on disk.
	 */
	public void storeImage (String fileName, byte[] insertByte ) {
		
		if (insertByte == null)
				return ;
		
	    // The store_image table is created here before any image is saved to it.
	    DatabaseHelper iGameDB = new DatabaseHelper(mContext,null, null, 1);	    
	    iGameDB.setTable("store_image");    
	    iGameDB.createTable();
	    
	    String strPath = Environment.getExternalStorageDirectory().toString()+"/pritara/";
	    File imagefile = new File(strPath, fileName + ".png" );
	    FileInputStream fis = null;
	    // The buffer is sized from the file length; a missing file gives length 0, so an empty
	    // array is saved.
	    byte[] data = new byte[(int) imagefile.length()];

	    try {
	        fis = new FileInputStream(imagefile);
	        try {
	            fis.read(data);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        try {
	            fis.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	
	    // The database entry is keyed by the file name without its .png extension.
	    iGameDB.saveImage(fileName, data);    
	    iGameDB.close();	    
	}
	
	public void colorPickerShow(){		
		// Only colorChanged does anything; it updates selectColor so that the next dialog opens
		// with the last chosen color.
		ColorPickerDialog colorPickerDlg= new ColorPickerDialog(this,  
				new ColorPickerDialog.OnColorChangedListener() {    

					public void ShapeChanged(int shape, int color) {

					}
					public void ShapeColorChanged(int color) {
						
					}
					public void colorChanged(int color) {
						selectColor = color ;
						diyView.setColor(selectColor);
					}
		        }, selectColor);
		colorPickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorPickerDlg.getWindow().setBackgroundDrawableResource( R.drawable.diy_board );
        if(SystemSettings.getW()==1080){
        	colorPickerDlg.setContentView(R.layout.color_picker_big);}
        else{
        	colorPickerDlg.setContentView(R.layout.color_picker);}
		// The content view has to be set before setColorPickView.
		colorPickerDlg.setColorPickView();
		colorPickerDlg.show();
	}
	
	public void shapePickerShow(){
		// Only the ShapeChanged callback is used; it places the chosen shape in its color on the
		// drawing view.
		ColorPickerDialog shapePickerDlg = new ColorPickerDialog(this,
				new ColorPickerDialog.OnColorChangedListener() {

			public void colorChanged(int color) {

			}
			public void ShapeColorChanged(int color) {
				
			}
			public void ShapeChanged(int shape, int color) {
				diyView.setPasteBitmap(shape,color);
				diyView.postInvalidate();
			}
		}, 0);
		shapePickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shapePickerDlg.getWindow().setBackgroundDrawableResource( R.drawable.diy_board );
        if(SystemSettings.getW()==1080){
        	shapePickerDlg.setContentView(R.layout.shape_picker_big);}
        else{
        	shapePickerDlg.setContentView(R.layout.shape_picker);}
		shapePickerDlg.setColorPickView();
		shapePickerDlg.setGridView();
		shapePickerDlg.show();
	}
	public void backToLastActivity(){
    	// The view's images are released before the activity finishes.
    	diyView.releaseImage();
    	if(savePressed)
    		setResult(RESULT_SAVE);
    	else
    		setResult(RESULT_OK);
		finish();
    }
    public void goToInApp() {
    	Intent intent = new Intent();
		// Opens the purchase screen by explicit class name, with the DIY sticker item and show set
		// to 0.
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle mBundle = new Bundle();							
		mBundle.putInt("show", 0);
		mBundle.putString("buyItem", BuySettings.DIYSTICKER_ITEM);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
}
