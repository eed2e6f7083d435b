package com.pritara.CalendarCore.settings.DropBoxApi;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the backup folder in the background, following every page. The result holds only the
 * backup files ("<title>-iGameCalendar.db"), in listing order: BackupActivity picks the file to
 * restore from it by the row's position in its title list, so both must hold the same entries.
 * A folder that does not exist yet (before the first backup) lists as empty.
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

	private final DbxClientV2 mDbxClient;
	private final Callback mCallback;
	private Exception mException;

	public interface Callback {
		void onDataLoaded(ListFolderResult result);
		void onError(Exception e);
	}

	public ListFolderTask(DbxClientV2 dbxClient, Callback callback) {
		mDbxClient = dbxClient;
		mCallback = callback;
	}

	@Override
	protected ListFolderResult doInBackground(String... params) {
		String path = params[0];
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		List<Metadata> backups = new ArrayList<Metadata>();
		try {
			ListFolderResult result = mDbxClient.files().listFolder(path);
			while (true) {
				for (Metadata entry : result.getEntries()) {
					if (entry instanceof FileMetadata && entry.getName().contains("iGameCalendar.db")) {
						backups.add(entry);
					}
				}
				if (!result.getHasMore()) {
					break;
				}
				result = mDbxClient.files().listFolderContinue(result.getCursor());
			}
			return new ListFolderResult(backups, result.getCursor(), false);
		} catch (ListFolderErrorException e) {
			if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
				Log.d("ListFolderTask", "no folder yet: " + path);
				return new ListFolderResult(backups, "none", false);
			}
			mException = e;
		} catch (DbxException e) {
			mException = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(ListFolderResult result) {
		super.onPostExecute(result);
		if (mException != null) {
			mCallback.onError(mException);
		} else {
			mCallback.onDataLoaded(result);
		}
	}
}
