/*
 * Shows a gallery of diary backgrounds. Each selection previews the background image in an
 * ImageSwitcher and lays out the cards that belong to it. onItemSelected drives the flow: it reads
 * BuySettings.openDiaryBg to decide which buttons show, records the selection, and calls
 * loadBackground. loadBackground asks BackgroundFactory for the background's cards and places each
 * one through setCardInfo. Any launch extras switch on shop mode, which shows back and unlock
 * buttons. Confirming, or accepting the buy dialog, returns the drawable id and the background
 * number as the activity result.
 */
package com.pritara.CalendarCore.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714Calendar.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets the user pick a diary background from a gallery, previewing it together
 * with its cards, and offers unlocking or buying of locked backgrounds.
 */
public class DiaryBackgroundImageSwitcher extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	/**
	 * A background number from bgOrder, counted from 1, so lookups in openDiaryBg subtract 1.
	 */
	private int selectBgIndex;
	/**
	 * Drawable resource id of the selected thumbnail, returned to the caller as bgNum.
	 */
	private int selectBgId;
	/**
	 * Gallery position of the current selection, as opposed to the background number held in
	 * selectBgIndex.
	 */
	private int selectIndex;
	/**
	 * onCreate sets this true whenever the launching intent carries any extras at all, not only
	 * buyMsg.
	 */
	boolean isFromShop = true;
	String buyMsg = "";
	public final int CALL_IN_APP = 2;
	private ImageSwitcher mSwitcher;
	ImageView okButton, backButton;
	Button buyButton, unlockButton;
	Gallery gallery;
	ViewGroup buyView;
	BackgroundBase mBackgroundBase;	
	AbsoluteLayout mLayout;
	ViewGroup mLayout2;
	/**
	 * Three card slots, indexed by card position in setCardInfo, so a background may have at most
	 * three cards.
	 */
	StickerImageView[] cardView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The width check below reads SystemSettings, so the screen size is recorded there first.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
        SystemSettings.setZoomSize();
		
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only a width of exactly 1080 selects the big layout; every other width, larger ones
		// included, uses the default layout.
		if(SystemSettings.getW()==1080.0f){
			setContentView(R.layout.diary_background_image_switcher_big);
		}else{
			setContentView(R.layout.diary_background_image_switcher);
		}

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// With the factory set, the switcher builds its child views through makeView.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(this);
		okButton=(ImageView)findViewById(R.id.select_ok);
		okButton.setOnClickListener(mOnClickListener);
		
        // The card views must be found before loadBackground runs below, since it hides and fills
        // them.
        cardView = new StickerImageView[3];
        cardView[0] =(StickerImageView)findViewById(R.id.diary_card_view1);
        cardView[0].setOnClickListener(mOnClickListener);
        
        cardView[1] =(StickerImageView)findViewById(R.id.diary_card_view2);
        cardView[1].setOnClickListener(mOnClickListener);
        
        cardView[2] =(StickerImageView)findViewById(R.id.diary_card_view3);
        cardView[2].setOnClickListener(mOnClickListener);
		
		backButton=(ImageView)findViewById(R.id.select_back);
		unlockButton=(Button)findViewById(R.id.select_unlock);
		backButton.setOnClickListener(mOnClickListener);
		unlockButton.setOnClickListener(mOnClickListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromShop = true;
			buyMsg = extras.getString("buyMsg");
		} else {
			isFromShop = false;
		}

		if (isFromShop) {
			backButton.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			unlockButton.setVisibility(View.GONE);
		}
		
		// freebg[0] is 14, the same value as bgOrder[0], so the first preview matches the
		// gallery's first item.
		loadBackground(freebg[0],this);

		buyView = (ViewGroup) findViewById(R.id.diary_bg_buy);
		buyView.setOnClickListener(mOnClickListener);
		
		mLayout=(AbsoluteLayout)findViewById(R.id.diary_bg_ab_layout);
		mLayout.setBackgroundColor(Color.WHITE);
		mLayout2=(ViewGroup)findViewById(R.id.root_layout);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// OK hands back both identifiers: the drawable id as bgNum and the background number
			// as bgIndex.
			if (v.getId() == R.id.select_ok) {
				Intent mIntent = new Intent();
				mIntent.putExtra("bgNum", selectBgId);
				mIntent.putExtra("bgIndex", selectBgIndex);
				setResult(RESULT_OK, mIntent);
				finish();
			} else if (v.getId() == R.id.full_version_buy) {
				if (!isFromShop) {
					goToInApp();
					finish();
				}
			} else if (v.getId() == R.id.diary_bg_buy) {
				if (!isFromShop) {
					goToInApp();
					finish();
				}
			} else if (v.getId() == R.id.select_unlock) {
				// Only a locked background gets the buy dialog; on an unlocked one the tap is
				// ignored.
				if(!BuySettings.openDiaryBg[selectBgIndex-1]){
					showBuyDialog();
				}
			} else if(v.getId()==R.id.select_back){
				finish();
			}
		}
	};

	/**
	 * Sets the same result as the OK button and closes the activity; it is reached only from the
	 * dialog's OK.
	 */
	private void goToShop(){
		Intent mIntent = new Intent();
		mIntent.putExtra("bgNum", selectBgId);
		mIntent.putExtra("bgIndex", selectBgIndex);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	/**
	 * OK in this dialog calls goToShop; Cancel only dismisses it.
	 */
	private void showBuyDialog() {
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(DiaryBackgroundImageSwitcher.this);
		buyAlertDialog.setTitle(R.string.buy_check);
		buyAlertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goToShop();
					}
				});
		buyAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		buyAlertDialog.create();
		buyAlertDialog.show();
	}

	/**
	 * Runs on each gallery selection. It sets button visibility from the lock state and shop mode,
	 * records the selection and rebuilds the preview.
	 */
	public void onItemSelected(AdapterView parent, View v, int position, long id) {

		// bgOrder holds background numbers from 1, so subtract 1 to index openDiaryBg. For example,
		// position 0 gives 14, so openDiaryBg[13] is checked.
		if (BuySettings.openDiaryBg[bgOrder[position]-1]) {
			buyView.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);

			// In shop mode an unlocked background hides OK and labels the unlock button buy_open;
			// tapping it then does nothing, because onClick opens the dialog only for locked
			// backgrounds.
			if (isFromShop) {
				backButton.setVisibility(View.VISIBLE);
				unlockButton
						.setBackgroundResource(R.drawable.shop_btn_1);
				unlockButton.setTextColor(Color.WHITE);
				unlockButton.setVisibility(View.VISIBLE);
				unlockButton.setText(R.string.buy_open);
				okButton.setVisibility(View.GONE);
			} else {
				backButton.setVisibility(View.GONE);
				unlockButton.setVisibility(View.GONE);
			}
		} else {
			// A locked background can still be chosen when CalendarSettings.getCalendar returns
			// true; otherwise the buy panel takes the place of OK.
			if (CalendarSettings.getCalendar(this)) {
				buyView.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
			} else {
				buyView.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
			}

			if (isFromShop) {
				backButton.setVisibility(View.VISIBLE);
				unlockButton
						.setBackgroundResource(R.drawable.shop_btn_1);
				unlockButton.setTextColor(Color.WHITE);
				unlockButton.setVisibility(View.VISIBLE);
				unlockButton.setText(R.string.buy_openlock);
			} else {
				backButton.setVisibility(View.GONE);
				unlockButton.setVisibility(View.GONE);
			}
		}
		cardView[0].setVisibility(View.GONE);
		cardView[1].setVisibility(View.GONE);    
		cardView[2].setVisibility(View.GONE);
		cardView[0].postInvalidate();
		cardView[1].postInvalidate();
		cardView[2].postInvalidate();
		// mThumbIds and bgOrder are parallel. Position 2 gives background 18 and diary_bg_018, so
		// reorder both together.
		selectBgId = mThumbIds[position];
		selectBgIndex = bgOrder[position];
		selectIndex = position;
		loadBackground(bgOrder[position],this);
		// On OutOfMemoryError, the switcher background is tried once more after System.gc(). A
		// second failure is swallowed, and the switcher keeps what it already showed.
		try {
			mSwitcher.setBackgroundResource(mThumbIds[position]);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				mSwitcher.setBackgroundResource(mThumbIds[position]);
			} catch (OutOfMemoryError e2) {
				System.gc();
			}
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Only freebg[0] is read, as the background loaded in onCreate.
	 */
	private Integer[] freebg = { 14, 1, 2, 18 };
	
	
	/**
	 * Background numbers in gallery order, counted from 1. Entry n pairs with mThumbIds[n], and
	 * each value minus 1 indexes BuySettings.openDiaryBg.
	 */
	private Integer[] bgOrder = { 14, 1, 18, 2, 9, 10, 11, 12, 13, 3, 4, 7, 8,
			16, 17, 6, 5, 15, 19, 20 };
	
	
	/**
	 * Thumbnails in gallery order. Its length sets the gallery item count through
	 * ImageAdapter.getCount.
	 */
	private Integer[] mThumbIds = { R.drawable.diary_bg_014,
			R.drawable.diary_bg_001, R.drawable.diary_bg_018, R.drawable.diary_bg_002,
			R.drawable.diary_bg_009, R.drawable.diary_bg_010, R.drawable.diary_bg_011, 
			R.drawable.diary_bg_012,R.drawable.diary_bg_013 , R.drawable.diary_bg_003,
			R.drawable.diary_bg_004, R.drawable.diary_bg_007, R.drawable.diary_bg_008,
			R.drawable.diary_bg_016, R.drawable.diary_bg_017, R.drawable.diary_bg_006,
			R.drawable.diary_bg_005, R.drawable.diary_bg_015, R.drawable.diary_bg_019,
			R.drawable.diary_bg_020

	};

	/**
	 * Builds each child of the ImageSwitcher: black, fit-centered and wrap-sized. onItemSelected
	 * sets the switcher's own background, not these children's images.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return i;
	}

	/**
	 * Feeds the gallery from mThumbIds. getItem and getItemId both return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled ImageView when one is given, but decodes the bitmap afresh on every
		 * call. inPurgeable lets platforms that honour it reclaim the pixel memory.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = (ImageView) convertView;
			if (i == null) {
				i = new ImageView(mContext);
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;

			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
					mThumbIds[position], options);

			i.setImageBitmap(bm);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return i;
		}
	}

	// ===========================================================================
	public void loadBackground(int currentBackground, Context mContext){
		// Builds the background object for a background number, hides all three card views and
		// runs its initSetting. It then places each of its cards; a card whose image cannot be
		// read stays hidden.
		Log.d("DiaryBackgroundImageSwitcher", "loadBackground = " + currentBackground);
		mBackgroundBase = BackgroundFactory.createBackground(currentBackground,mContext);
		ArrayList<CardInfo> mCardInfo = mBackgroundBase.getCardInfos();
		cardView[0].setVisibility(View.GONE);
		cardView[1].setVisibility(View.GONE);    
		cardView[2].setVisibility(View.GONE);
		mBackgroundBase.initSetting();
	  	for(int i=0; i<mCardInfo.size(); ++i){	  		
	  		// Card sizes and positions are truncated to int. Zoom and rotation go in as 0, so
	  		// setCardInfo skips its zoom step and rotates by 0 degrees. The w and h passed here
	  		// are not used for sizing.
	  		setCardInfo(Uri.parse(mCardInfo.get(i).getImgUri()), (int) (mCardInfo.get(i).getW()),(int) (mCardInfo.get(i).getH()),(int) (mCardInfo.get(i).getX()),(int) (mCardInfo.get(i).getY()), 0.0f, 0.0f, i);
	  	}
	  	
	}
	// ===========================================================================
	public void setCardInfo(Uri imgURI, int w, int h, int x, int y, float zoom, float degrees, int index){
		// Loads the card image from its URI, scales it by zoom if zoom is positive, rotates it,
		// and rescales it by SystemSettings' zoom factors. It then shows the result at (x, y). The
		// size comes from the image itself, not from w and h.
		int view_x, view_y,orgWidth, orgHeight;
		float zoomXSize, zoomYSize;
		Matrix mMatrix = new Matrix();
		int icon_x = x;
		int icon_y = y;
		float icon_d = degrees;
		float icon_zoom = zoom;
		Bitmap bitmap;
		boolean iconExist = true;
		// When the image cannot be read, a placeholder is decoded but iconExist stays false, so
		// this slot is left hidden.
		try{
		   bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgURI);
		}catch (IOException e){
			iconExist = false;
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diary_new);
		}
		
		if(iconExist){
			Bitmap scaledBitmap;
			// A zoom of 0 or below keeps the original bitmap. For example, zoom 0.5 on a 200x100
			// image gives 100x50.
			if(icon_zoom>0.0f){
				int imgWidth = (int)(bitmap.getWidth()*icon_zoom);
				int imgHeight = (int)(bitmap.getHeight()*icon_zoom);
				scaledBitmap = Bitmap.createScaledBitmap(bitmap,imgWidth ,imgHeight ,true);
		        // Below Jelly Bean, the source bitmap is recycled at once to release its native
		        // memory.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				bitmap.recycle();}
			} else {
				scaledBitmap = bitmap;
			}
		
	        mMatrix.setRotate(icon_d);
	        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), mMatrix, true);	
	        zoomXSize = SystemSettings.getZoomXSize();
	        zoomYSize = SystemSettings.getZoomYSize();
	        
	        Bitmap cardBitmap = null;
	        try {
	        	// The target size uses the original bitmap's dimensions times the screen factors,
	        	// not the rotated bitmap's. With zoom 0, 0 degrees and factors of 1.5, a 200x100
	        	// image becomes 300x150.
	        	cardBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int)(bitmap.getWidth()*zoomXSize), (int)(bitmap.getHeight()*zoomYSize), true);  	
	        } catch (java.lang.OutOfMemoryError e) {
	            System.gc();
	            try {
	            	cardBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int)(bitmap.getWidth()*zoomXSize), (int)(bitmap.getHeight()*zoomYSize), true); 
	            } catch (java.lang.OutOfMemoryError e2) {
	            	System.gc();
	            	// Without the scaled bitmap this card stays hidden.
	            	return;
	            }
	        }
			
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	        rotatedBitmap.recycle();}
	        
	    	view_x = icon_x;
			view_y = icon_y;
	    	orgWidth = cardBitmap.getWidth();
			orgHeight = cardBitmap.getHeight();
			
			cardView[index].setUri(imgURI);
			cardView[index].setImageBitmap(cardBitmap);
			
			// The view is sized to the final bitmap, and x and y are used as given, without the
			// screen zoom factors.
			AbsoluteLayout.LayoutParams mParams=new AbsoluteLayout.LayoutParams(orgWidth, orgHeight, view_x, view_y);
			cardView[index].setLayoutParams(mParams);
			
			cardView[index].setVisibility(View.VISIBLE);
		}
	}
	// ===========================================================================
	public void goToInApp() {
		// Opens the purchase activity by explicit class name, with show=1 and the diary-background
		// item, and does not wait for a result. Both callers finish this activity right after.
		Intent mIntent = new Intent();
		mIntent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1);
		bundle.putString("buyItem", BuySettings.DIARYBG_ITEM);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}
}
