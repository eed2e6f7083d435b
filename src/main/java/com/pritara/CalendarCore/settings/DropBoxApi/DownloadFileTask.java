/*
 * Fetches a Dropbox file on a background thread and reports back on the UI thread. doInBackground
 * asks for the metadata's lowercase path at its listed revision, so exactly the listed version is
 * fetched, and streams it into a local file of the same name. Any Dropbox or I/O failure is kept
 * in mException, and onPostExecute then calls onError instead of onDownloadComplete.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a file in the background to "<external storage>/pritara/<name>", where BackupActivity
 * restores from. It does not touch the live database.
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {

	private final DbxClientV2 mDbxClient;
	private final Callback mCallback;
	private Exception mException;

	public interface Callback {
		void onDownloadComplete(File result);
		void onError(Exception e);
	}

	public DownloadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
		mDbxClient = dbxClient;
		mCallback = callback;
	}

	@Override
	protected File doInBackground(FileMetadata... params) {
		FileMetadata metadata = params[0];
		try {
			File path = new File(Environment.getExternalStorageDirectory(), "pritara");
			File file = new File(path, metadata.getName());
			// The folder must exist before the stream opens, because FileOutputStream fails when a
			// parent directory is missing.
			if (!path.exists()) {
				path.mkdirs();
			}
			OutputStream outputStream = new FileOutputStream(file);
			try {
				mDbxClient.files().download(metadata.getPathLower(), metadata.getRev())
						.download(outputStream);
			} finally {
				outputStream.close();
			}
			return file;
		} catch (DbxException e) {
			mException = e;
		} catch (IOException e) {
			mException = e;
		}
		// Reached only after a caught failure, so a null result always comes with a set
		// mException.
		return null;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if (mException != null) {
			mCallback.onError(mException);
		} else {
			mCallback.onDownloadComplete(result);
		}
	}
}
