/*
 * Lets the user turn a lock password on, change it or turn it off, and keeps the value in shared
 * preferences. onCreate checks whether a value exists, which also loads it into oldPassWord, then
 * picks the radio button and which fields to show. The radio listener switches between
 * showOpenLockUI and showCloseLockUI, which show or hide the old-password and new-password fields.
 * The save button checks the typed fields against oldPassWord, then stores a new hash or removes
 * the value, and closes the screen with RESULT_OK.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Screen for setting, changing or removing the lock password. The password is kept hashed (see
 * hashPassword) in the "Preference" file under "password", and a missing (null) value means there
 * is no lock.
 */
public class PasswordActivity extends Activity{
	// debugging
	final public static String DEBUG = "com.pritara.CalendarCore.settings.PasswordActivity";
	
	ImageView backButton;
	ImageView saveButton;
	ImageView changePasswordView;
	ViewGroup mLayout;
	
	
	// password view
	boolean isHasExistPassWord = false;
	/**
	 * Filled by isExistPassword with the stored value, or null when none; the save handler checks
	 * typed text against it.
	 */
	String oldPassWord = "";
	boolean firstEnter = false;
	RadioGroup passwordRadioGroup;
	EditText oldPasswordText;
	TextView oldPasswordTitle;
	EditText new1PasswordText;
	TextView new1PasswordTitle;
	EditText new2PasswordText;
	TextView new2PasswordTitle;
	ViewGroup oldPasswordView;
	
	Context mContext ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    // A width of exactly 1080 from SystemSettings.getW() picks the larger layout; any other
	    // value gets the default one.
	    if(SystemSettings.getW() == 1080.0F){
	    	setContentView(R.layout.password_big);
	    }else{
	    	setContentView(R.layout.password);
	    }
		
		mContext=this;
		
		// 密码
    	oldPasswordText = (EditText)findViewById(R.id.old_password_edit);
    	oldPasswordView = (ViewGroup)findViewById(R.id.setting_old_password_view);
    	oldPasswordTitle = (TextView)findViewById(R.id.old_password_title_bar);
    	new1PasswordText = (EditText)findViewById(R.id.new_password_edit1);
    	new1PasswordTitle = (TextView)findViewById(R.id.new_password_title1);
    	new2PasswordText = (EditText)findViewById(R.id.new_password_edit2);
    	new2PasswordTitle = (TextView)findViewById(R.id.new_password_title2);
    	changePasswordView = (ImageView)findViewById(R.id.setting_change_title);
    	
    	oldPasswordText.setText("");
		new1PasswordText.setText("");
		new2PasswordText.setText("");
		
		// Read once here and never refreshed, yet the save handler relies on it to choose between
		// change, first set and remove. The call also fills oldPassWord.
		isHasExistPassWord = isExistPassword();
    	passwordRadioGroup = (RadioGroup)findViewById(R.id.password_radioGroup);
    	// The listener is attached before check() below, so a check that changes the selection
    	// already runs the matching show method, and the explicit call after it reapplies the same
    	// visibility. No dialog can appear from either call, since lock_on is only chosen here
    	// when a password exists.
    	passwordRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	if(checkedId == R.id.lock_on) {
        		showOpenLockUI();
        	}else{
        		showCloseLockUI();
        	}
        	}      
    	});
    	
    	
    	if(isHasExistPassWord) {
    		passwordRadioGroup.check(R.id.lock_on);
    		showOpenLockUI();
    	}else{
    		passwordRadioGroup.check(R.id.lock_off);
    		showCloseLockUI();
    	}
		

		
    	backButton = (ImageView)findViewById(R.id.setting_back);
    	backButton.setOnClickListener(mOnClickListener);
    	
    	saveButton = (ImageView)findViewById(R.id.setting_change_ok);
    	saveButton.setOnClickListener(mOnClickListener);
    	
    	mLayout = (ViewGroup)findViewById(R.id.root_layout);
	}

	
	/**
	 * For the off choice the old-password field stays visible only when a value is stored, because
	 * removing the lock needs it. Both new-password fields are always hidden.
	 */
	public void showCloseLockUI() {
    	boolean isLock = isExistPassword();
    	if(isLock){
    		changePasswordView.setVisibility(View.VISIBLE);
    		oldPasswordText.setVisibility(View.VISIBLE);
    		oldPasswordView.setVisibility(View.VISIBLE);
    		oldPasswordTitle.setVisibility(View.VISIBLE);
    	}else{
    		changePasswordView.setVisibility(View.GONE);
    		oldPasswordText.setVisibility(View.GONE);
    		oldPasswordView.setVisibility(View.GONE);
    		oldPasswordTitle.setVisibility(View.GONE);
    	}
		new1PasswordText.setVisibility(View.GONE);
		new2PasswordText.setVisibility(View.GONE);
		new1PasswordTitle.setVisibility(View.GONE);
		new2PasswordTitle.setVisibility(View.GONE);
	}
	
	/**
	 * For the on choice the old-password field shows only when an existing password is being
	 * changed. The new fields and the change title are always shown.
	 */
	public void showOpenLockUI() {
		boolean isLock = isExistPassword();
		if(isLock) {
			oldPasswordText.setVisibility(View.VISIBLE);
			oldPasswordView.setVisibility(View.VISIBLE);
    		oldPasswordTitle.setVisibility(View.VISIBLE);
		}else {
			oldPasswordText.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.GONE);
    		oldPasswordTitle.setVisibility(View.GONE);
    		// With no stored password, a call made while firstEnter is set only clears it, and
    		// every other switch to "on" shows the reminder dialog. At creation this method is not
    		// reached in that case, so the flag starts cleared and the first switch shows it too.
    		if(firstEnter) {
    			firstEnter = false;
    		}else {
    			AlertDialog.Builder showAlertDialog = new AlertDialog.Builder(this);
    			showAlertDialog.setMessage(getString(R.string.setting_password_keep));
    			showAlertDialog.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	
                            }
                        });
    			showAlertDialog.create();
    			showAlertDialog.show();
    		}
		}
		changePasswordView.setVisibility(View.VISIBLE);
		new1PasswordText.setVisibility(View.VISIBLE);
		new2PasswordText.setVisibility(View.VISIBLE);
		new1PasswordTitle.setVisibility(View.VISIBLE);
		new2PasswordTitle.setVisibility(View.VISIBLE);

	}
	
	
    /**
     * True for any stored value, hashed or plain.
     */
    private boolean isExistPassword() {
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		oldPassWord = settings.getString("password", null);
		return (oldPassWord!=null);
    }
    
	/**
	 * Writes the same hashed form as saveNewPassword, with a fresh salt on each call. commit()
	 * writes synchronously, before the screen finishes.
	 */
	private void updatePassword(String password){
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		settings.edit().putString("password", hashPassword(password)).commit();
	}

	private void saveNewPassword(String password){
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		settings.edit().putString("password", hashPassword(password)).commit();
	}

	/**
	 * The stored form: "pbkdf2$" + salt + "$" + the PBKDF2 hash of the password with that random
	 * salt, both in Base64.
	 */
	public static String hashPassword(String password) {
		// A 16-byte salt encodes to 24 Base64 characters and the 256-bit key to 44, so the stored
		// string is 7 + 24 + 1 + 44 = 76 characters long. Each call gets a new salt, so hashing
		// the same password twice gives different strings. Checks must therefore go through
		// matchesPassword rather than compare hashes.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + pbkdf2(password, salt);
	}

	/**
	 * A stored value without the "pbkdf2$" prefix was kept in plain text by an earlier version and
	 * is compared as it is.
	 */
	public static boolean matchesPassword(String text, String stored) {
		if (!stored.startsWith("pbkdf2$"))
			return text.equals(stored);
		// Base64 output never contains '$', so a value made by hashPassword splits into exactly
		// three parts: prefix, salt and hash. The typed text is hashed again with the stored salt
		// and compared to the stored hash.
		String[] parts = stored.split("\\$");
		return parts[2].equals(pbkdf2(text, Base64.decode(parts[1], Base64.NO_WRAP)));
	}

	private static String pbkdf2(String password, byte[] salt) {
		try {
			// The 10000 iterations, 256-bit length and algorithm name must stay as they are, or
			// values stored earlier will no longer match.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm is turned into an unchecked exception, so callers need not
			// declare it.
			throw new IllegalStateException(e);
		}
	}
	
	private void deletePassword(){
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// Putting null under a key removes it from SharedPreferences. A later getString then
		// returns its null default, and isExistPassword reports no lock.
		settings.edit().putString("password", null).commit();
	}
	
	public void backToLastActivity() {
		// Every exit path, including the back button, reports RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void	onClick(View v) {
			switch(v.getId()){
			case R.id.setting_back:
				backToLastActivity();
				break;

			case R.id.setting_change_ok:
				// Four cases follow from the radio choice and whether a password existed at
				// creation: change, first set, remove, or leave with nothing to do. Each failed
				// check shows a toast and stays on the screen.
				if(passwordRadioGroup.getCheckedRadioButtonId() == R.id.lock_on) {
					if (isHasExistPassWord){
						String oldText = oldPasswordText.getText().toString();
						if (oldText.equals(""))
						{
							Toast.makeText(mContext, R.string.setting_password_error_nullold,
									Toast.LENGTH_LONG).show();
							break;
						}	
						
						// oldPassWord is non-null here, because isHasExistPassWord was true when
						// it was read.
						if(matchesPassword(oldText, oldPassWord)){
							String new1Text = new1PasswordText.getText().toString();
							String new2Text = new2PasswordText.getText().toString();
							// Both new fields must be non-empty and equal. For example, "abc" and
							// "abd" give the mismatch toast, and nothing is written.
							if (new1Text.equals("")||new2Text.equals(""))
							{
								Toast.makeText(mContext, R.string.setting_password_error_nullnew,
										Toast.LENGTH_LONG).show();
								break;
							}else if(new1Text.equals(new2Text)){
								updatePassword(new1Text);
								Toast.makeText(mContext, R.string.setting_new_password_update,
										Toast.LENGTH_LONG).show();
								backToLastActivity();
								break;
							}else{
								Toast.makeText(mContext, R.string.setting_password_error_new,
										Toast.LENGTH_LONG).show();
								break;
							}
						
						}else{
							Toast.makeText(mContext, R.string.setting_password_error_old,
									Toast.LENGTH_LONG).show();
							break;
						}
					}
					else{
						String new1Text = new1PasswordText.getText().toString();
						String new2Text = new2PasswordText.getText().toString();
						if (new1Text.equals("")||new2Text.equals(""))
						{
							Toast.makeText(mContext, R.string.setting_password_error_nullnew,
									Toast.LENGTH_LONG).show();
							break;
						}else if(new1Text.equals(new2Text)){
							saveNewPassword(new1Text);
							Toast.makeText(mContext, R.string.setting_new_password_ok,
									Toast.LENGTH_LONG).show();
							backToLastActivity();
							break;
						}else{
							Toast.makeText(mContext, R.string.setting_password_error_new,
									Toast.LENGTH_LONG).show();
							break;
						}
					
					}
				}
				else{
					if (isHasExistPassWord){
						String oldText = oldPasswordText.getText().toString();
						if (oldText.equals(""))
						{
							Toast.makeText(mContext, R.string.setting_password_error_nullold,
									Toast.LENGTH_LONG).show();
							break;
						}	
						
						// Removing the lock needs the current password; only a match deletes the
						// value.
						if(matchesPassword(oldText, oldPassWord)){
							deletePassword();
							backToLastActivity();
							break;
						}else{
							Toast.makeText(mContext, R.string.setting_password_error_old,
									Toast.LENGTH_LONG).show();
							break;
						}
					}
					else{
						// Off with no stored password leaves nothing to save, so the screen just
						// closes.
						backToLastActivity();
					}
				}
			}
		}
	};
	
}
