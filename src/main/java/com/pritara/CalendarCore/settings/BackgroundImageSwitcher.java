/*
 * Lets the user pick a month background from 19 drawables shown in a Gallery, with the current
 * choice previewed full size in an ImageSwitcher. The launching intent supplies selectMonth, which
 * picks the small month preview, and oldBgRes, which preselects the background now in use. Each
 * gallery selection updates the preview and records the resource id and position. The OK image
 * returns these as bgNum and a 1-based bgIndex with RESULT_OK and then finishes. The thumbnail and
 * image arrays list the same drawables in the same order, so one gallery position indexes both.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

/**
 * The activity serves as both the gallery's selection listener and the switcher's view factory.
 */
public class BackgroundImageSwitcher extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory{
	private ImageSwitcher mSwitcher;
	
	ImageAdapter mImageAdapter;
	ImageView monthView;
	ImageView okButton;
	Gallery gallery;
	
	/**
	 * Starts at 1, but onCreate replaces it with the selectMonth extra.
	 */
	private int selectMonth = 1;
	/**
	 * Holds the 0-based gallery position of the current choice; this field and selectBgId stay 0
	 * until onItemSelected first runs.
	 */
	private int selectBgIndex ;
	private int selectBgId ;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId()==R.id.select_ok) {
				Intent intent = new Intent() ;
				intent.putExtra("bgNum", selectBgId);
				// The index is returned 1-based: position 0 (month_bg_01) sends 1, and position 18
				// sends 19.
				intent.putExtra("bgIndex", selectBgIndex+1);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
	};
	
	private Integer[] mThumbIds = {
            R.drawable.month_bg_01,R.drawable.month_bg_02,R.drawable.month_bg_03,R.drawable.month_bg_04,
            R.drawable.month_bg_05,R.drawable.month_bg_06,R.drawable.month_bg_07,R.drawable.month_bg_08,
            R.drawable.month_bg_09,R.drawable.month_bg_10,R.drawable.month_bg_11,R.drawable.month_bg_12,
            R.drawable.month_bg_13,R.drawable.month_bg_14,R.drawable.month_bg_15,R.drawable.month_bg_16,
            R.drawable.month_bg_17,R.drawable.month_bg_18,R.drawable.month_bg_19
    };	
	
	private Integer[] mImageIds = {
            R.drawable.month_bg_01,R.drawable.month_bg_02,R.drawable.month_bg_03,R.drawable.month_bg_04,
            R.drawable.month_bg_05,R.drawable.month_bg_06,R.drawable.month_bg_07,R.drawable.month_bg_08,
            R.drawable.month_bg_09,R.drawable.month_bg_10,R.drawable.month_bg_11,R.drawable.month_bg_12,
            R.drawable.month_bg_13,R.drawable.month_bg_14,R.drawable.month_bg_15,R.drawable.month_bg_16,
            R.drawable.month_bg_17,R.drawable.month_bg_18,R.drawable.month_bg_19
    };	
	  
    /**
     * Supplies the gallery thumbnails; getItem and getItemId both return the position itself, so
     * callers map positions through the arrays.
     */
    public class ImageAdapter extends BaseAdapter{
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
        
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, but its bitmap is decoded again from the resource on
            // every call.
            ImageView iv = (ImageView) convertView;
        	
        	if(iv==null)
        		iv = new ImageView(mContext);
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        	Bitmap bm = BitmapFactory.decodeResource(
                            mContext.getResources(), mThumbIds[position], options);
        	iv.setImageBitmap( bm );
        	
            // Wrap-content params with adjusted bounds let each thumbnail size itself from the
            // decoded bitmap's aspect ratio.
            iv.setAdjustViewBounds( true );
        	iv.setLayoutParams( new android.widget.Gallery.LayoutParams(
        						ViewGroup.LayoutParams.WRAP_CONTENT, 
        						ViewGroup.LayoutParams.WRAP_CONTENT) );
            
            return iv;
        }
    }	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(SystemSettings.getW() == 1080){
			setContentView(R.layout.month_background_image_switcher_big);
		}else{
			setContentView(R.layout.month_background_image_switcher);
		}
        
		Bundle params = getIntent().getExtras();
		// Bundle.getInt yields 0 when selectMonth is absent.
		selectMonth = params.getInt("selectMonth");
		
		// Resource id of the background in use, matched against mImageIds further down.
		int oldBgRes = params.getInt("oldBgRes");
		
		mSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		monthView = (ImageView)findViewById(R.id.month_view);

		// month preview drawables start at this resource id; their order depends on the app variant
		if ( getApplicationContext().getPackageName().equals("com.pritara.P714Calendar") ) 
		{
			// Offsets from the base id work like this: in this package month 1 adds 0 and each
			// later month adds its own number, so month 3 adds 3; in other packages the offset is
			// (month-1)*2, so month 3 adds 4.
			if (selectMonth>1) 
				monthView.setBackgroundResource(2131165909 + selectMonth);
			else
				monthView.setBackgroundResource(2131165909 + selectMonth-1);
		}
		else
			monthView.setBackgroundResource(2131165909 + (selectMonth-1)*2);
		
		okButton = (ImageView)findViewById(R.id.select_ok);
		
		okButton.setOnClickListener(mOnClickListener);
		
        // The factory is set before any image is pushed, because the switcher creates its child
        // views through makeView.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        
        gallery = (Gallery) findViewById(R.id.gallery);
      
        mImageAdapter = new ImageAdapter(this);
        
        gallery.setAdapter(mImageAdapter);
        gallery.setOnItemSelectedListener(this);  
        
        // select the current calendar background
        for(int i = 0 ; i < mImageIds.length ; i++ ){
			// Stops at the first match; if oldBgRes is not in the list, no selection is made here.
			if(oldBgRes == mImageIds[i]){
				gallery.setSelection(i,true);
				break ;
			}
		}
    }
    
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// The preview and the recorded choice change together, so OK returns the image currently
		// previewed.
		mSwitcher.setImageResource(mImageIds[position]);
		
		selectBgId = mImageIds[position] ;
		selectBgIndex = position ;
		
	}

	public void onNothingSelected(AdapterView parent) {
		
	}

	/**
	 * Called by the ImageSwitcher to create its child views; each one fills the switcher on a
	 * black background and fits the image inside without cropping.
	 */
	public View makeView() {
		
		ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        
        i.setScaleType(ImageView.ScaleType.FIT_CENTER );
		i.setLayoutParams( new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT ,
                                    ViewGroup.LayoutParams.FILL_PARENT ));
        return i;
	}

}
