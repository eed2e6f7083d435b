/*
 * Serves one file in the app's internal files directory through a content Uri. openFile creates
 * that file on first request and returns a read-write descriptor to it. getType reports JPEG for
 * every Uri, while query, insert, update and delete return only null or 0.
 */
package com.pritara.CalendarCore.diary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera write the diary's temp photo into internal files when external storage is not
 * mounted. Whatever Uri is asked for, only getFilesDir()/DiaryEditActivity.TEMP_PHOTO_FILE_NAME is
 * served.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.pritara.CalendarCore.diary.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Both uri and mode are ignored, so every request reaches the same file and opens it
		// read-write.
		File file = new File(getContext().getFilesDir(), DiaryEditActivity.TEMP_PHOTO_FILE_NAME);
		try {
			// An empty file is created first because opening a missing file without a create flag
			// fails.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.d("InternalStorage", "cannot create " + file, e);
			// Rethrown as FileNotFoundException, the only checked exception openFile's signature
			// allows.
			throw new FileNotFoundException(file.getPath());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
