/*
 * Fetches the signed-in account's details with the given client on a background thread and passes
 * them to the callback on the UI thread. A DbxException is stored in mException rather than thrown
 * out of the background thread.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the signed-in account in the background.
 */
public class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

	private final DbxClientV2 mDbxClient;
	private final Callback mCallback;
	private Exception mException;

	public interface Callback {
		void onComplete(FullAccount result);
		void onError(Exception e);
	}

	public GetCurrentAccountTask(DbxClientV2 dbxClient, Callback callback) {
		mDbxClient = dbxClient;
		mCallback = callback;
	}

	@Override
	protected FullAccount doInBackground(Void... params) {
		try {
			return mDbxClient.users().getCurrentAccount();
		} catch (DbxException e) {
			mException = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(FullAccount account) {
		super.onPostExecute(account);
		// The choice between onError and onComplete rests on mException, not on whether the
		// account is null.
		if (mException != null) {
			mCallback.onError(mException);
		} else {
			mCallback.onComplete(account);
		}
	}
}
