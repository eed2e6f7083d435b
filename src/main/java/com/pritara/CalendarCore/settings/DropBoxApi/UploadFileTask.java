/*
 * Sends a local file to a Dropbox folder on a background thread and reports the stored file's
 * metadata, or the failure, on the UI thread. doInBackground resolves params[0] under external
 * storage, trims params[1] and streams the file to folder/name. It keeps any Dropbox or I/O
 * failure in mException, and onPostExecute checks that field to choose onError over
 * onUploadComplete.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a file in the background. params[0] is a path under external storage (where
 * BackupActivity stages the copy), params[1] the remote folder; the file keeps its name there and
 * replaces one of the same name.
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

	private final DbxClientV2 mDbxClient;
	private final Callback mCallback;
	private Exception mException;

	public interface Callback {
		void onUploadComplete(FileMetadata result);
		void onError(Exception e);
	}

	public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
		mDbxClient = dbxClient;
		mCallback = callback;
	}

	@Override
	protected FileMetadata doInBackground(String... params) {
		File localFile = new File(Environment.getExternalStorageDirectory(), params[0]);
		String remoteFolderPath = params[1];
		// Every trailing slash is dropped, so "/backup//" and "/backup" both give
		// "/backup/<name>". A folder of "/" becomes "", which puts the file at "/<name>" in the
		// root.
		while (remoteFolderPath.endsWith("/")) {
			remoteFolderPath = remoteFolderPath.substring(0, remoteFolderPath.length() - 1);
		}
		try {
			InputStream inputStream = new FileInputStream(localFile);
			try {
				return mDbxClient.files().uploadBuilder(remoteFolderPath + "/" + localFile.getName())
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);
			} finally {
				// The stream is closed even when the upload throws; the result returned in try is
				// still delivered when the close succeeds.
				inputStream.close();
			}
		} catch (DbxException e) {
			mException = e;
		} catch (IOException e) {
			mException = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(FileMetadata result) {
		super.onPostExecute(result);
		if (mException != null) {
			mCallback.onError(mException);
		} else {
			mCallback.onUploadComplete(result);
		}
	}
}
