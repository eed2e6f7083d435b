/*
 * Shows the help pages as a strip of thumbnails with the selected page enlarged above it. The
 * gallery's adapter serves mImageIds as thumbnails. Each selection reaches onItemSelected, which
 * loads the same drawable into the switcher, so the new page fades in over the old one in a view
 * built by makeView. The Back key finishes with RESULT_OK instead of the default cancelled result.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.P714Calendar.R;

/**
 * Help pages: a gallery of page thumbnails and the chosen page in full. Started from Settings
 * with no extras, and from the event screen with "eventHelp" = 1, which opens on the event time
 * page. Back closes it.
 */
public class HowToImageSwitcher extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory{
	public static final String DEBUG = "com.pritara.P714Calendar.HowToImageSwitcher";
	
	// page that explains the event time settings
	static final int EVENT_HELP_PAGE = 3;
	
	private ImageSwitcher mSwitcher;
	Gallery gallery;
	Context mContext;
	
	/**
	 * A gallery position indexes straight into this array, so EVENT_HELP_PAGE must stay below its
	 * length; 3 is the fourth and last entry.
	 */
	private Integer[] mImageIds = {
			R.drawable.howto_page_1, R.drawable.howto_page_2,
			R.drawable.howto_page_3, R.drawable.howto_page_4
	};
	
	public class ImageAdapter extends BaseAdapter{
		public int getCount() {
			return mImageIds.length;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only its image is replaced. Its layout params are set
			// every time, so every cell gets wrap-content width and full height.
			ImageView iv = (ImageView) convertView;
			if(iv==null)
				iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.how_to_image_switcher);
		mContext = this;
		
		// Settings sends no extras at all
		int eventHelp = getIntent().getIntExtra("eventHelp", 0);
		Log.d(DEBUG, "eventHelp " + eventHelp);
		
		mSwitcher = (ImageSwitcher)findViewById(R.id.howto_switcher);
		// The factory has to be set before the first setImageResource, because the switcher builds
		// its two child views through makeView.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		gallery = (Gallery)findViewById(R.id.howto_gallery);
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemSelectedListener(this);
		
		// An eventHelp of 1 opens at position 3; any other value, including 0 when the extra is
		// missing, opens at the first page.
		int page = (eventHelp == 1) ? EVENT_HELP_PAGE : 0;
		gallery.setSelection(page, true);
	}
	
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		mSwitcher.setImageResource(mImageIds[position]);
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return i;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// setResult comes before finish so that the caller receives RESULT_OK. Returning true
		// consumes the key, so the default Back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
