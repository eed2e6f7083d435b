package eu.janmuller.android.simplecropimage;

// Stand-in for the crop activity of the simplecropimage library (not served by any registry).
// It has no screen: it crops the image at "image-path" to the centred aspectX:aspectY part,
// writes it back to the same file and returns "image-path". An unreadable image returns no data.

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				w = Math.max(1, h * aspectX / aspectY);
			} else {
				h = Math.max(1, w * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2,
				(source.getHeight() - h) / 2, w, h);
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.d("CropImage", "cannot write " + path, e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}
}
