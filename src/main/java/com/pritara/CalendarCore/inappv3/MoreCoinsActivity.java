/*
 * Runs the screen for earning and redeeming coins. It shows the current balance, grants a one-time
 * reward for rating the app or opening a social page, and opens BuyActivity for paid packs. It
 * also checks a typed gift code with a server. Every change to the balance goes through
 * BuySettings and is then redrawn by updateMyCoinText. A code is posted only after it passes local
 * checks. The server reply is an integer that showGiftDialog turns into coins or a gift item,
 * depending on the code's first letter.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MoreCoinsActivity extends Activity{
	ImageButton submitButton;
	EditText promoteText;
	TextView pointsTextView,googlePlayTextView;
	ImageButton rateButton;
	ImageButton  likeButton;
	ImageView backButton;

	Button buyButton;
	/**
	 * Request code for BuyActivity. onActivityResult matches on it to refresh the balance when the
	 * purchase screen returns.
	 */
	public final int CALL_INAPP = 0;
	Context mContext;
	boolean loadOK = false;
	/**
	 * Holds the amount from the last positive server reply. It is a field so that the OK listener
	 * created in showGiftDialog can still read it after that method has returned.
	 */
	int getCoins = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_coins);
		buyButton = (Button)findViewById(R.id.shopping_item_buy);
		rateButton=(ImageButton)findViewById(R.id.comment_btn);
		likeButton=(ImageButton)findViewById(R.id.facebook_btn);
		backButton = (ImageView)findViewById(R.id.morecoins_back);
		promoteText=(EditText)findViewById(R.id.promote_code_edit);
		submitButton =(ImageButton)findViewById(R.id.promote_code_submit);

		submitButton.setOnClickListener(mOnClickListener);
		buyButton.setOnClickListener(mOnClickListener);
		rateButton.setOnClickListener(mOnClickListener);
		likeButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		
		pointsTextView = (TextView)findViewById(R.id.user_coins);
		googlePlayTextView = (TextView)findViewById(R.id.shopping_item_text);
		// The label shows the fixed number 200000, not a value read from BuySettings.
		googlePlayTextView.setText(String.valueOf(200000));
		
		updateMyCoinText();
		// Rewards already claimed are read back on every launch. Their buttons start disabled,
		// with the alternate drawable, so a reward cannot be claimed again after a restart.
		if(BuySettings.getBuyItem(mContext, BuySettings.COMMENT_ITEM)){
			rateButton.setEnabled(false);
			rateButton.setBackgroundResource(R.drawable.shop_btn_3_1);
		}
		
		if(BuySettings.getBuyItem(mContext, BuySettings.FACEBOOK_LIKE_ITEM)){
			likeButton.setEnabled(false);
			likeButton.setBackgroundResource(R.drawable.shop_btn_2_1);
		}   
		

	}

	/**
	 * Reads the balance fresh from BuySettings each time. It is called after every path that
	 * passes a value to setMyCoins, so the label never keeps a stale number.
	 */
	private void updateMyCoinText(){
		int appCoins = BuySettings.getMyCoins(mContext);
		pointsTextView.setText(String.valueOf(appCoins));
	}

	/**
	 * The positive button opens BuyActivity with show=3 and the neutral button with show=2. Cancel
	 * only dismisses the dialog.
	 */
	private void showBuyDialog(){
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle(R.string.more_coin_buytitle);
		buyAlertDialog.setMessage(R.string.more_coin_buymsg);
		buyAlertDialog.setPositiveButton(mContext.getResources().getString(R.string.more_coin_buy01), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				goToInApp(3);
			}
		});
		buyAlertDialog.setNeutralButton(R.string.more_coin_buy02, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 

				goToInApp(2);
			}
		});
		buyAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		buyAlertDialog.create();
		buyAlertDialog.show();
	}

	/**
	 * Always reports RESULT_OK, whether it is reached from the back image or the hardware back
	 * key.
	 */
	public void backToLastActivity() {	
		setResult(RESULT_OK); 
		finish();
	}


	/**
	 * One listener serves all five buttons by comparing the clicked view's id with each field's
	 * id. Every field must therefore be assigned in onCreate before the first click.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == rateButton.getId()){
				
				// The claim and the 1000 passed to setMyCoins are stored before the store is
				// opened. They stay recorded even when no app can handle the link and only the
				// toast appears.
				BuySettings.setBuyItem(mContext, BuySettings.COMMENT_ITEM);
				BuySettings.setMyCoins(mContext, 1000);
				updateMyCoinText();
				rateButton.setEnabled(false);
				rateButton.setBackgroundResource(R.drawable.shop_btn_3_1);
				// The market URI is built from this app's package name. ActivityNotFoundException
				// is thrown when no installed app handles the market scheme.
				Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Couldn't launch the market",
							Toast.LENGTH_LONG).show();
				}
				
			}else if(v.getId() == likeButton.getId()){
				
				// Follows the same order as the rating branch: store the claim, update coins,
				// disable the button, then open the page in a browser.
				BuySettings.setBuyItem(mContext, BuySettings.FACEBOOK_LIKE_ITEM);
				BuySettings.setMyCoins(mContext, 1000);
				updateMyCoinText();
				likeButton.setEnabled(false);
				likeButton.setBackgroundResource(R.drawable.shop_btn_2_1);
				Uri uri =Uri.parse("https://www.facebook.com/samplecalendarpage");
				Intent goToLike = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToLike);
				}
				catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "Couldn't launch the url",
                       Toast.LENGTH_LONG).show();
                 }
				
			}else if(v.getId() == buyButton.getId()){
				showBuyDialog();
				
			}else if(v.getId() == backButton.getId()){
				backToLastActivity();
			
			}else if(v.getId() == submitButton.getId()){			    	
			    	// A code must be non-empty and start with C, c, U or u. For example, an empty
			    	// field gives error 3, "X123456789" gives error 2, and "C12345" (6 chars)
			    	// gives error 1.
			    	if( promoteText.getText().length()>0){
			    		if(promoteText.getText().toString().substring(0,1).equals("C") ||
			    				promoteText.getText().toString().substring(0,1).equals("c") ||
					    		promoteText.getText().toString().substring(0,1).equals("U") ||
					    		promoteText.getText().toString().substring(0,1).equals("u") ){

			    			// Codes shorter than 10 characters are rejected locally. Only codes of
			    			// 10 or more characters reach the server.
			    			if(promoteText.getText().toString().length() < 10){
					    		showGiftDialog0("promoteText error 1 ");

			    			}else{
				    			linkToServer();			    			
				    			
			    			}
			    			

			    		}else{
				    		showGiftDialog0("promoteText error 2 ");
				    		
			    		}
			    		
			    	}else{
			    		
			    		
			    		showGiftDialog0("promoteText error 3 ");
			    	}
				
			}
				
		}
	};



	/**
	 * Posts the typed code with device details to the gift endpoint, and expects a body that is a
	 * single integer. A positive integer goes to showGiftDialog. Zero, negative values and every
	 * failure go to showGiftDialog0 as text.
	 */
	private void linkToServer(){
		Log.i("com.pritara.P714Calendar","postToServer..................");
		// Relaxes StrictMode on API levels above 10, because this request runs on the UI thread
		// that handled the click. Without it, the network call would throw
		// NetworkOnMainThreadException there.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		HttpPost httpRequest = new HttpPost("http://gift.example/GiftCode/checkGiftCode?");
		Log.i("com.pritara.P714Calendar","gift code.................." + promoteText.getText().toString());
		// versionName stays an empty string if the package lookup fails, so AppVer is still sent.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;					
		} catch (PackageManager.NameNotFoundException e) {
		}

		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("appid","2"));
		parms.add(new BasicNameValuePair("code",promoteText.getText().toString()));
		parms.add(new BasicNameValuePair("device",SystemSettings.getDevice()));
		parms.add(new BasicNameValuePair("OSVer",SystemSettings.getVersion()));
		parms.add(new BasicNameValuePair("AppVer",versionName));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(parms,"UTF-8");
			httpRequest.setEntity(entity);
			
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// Any status other than 200 skips the parsing, and no dialog is shown.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					
					// Strips line breaks so that a body such as "500\r\n" becomes "500" and parses
					// as 500.
					while(strResult.contains("\n") || strResult.contains("\r")){
						strResult = strResult.replaceAll("\n", "");
						strResult = strResult.replaceAll("\r", "");

					}
					// A body that is not a whole number throws NumberFormatException, which the
					// generic Exception catch below shows in a dialog.
					int amount = Integer.valueOf(strResult);
					if(amount<=0){
						
						showGiftDialog0("unknown amount - " + amount );
						
					}else{

						showGiftDialog(amount);
						
					}
					
					
				}
			} catch (ClientProtocolException e) {
				showGiftDialog0("ClientProtocolException e : " + e.toString() );
			} catch (IOException e) {
				showGiftDialog0("IOException e : " + e.toString() );
			} catch (Exception e) {
				showGiftDialog0("Exception e : " + e.toString() );
			}
			
			
		} catch (UnsupportedEncodingException e1) {
			showGiftDialog0("UnsupportedEncodingException : " + e1.toString() );
		}
		

		
	}
	
	/**
	 * A plain message dialog with a fixed title. It reports both local validation errors and
	 * server or parsing failures.
	 */
	private void showGiftDialog0(String msg){
	
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle("showGiftDialog0");
		buyAlertDialog.setMessage(msg);
		buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		buyAlertDialog.create();
		buyAlertDialog.show();
	
	}
	
	/**
	 * Chooses the reward from the code's first letter. C or c credits coins, and U or u grants a
	 * gift item. validation has already limited the letter to these four.
	 */
	private void showGiftDialog(int amount){
		int start = 0;
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle("");
		if(amount>0){
			
			getCoins = amount;
			if(promoteText.getText().toString().substring(start,start +1).equals("C") || 
					promoteText.getText().toString().substring(start,start +1).equals("c")){
				
				String getCoinStr = getString(R.string.buy_getcoin);
				// Fills the amount into the "xxxx" placeholder of the resource string, so with
				// amount 500 the placeholder becomes "500".
				getCoinStr = getCoinStr.replace("xxxx", String.valueOf(getCoins));
				buyAlertDialog.setMessage(getCoinStr);
				buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Coins are passed to setMyCoins only when OK is pressed. Dismissing the
					// dialog any other way does not credit them.
					BuySettings.setMyCoins(mContext, getCoins);
					updateMyCoinText();

					}
				});
			
			}else if(promoteText.getText().toString().substring(start,start +1).equals("U") ||
					promoteText.getText().toString().substring(start,start +1).equals("u")){
				
				buyAlertDialog.setMessage(R.string.more_coin_getgift);
				buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
									
					// Records the gift and applies the stored gift string to the calendar. The
					// screen then closes with RESULT_OK, so the caller can react to the change.
					BuySettings.setGiftItem(mContext);

					String gitStr = BuySettings.getMyGiftItem(mContext);
					CalendarSettings.setCalendar(gitStr);
					setResult(RESULT_OK); 
					finish();
					}
				});
			
			}
			
			
		}else{
			// Reached only when amount is not positive. linkToServer sends those values to
			// showGiftDialog0 instead, so this branch is not used from there.
			buyAlertDialog.setMessage(R.string.more_coin_fail);
			buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
		}
		buyAlertDialog.create();
		buyAlertDialog.show();
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CALL_INAPP:
				// The balance is refreshed whether the purchase finished or was cancelled. Other
				// result codes leave the label as it was.
				if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) { 
					updateMyCoinText();
				}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with RESULT_OK, as the back image does, and is then still
		// passed to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			backToLastActivity(); 
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Opens BuyActivity by explicit package and class name. The "show" extra carries the pack
	 * chosen in showBuyDialog, either 2 or 3.
	 */
	public void goToInApp(int show) {
		Intent intent = new Intent();  
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle extras = new Bundle();
		extras.putInt("show", show);
		intent.putExtras(extras); 
		startActivityForResult(intent, CALL_INAPP);
	}
}
