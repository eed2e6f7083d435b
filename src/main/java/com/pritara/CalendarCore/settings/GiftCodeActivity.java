/*
 * Redeems a gift code typed by the user. The code is checked locally first: its first letter must
 * be C, U or S in either case, and it must be at least 10 characters long. It is then posted as a
 * form, together with app and device details, to a remote endpoint whose reply body is read as an
 * integer amount. showGiftDialog grants coins, an unlock or a sticker item according to the code's
 * first letter, but only when the amount is positive; any failure shows a failure dialog.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GiftCodeActivity extends Activity {
	Context mContext;
	
	ImageView backButton; 
	ImageButton submitButton;
	public final int CALL_INAPP=0; 
	EditText promoteText;
	boolean loadOK=false;
	/**
	 * Holds the granted amount between showing the dialog and the OK press that applies it.
	 */
	int getCoins = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		if(SystemSettings.getW() == 1080){
			setContentView(R.layout.gift_code_big);
		}else{
			setContentView(R.layout.gift_code);
		}
		backButton = (ImageView)findViewById(R.id.morecoins_back);
		submitButton = (ImageButton)findViewById(R.id.promote_code_submit);		
		
		submitButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		promoteText = (EditText)findViewById(R.id.promote_code_edit);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			if(v.getId() == backButton.getId()){
				backToLastActivity();
			}
			else if(v.getId() == submitButton.getId()){
				// Empty input, a wrong first letter, or fewer than 10 characters gets the failure
				// dialog without a request; for example, "C12345678" has 9 characters and fails.
				if(promoteText.getText().length()>0){
					// first letter gives the gift type: coins, unlock or sticker
					String type = promoteText.getText().toString().substring(0,1);
					if(type.equals("C")||type.equals("c")||type.equals("U")||type.equals("u")||
					   type.equals("S")||type.equals("s")){
						if(promoteText.getText().toString().length()<10){
							showGiftDialog(0);
						}
						else{
							linkToServer();
						}
					}
					else{
						showGiftDialog(0);	
					}
				}
				else{
					showGiftDialog(0);
				}			
			}			
		}	
	};
	
	public void backToLastActivity() {	
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
        return super.onKeyDown(keyCode, event);
    }
	
	private void linkToServer(){
		Log.i("com.pritara.P714Calendar", "postToServer..................");
		
		// Above SDK 10 the thread policy is set to permit all, so the blocking request below can
		// run on the current thread.
		if (android.os.Build.VERSION.SDK_INT > 10){  
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
            StrictMode.setThreadPolicy(policy);  
        }
		
		HttpPost httpRequest = new HttpPost("http://gift.example/GiftCode/checkGiftCode?");
		
		Log.i("com.pritara.P714Calendar", "gift code..................");
		
		// Stays empty if the package lookup fails, and is sent empty.
		String appVersionName = "";
		try {
			appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Sent as URL-encoded UTF-8 form fields.
		List<NameValuePair>	parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("appid", "1"));
		parms.add(new BasicNameValuePair("code", promoteText.getText().toString()));
		parms.add(new BasicNameValuePair("device", SystemSettings.getDevice()));
		parms.add(new BasicNameValuePair("OSVer", SystemSettings.getVersion()));
		parms.add(new BasicNameValuePair("AppVer", appVersionName));

		try {
			HttpEntity httpentity;
			httpentity = new UrlEncodedFormEntity(parms, HTTP.UTF_8);
			httpRequest.setEntity(httpentity);

			try{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				
				// Only a 200 reply is parsed; any other status returns without showing a dialog.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// Strips line breaks so a body such as "250\r\n" parses to 250.
					while(strResult.contains("\n")||strResult.contains("\r")){
						strResult = strResult.replaceAll("\n", "");
						strResult = strResult.replaceAll("\r", "");
					}
					// A body that is not a number throws here and is caught below, which shows the
					// failure dialog.
					int amount = Integer.valueOf(strResult);
					showGiftDialog(amount);
				}
			}catch (ClientProtocolException e) {
				showGiftDialog(0);
			}catch (IOException e) {
				showGiftDialog(0);
			}catch(Exception e){
				showGiftDialog(0);
			}
		} catch (UnsupportedEncodingException e1) {
			showGiftDialog(0);
		}
		
	}
	
	
	/**
	 * A positive amount picks the reward by the code's first letter, but only the C branch uses
	 * the value; zero or less shows the failure message.
	 */
	private void showGiftDialog(int amount){
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle("");
		if(amount>0){
			getCoins = amount;	
			String type = promoteText.getText().toString().substring(0,1);
			
			if(type.equals("C")||type.equals("c")){
				String getCoinStr = getString(R.string.buy_getcoin);
				// Puts the amount in place of the "xxxx" placeholder, so 250 reads as 250 in the
				// message.
				getCoinStr = getCoinStr.replace("xxxx", String.valueOf(getCoins));
				buyAlertDialog.setMessage(getCoinStr);
				buyAlertDialog.setPositiveButton(R.string.ok,
	                new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                    	  // Passes the granted amount to BuySettings.setMyCoins only when OK is
                    	  // pressed; dismissing the dialog any other way applies nothing.
                    	  BuySettings.setMyCoins(mContext, getCoins);
                      }
				});
			}
			else if(type.equals("U")||type.equals("u")){
				buyAlertDialog.setMessage(R.string.more_coin_getgift);
				buyAlertDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Records the gift item, then passes its stored string to
							// CalendarSettings, and closes with RESULT_OK so the caller can
							// refresh.
							BuySettings.setGiftItem(mContext);
							
							String gitStr = BuySettings.getMyGiftItem(mContext);
							CalendarSettings.setCalendar(gitStr);
							setResult(Activity.RESULT_OK);
							finish();
						}
				});
			}
			else if(type.equals("S")||type.equals("s")){
				buyAlertDialog.setMessage(R.string.giftcode_sticker);
				buyAlertDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Records the hide-sticker item as bought, then closes with RESULT_OK.
							BuySettings.setBuyItem(mContext, BuySettings.HIDE_STICKER_ITEM);
							setResult(Activity.RESULT_OK);
							finish();
						}
				});
			}
			
		}
		else{
			buyAlertDialog.setMessage(R.string.more_coin_fail);
			buyAlertDialog.setPositiveButton(R.string.ok,
	                new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                    	  
                      }
			});
		}
		buyAlertDialog.create();
		buyAlertDialog.show();		
	}
}
