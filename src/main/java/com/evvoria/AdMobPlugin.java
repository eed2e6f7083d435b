/*
 * Shows an AdMob banner or medium rectangle in an overlay laid over the activity's content, and
 * can also load an interstitial. A placeholder image from a locale-specific asset folder sits
 * under each AdView until an ad arrives. The constructor picks that folder from the default
 * locale. initLayout must build the overlay before setAdView runs, and showBanner and showFullAd
 * post both calls to the UI thread. setAdView tears down the previous AdView, then sizes and
 * positions the new one and its placeholder from screen metrics and density before starting the
 * load; the shared listener swaps placeholder and ad, and hideAd and closeAd cancel the timers and
 * hide the views, closeAd for good.
 */
package com.evvoria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdMobPlugin
{
    /**
     * One-shot timer task that rebuilds the ad slot. It acts only while reshowAdtimer is still
     * set, so a hideAd that cleared the field first turns a pending run into a no-op.
     */
    private class ReShowAdTask extends TimerTask
    {

        public void run()
        {
            Log.d("plugin...", "ReShowAdTask.....");
            if (reshowAdtimer != null)
            {
                Log.d("plugin...", "ReShowAdTask.....bb");
                // run executes on the Timer's own thread, but views may only be touched on the UI
                // thread, so the rebuild is posted there.
                mActivity.runOnUiThread(new Runnable() {

                    public void run()
                    {
                        setAdView();
                    }

                });
                // Cancelling the Timer from inside its own task lets this run finish but stops any
                // later run and ends the timer thread; clearing the field marks that no reshow is
                // pending, which hideAd and setAdView test.
                reshowAdtimer.cancel();
                reshowAdtimer = null;
            }
        }

        private ReShowAdTask()
        {
        }

    }

    private class EnableCloseAdTask extends TimerTask
    {

        /**
         * One-shot like ReShowAdTask: it acts only while enablefullclosetimer is set, then cancels
         * it and clears the field unless a newer timer has taken it meanwhile.
         */
        public void run()
        {
            // Reading the field once keeps the null check and the cancel on the same Timer, even
            // if the UI thread clears or replaces the field in between.
            Timer timer = enablefullclosetimer;
            if (timer != null)
            {
                enableCloseAd();
                timer.cancel();
                if (enablefullclosetimer == timer)
                    enablefullclosetimer = null;
            }
        }

        private EnableCloseAdTask()
        {
        }

    }


    /**
     * Passed to addTestDevice only in showFullAd's interstitial request; setAdView's banner
     * request registers no test devices.
     */
    protected static final String TEST_DEVICE_ID = "304A4D4EB8B4AE5C";
    /**
     * Host activity: supplies the UI thread, window metrics, assets and system services, and
     * receives the overlay as an added content view.
     */
    Activity mActivity;
    /**
     * Overlay created once by initLayout. Its children in drawing order are bgView, bgButton,
     * fakeView, then the AdView that setAdView appends last, so the ad is drawn on top.
     */
    ViewGroup layout;
    private AdView adView;
    /**
     * Cancelled and cleared by hideAd; setAdView reads it together with reshowAdtimer.
     */
    private Timer adtimer;
    /**
     * Timer for EnableCloseAdTask, started by setAdView for the medium rectangle; setAdView and
     * hideAd cancel and clear it, and showFullAd may replace it.
     */
    private Timer enablefullclosetimer;
    private Timer reshowAdtimer;
    /**
     * Full-screen dim layer, made visible only for the medium rectangle.
     */
    private View bgView;
    private ImageButton bgButton;
    /**
     * Placeholder image sized like the ad slot; visible until an ad loads and shown again when a
     * load fails.
     */
    private ImageView fakeView;
    /**
     * Created on the first showFullAd and reused afterwards.
     */
    private InterstitialAd interstitial;
    /**
     * "MR" selects the medium rectangle path in setAdView; any other value gives a banner. Starts
     * empty.
     */
    String adSize;
    /**
     * Read only by setAdView for banners: "tc" and "bc" in the RelativeLayout path, "pc" and "bc"
     * in the AbsoluteLayout path.
     */
    String adPosition;
    String adPublisher;
    String unityClassName;
    /**
     * Asset path prefix ending in a slash, used for the placeholder images and the localized close
     * image.
     */
    String localeFolder;
    private boolean isClosed;
    int layoutType;
    /**
     * Offsets passed to showBanner; only pY is read, as the pixel gap between the screen bottom
     * and the ad in the AbsoluteLayout "pc" position.
     */
    int pX;
    int pY;
    /**
     * Shared by every AdView that setAdView builds, so each rebuilt slot reacts to load results
     * the same way.
     */
    AdListener mAdListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            // After closeAd, a late ad result only hides again. After hideAd, the ad stays hidden.
            if (isClosed)
            {
                hideAd();
            } else if (adView.getVisibility() == View.VISIBLE) {
                Log.d("AdMobPlugin", "onFailedToReceiveAd............");
                fakeView.setVisibility(View.VISIBLE);
				if (adSize.equals("MR")) {
					bgView.setVisibility(View.VISIBLE);
					bgButton.setVisibility(View.VISIBLE);
				}
            }
        }


        @Override
        public void onAdLoaded()
        {
            if (isClosed)
            {
                hideAd();
            } else {
                // Invoked when an ad is received.
                if (fakeView != null)
                    fakeView.setVisibility(View.INVISIBLE);
                Log.d("AdMobPlugin", "Receive new Ad......");
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        }
    };

    /**
     * Only records the activity and picks the locale folder; no view is created until initLayout
     * runs.
     */
    public AdMobPlugin(Activity currentActivity)
    {
        adtimer = null;
        enablefullclosetimer = null;
        reshowAdtimer = null;
         bgView = null;
         bgButton = null;
        adSize = "";
        adPosition = "";
        adPublisher = "";
        unityClassName = "";
        localeFolder = "default/";
        isClosed = false;
		layoutType =0;
        pX =0;
        pY =0;
        Log.i("Alert", (new StringBuilder()).append("Constructor called with currentActivity = ").append(currentActivity).toString());
        mActivity = currentActivity;
        String locale = getLocale();
        Log.i("Alert", (new StringBuilder()).append("locale = ").append(locale).toString());
        // Checks run on the "language_COUNTRY" string from getLocale, in this order: "zh_CN" keeps
        // "zh_CN/", another Chinese locale such as "zh_HK" maps to "zh_TW/", "en_US" gives "en/",
        // and a locale matching none, such as "fr_FR", gives "default/".
        if (locale.contains("zh"))
        {
            if (locale.contains("zh_CN"))
                localeFolder = (new StringBuilder()).append(locale).append("/").toString();
            else
                localeFolder = "zh_TW/";
        } else
        if (locale.contains("en"))
            localeFolder = "en/";
        else
        if (locale.contains("es"))
            localeFolder = "es/";
        else
        if (locale.contains("ja"))
        {
            localeFolder = "ja/";
        } else
        {
            localeFolder = "default/";
        }
    }

    //type 0=relative 1=absolute
    public void initLayout(int _layoutType) {
		layoutType=_layoutType;
        if (layout == null) {
			if (layoutType==0) {
				layout = new RelativeLayout(mActivity);
				mActivity.addContentView(layout, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
				fakeView = new ImageView(mActivity);
				bgView = new View(mActivity);
				bgButton = new ImageButton(mActivity);
				// Black at alpha 178 of 255, roughly 70 percent opaque.
				bgView.setBackgroundColor(Color.argb(178, 0, 0, 0));
				RelativeLayout.LayoutParams mParams=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				bgView.setLayoutParams(mParams);
				bgButton.setLayoutParams(mParams);
				// Resource id 0 removes the button's default background, leaving a transparent,
				// clickable full-screen area above the dim layer.
				bgButton.setBackgroundResource(0);
				layout.addView(bgView);
				layout.addView(bgButton);
				layout.addView(fakeView);
				// Both layers start GONE; setAdView shows them only for the medium rectangle.
				bgButton.setVisibility(View.GONE);
				bgView.setVisibility(View.GONE);
			} else {
				layout = new AbsoluteLayout(mActivity);
				mActivity.addContentView(layout, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
				fakeView = new ImageView(mActivity);
				bgView = new View(mActivity);
				bgButton = new ImageButton(mActivity);
				bgView.setBackgroundColor(Color.argb(178, 0, 0, 0));
				
				DisplayMetrics metrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screen_w = metrics.widthPixels;
				int screen_h = metrics.heightPixels;
				// The full-screen layers get the display's size in pixels, placed at (0, 0).
				AbsoluteLayout.LayoutParams mParams=  new AbsoluteLayout.LayoutParams(screen_w, screen_h, 0, 0);
				bgView.setLayoutParams(mParams);
				bgButton.setLayoutParams(mParams);
				bgButton.setBackgroundResource(0);
				layout.addView(bgView);
				layout.addView(bgButton);
				layout.addView(fakeView);
				bgButton.setVisibility(View.GONE);
				bgView.setVisibility(View.GONE);
			}
        }
    }


    /**
     * Records the placement and posts initLayout then setAdView to the UI thread. pX and pY are
     * stored even when the plugin is closed.
     */
    public void showBanner(String publisher, String testDevice, String classname, String size, String position,int _pX, int _pY)
    {
		pX=_pX;
		pY=_pY;
        if (isClosed) {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
        } else {
            adPublisher = publisher;
            unityClassName = classname;
            Log.d("AdMobPlugin", (new StringBuilder()).append("size = ").append(size).toString());
            Log.d("AdMobPlugin", (new StringBuilder()).append("adSize = ").append(adSize).toString());
            // isShown is true only when the view and all its ancestors are visible and attached,
            // so a slot made INVISIBLE by hideAd falls through and is rebuilt, while a same-size
            // call with the slot on screen returns.
            if ((fakeView != null || adView != null) && (size.equals(adSize))) {
                if (fakeView.isShown()) {
                    Log.d("AdMobPlugin", (new StringBuilder()).append("fakeView is show:").append(fakeView.isShown()).toString());
                    return;
                } else
                if (adView.isShown()) {
                    Log.d("AdMobPlugin", (new StringBuilder()).append("adView is show:").append(adView.isShown()).toString());
                    return;
                }
            }

            // adSize and adPosition change only after the early-return check, so a returning call
            // leaves the current slot's values intact.
            adSize = size;
            adPosition = position;
            mActivity.runOnUiThread(new Runnable() {

                public void run()
                {
					initLayout(layoutType);
                    setAdView();
                }
            });
        }
    }

    /**
     * Posted to the UI thread, so callable from any thread. The three timers are cancelled first,
     * and both task classes check their field, so a pending task does nothing afterwards; then the
     * views become INVISIBLE, which keeps their layout space.
     */
    public void hideAd()
    {
        mActivity.runOnUiThread(new Runnable() {

            public void run()
            {
                if (adtimer != null)
                {
                    adtimer.cancel();
                    adtimer = null;
                }
                if (enablefullclosetimer != null)
                {
                    enablefullclosetimer.cancel();
                    enablefullclosetimer = null;
                }
                if (reshowAdtimer != null)
                {
                    reshowAdtimer.cancel();
                    reshowAdtimer = null;
                }

                // The views exist only after initLayout and setAdView have run, so nothing is
                // hidden before the first slot is built.
                if (adView != null)
                {
                    fakeView.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.INVISIBLE);
                    bgView.setVisibility(View.INVISIBLE);
                    bgButton.setVisibility(View.INVISIBLE);
                }
            }


        });
    }

    public void closeAd()
    {
        // Nothing in this class sets isClosed back to false. After this, showBanner, showFullAd and
        // both listeners only hide.
        isClosed = true;
        // The flag is set before hideAd is posted, so listener callbacks that arrive before the
        // posted hide runs already take the hide path.
        hideAd();
    }
    
    /**
     * Switches the slot to the medium rectangle and also loads an interstitial. Two runnables are
     * posted in order: the first rebuilds the AdView, the second prepares the interstitial and so
     * sees the timer setAdView has just started.
     */
    public void showFullAd(String publisher, String testDevice, String classname)
    {
        if (isClosed)
        {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
        } else
        {
            adPublisher = publisher;
            unityClassName = classname;
            // "MR" makes setAdView centre the slot and ignore the position, so "cc" only records
            // that placement.
            adSize = "MR";
            adPosition = "cc";
            mActivity.runOnUiThread(new Runnable() {

                public void run()
                {
					initLayout(layoutType);
                    setAdView();
                }
            });
            mActivity.runOnUiThread(new Runnable() {

                public void run()
                {
					initLayout(layoutType);
                    // Later calls reuse this instance, keeping the first call's ad unit id.
                    if (interstitial == null) {
                        interstitial = new InterstitialAd(mActivity);
                        interstitial.setAdUnitId(adPublisher);
                    }
                    Log.d("AdMobPlugin", (new StringBuilder()).append("android ..showFullAd").append(unityClassName).toString());
                    // setAdView in the first runnable has just started the 5000 ms close timer for
                    // the MR slot, so this normally replaces it with an 8000 ms one. If setAdView
                    // returned early, it had already cleared the field, and no timer is started
                    // here.
                    if (enablefullclosetimer != null)
                    {
                        enablefullclosetimer.cancel();
                        enablefullclosetimer = new Timer();
                        enablefullclosetimer.schedule(new EnableCloseAdTask(), 8000L);
                    }
                    
                    AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
							.addTestDevice(TEST_DEVICE_ID)
                            .build();
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Log.d("AdMobPlugin", "full ad failed to receive....");
                        }


                        @Override
                        public void onAdLoaded()
                        {
                            Log.d("AdMobPlugin", "full ad ok to receive....");
                            hideAd();
                            if (!isClosed) {
                                closeFullAd();
                                Log.d("AdMobPlugin", "full ad show....");
                                interstitial.show();
                            }
                        }

                    });
                }


            });
        }
    }

    /**
     * Rebuilds the ad slot; must run on the UI thread after initLayout. It picks the ad size from
     * adSize and the device type, then scales the locale placeholder to the slot's pixel size. It
     * positions AdView and placeholder for the layout type and position, then starts the load and
     * appends the AdView above the placeholder.
     */
    public void setAdView()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int screen_w = metrics.widthPixels;
        int screen_h = metrics.heightPixels;

        // A pending close timer belongs to the previous slot, so it is dropped even when the
        // rebuild is skipped below; the MR branches start a fresh one.
        if (enablefullclosetimer != null)
        {
            enablefullclosetimer.cancel();
            enablefullclosetimer = null;
        }
        if (adView != null)
        {
            // The rebuild is skipped only while both adtimer and reshowAdtimer are set. Otherwise
            // the old AdView is removed, destroyed and replaced. A removal error is swallowed so it
            // cannot abort the rebuild.
            if (adtimer != null && reshowAdtimer != null)
                return;
            try {
				layout.removeView(adView);
			} catch (Exception e) {
			}
            adView.destroy();
            adView = null;
            bgView.setVisibility(View.INVISIBLE);
            bgButton.setVisibility(View.INVISIBLE);
        }
        boolean isCurrentFullAd = false;
        if (adSize.equals("MR"))
            isCurrentFullAd = true;
        AdRequest mAdRequest = new AdRequest.Builder().build();
        boolean isPhone = true;
        // Devices reporting PHONE_TYPE_NONE count as non-phones. This changes only the placeholder
        // size, since both branches create the same AdView sizes.
        TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            isPhone = false;
            if (isCurrentFullAd) {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(mAdListener);
            } else {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdListener(mAdListener);
            }
        } else if (isCurrentFullAd) {
            adView = new AdView(mActivity);
            adView.setAdUnitId(adPublisher);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(mAdListener);
        } else {
            adView = new AdView(mActivity);
            adView.setAdUnitId(adPublisher);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(mAdListener);
        }

        // Pixel size is the dp size times density, truncated by the int cast: at density 2.0 the
        // medium rectangle is 600 x 500, and at density 1.5 the non-phone banner is 702 x 90.
        int ad_w;
        int ad_h;
        if (isPhone) {
            if (isCurrentFullAd) {
                ad_w = (int) (300F * density);
                ad_h = (int) (250F * density);

                // The asset must exist under localeFolder: loadDataFromAsset returns null for a
                // missing file, and createScaledBitmap requires a bitmap.
                Bitmap bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_300x250.png").toString());
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);
                fakeView.setImageBitmap(resizedBitmap);
            } else {
                ad_w = (int) (320F * density);
                ad_h = (int) (50F * density);
                Bitmap bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_320x50.png").toString());
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);
                fakeView.setImageBitmap(resizedBitmap);
            }
        } else if (isCurrentFullAd) {
            ad_w = (int) (300F * density);
            ad_h = (int) (250F * density);

            Bitmap bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_300x250.png").toString());
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);
            fakeView.setImageBitmap(resizedBitmap);
        } else {
            ad_w = (int) (468F * density);
            ad_h = (int) (60F * density);
            Bitmap bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_468x60.png").toString());
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);
            fakeView.setImageBitmap(resizedBitmap);
        }
        
        Log.d("AdMobPlugin", (new StringBuilder()).append("density:").append(density).append(" ad w:").append(ad_w).append(" ad h:").append(ad_h).toString());
        
        Bitmap bm=null;
        // Exact float comparison: only a density of exactly 3.0 picks the ad_off_75 variant.
        if (density == 3F)
        	bm = loadDataFromAsset(mActivity, "ad_off_75.png");
        else
        	bm = loadDataFromAsset(mActivity, "ad_off.png");
        Drawable closeImage = new BitmapDrawable(bm);
		
		// layoutType 0 means the overlay is a RelativeLayout, placed by margins; any other value
		// means AbsoluteLayout coordinates. The MR test comes before the position tests, so
		// adPosition is ignored for the medium rectangle.
		if (layoutType==0) {
        if (isCurrentFullAd)
        {
            // Unlike the placeholder, the AdView spans the full width (MATCH_PARENT) and
            // only its top margin is set.
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.leftMargin = 0;
            // On a 1080 x 1920 screen at density 2.0 the 600 x 500 slot gets top margin (1920 -
            // 500) / 2 = 710 and, for the placeholder, left margin (1080 - 600) / 2 = 240.
            mParams.topMargin = (screen_h - ad_h) / 2;
            adView.setLayoutParams(mParams);
            RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mfakeParams.leftMargin = (screen_w - ad_w) / 2;
            mfakeParams.topMargin = (screen_h - ad_h) / 2;
            fakeView.setLayoutParams(mfakeParams);
        	Bitmap close_bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_03.png").toString());
            RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
            mCloseParams.topMargin = (screen_h + ad_h) / 2;
			RelativeLayout.LayoutParams mCountdownParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mCountdownParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - closeImage.getIntrinsicWidth()+10;
            mCountdownParams.topMargin = (screen_h + ad_h) / 2+8;
            // EnableCloseAdTask fires after 0x1388 ms, which is 5000 ms; showFullAd may replace
            // this timer.
            enablefullclosetimer = new Timer();
            enablefullclosetimer.schedule(new EnableCloseAdTask(), 0x1388L);
        } else if (adPosition.equals("tc")){
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.leftMargin = (screen_w - ad_w) / 2;
            mParams.topMargin = 0; 
            adView.setLayoutParams(mParams);
            RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mfakeParams.leftMargin = (screen_w - ad_w) / 2;
            mfakeParams.topMargin = 0; 
            fakeView.setLayoutParams(mfakeParams);
            RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (density == 3F)
            	bm = loadDataFromAsset(mActivity, "ad_off_75.png");
            else
            	bm = loadDataFromAsset(mActivity, "ad_off.png");
            mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - bm.getWidth();
            mCloseParams.topMargin = (ad_h - bm.getHeight()) / 2;
            
        } else if (adPosition.equals("bc")){
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.leftMargin = (screen_w - ad_w) / 2;
            mParams.topMargin = screen_h-ad_h;
            adView.setLayoutParams(mParams);
            RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mfakeParams.leftMargin = (screen_w - ad_w) / 2;
            mfakeParams.topMargin = screen_h-ad_h;
            fakeView.setLayoutParams(mfakeParams);
            RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (density == 3F)
            	bm = loadDataFromAsset(mActivity, "ad_off_75.png");
            else
            	bm = loadDataFromAsset(mActivity, "ad_off.png");
            mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - bm.getWidth();
            mCloseParams.topMargin = screen_h -ad_h+bm.getHeight()/2;
        }
		} else {
			// Same centred point as the RelativeLayout path, applied to both AdView and
			// placeholder as x, y coordinates.
			if (isCurrentFullAd)
        {
        	Bitmap close_bm = loadDataFromAsset(mActivity, (new StringBuilder()).append(localeFolder).append("ad_03.png").toString());
			int ad_x=(screen_w - ad_w) / 2;
        	int ad_y=(screen_h - ad_h) / 2;
			int close_x=screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
        	int close_y=(screen_h + ad_h) / 2;
		
            // The width is WRAP_CONTENT. The height is fixed at ad_h pixels and the view is
            // placed at (ad_x, ad_y).
            AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,
                    ad_y);
			
            adView.setLayoutParams(mParams);
            AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,
                    ad_y);
            fakeView.setLayoutParams(mfakeParams);
			
            AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    close_x,
                    close_y);
			
            enablefullclosetimer = new Timer();
            enablefullclosetimer.schedule(new EnableCloseAdTask(), 0x1388L);
        } else if (adPosition.equals("pc")){
            	Bitmap close_bm;
				
            if (density == 3F)
            	close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
            else
            	close_bm = loadDataFromAsset(mActivity, "ad_off.png");
        	int ad_x=(screen_w - ad_w) / 2;
        	int ad_y=screen_h-pY-ad_h;
			int close_x=screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
        	int close_y=ad_y+(ad_h - close_bm.getHeight()) / 2;
			
            AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,                   
                    ad_y);
			adView.setLayoutParams(mParams);
            AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,
                    ad_y);
            fakeView.setLayoutParams(mfakeParams);
			
            AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    close_x,
                    close_y);
			
            
        } else if (adPosition.equals("bc")){
            	Bitmap close_bm;
				
            if (density == 3F)
            	close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
            else
            	close_bm = loadDataFromAsset(mActivity, "ad_off.png");
        	int ad_x=(screen_w - ad_w) / 2;
        	int ad_y=screen_h-ad_h;
			int close_x=screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
        	int close_y=ad_y+(ad_h - close_bm.getHeight()) / 2;
			
            AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,                   
                    ad_y);
			adView.setLayoutParams(mParams);
            AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ad_h,
                    ad_x,
                    ad_y);
            fakeView.setLayoutParams(mfakeParams);
			
            AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    close_x,
                    close_y);
			
            
        }
		}
        // A position matching no branch leaves the AdView with the default parameters addView
        // gives it and the placeholder with its previous ones. The placeholder is made visible
        // before the load so the slot is not empty; appending the AdView last draws it above, and
        // mAdListener then hides or re-shows the placeholder.
        fakeView.setVisibility(View.VISIBLE);
        adView.loadAd(mAdRequest);
        layout.addView(adView);

        // Only the medium rectangle dims the screen. The full-screen bgButton lies above the dim
        // view and, being clickable, takes touches that miss the ad.
        if (adSize.equals("MR"))
        {
            bgView.setVisibility(View.VISIBLE);
            bgButton.setVisibility(View.VISIBLE);
        }
    }
    
    

    
    /**
     * Opens the file by its path inside the app's assets and decodes it. Returns null when the
     * file cannot be opened or decoded; callers get no other error signal.
     */
    public Bitmap loadDataFromAsset(Activity activity, String filename) {
    	
    	Bitmap bitmap=null;
    	InputStream is;
    	try{
    	is=activity.getAssets().open(filename);
    	if(is!=null){
    	bitmap = BitmapFactory.decodeStream(is);
    	is.close();
    	}
    	}catch(IOException e){}
    	return bitmap;
    }

    private void enableCloseAd()
    {
        mActivity.runOnUiThread(new Runnable() {

            public void run()
            {
            }
        });
    }

    public void closeFullAd()
    {
        Log.d("AdMobPlugin", "close ad ...UnitySendMessage....");
    }

    /**
     * Joins the default locale's language and country with an underscore, e.g. "en_US"; a locale
     * without a country yields "en_", which the constructor's contains checks still match.
     */
    public String getLocale()
    {
        String locale = String.format("%s_%s", new Object[] {
            Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()
        });
        Log.d("AdMobPlugin", (new StringBuilder()).append("android ...getLocale").append(locale).toString());
        return locale;
    }

}
