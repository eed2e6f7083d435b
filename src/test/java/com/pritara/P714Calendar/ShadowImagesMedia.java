package com.pritara.P714Calendar;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part, not the app's: Robolectric's own MediaStore.Images.Media.getBitmap answers a blank
 * 100x100 bitmap for any Uri, so stickers and photos drew nothing. This one reads the image as a
 * device does. Named in robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		// a device's /sdcard is its shared storage (the diary reads its photos back as file:///sdcard/pritara/…)
		if ("file".equals(url.getScheme()) && url.getPath().startsWith("/sdcard/"))
			url = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url.getPath().substring(8)));
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
