package com.pritara.CalendarCore.settings.DropBoxApi;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

/**
 * Base of the screens that talk to Dropbox. The token lives in the "dropbox-sample" prefs under
 * "access-token"; a finished sign-in (Auth) is stored there on the next onResume, then the shared
 * client is set up and loadData runs.
 */
public abstract class DropboxActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
		String accessToken = prefs.getString("access-token", null);
		if (accessToken == null) {
			accessToken = Auth.getOAuth2Token();
			if (accessToken != null) {
				prefs.edit().putString("access-token", accessToken).commit();
			}
		}
		if (accessToken != null) {
			DropboxClientFactory.init(accessToken);
			loadData();
		}
	}

	protected abstract void loadData();

	protected boolean hasToken() {
		SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
		return prefs.getString("access-token", null) != null;
	}

	/**
	 * Forgets the token. The finished sign-in kept by AuthActivity is dropped too, or the next
	 * onResume would store the same token again.
	 */
	protected void logOut() {
		getSharedPreferences("dropbox-sample", MODE_PRIVATE).edit().remove("access-token").commit();
		AuthActivity.result = null;
		DropboxClientFactory.clearClient();
	}
}
