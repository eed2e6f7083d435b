package com.pritara.P714Calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: the app's start. Does the host's part only: creates the LAUNCHER activity as Android
 * would, lets its timers run, follows each activity the app starts, prints every screen reached and
 * saves a PNG of it under target/screens/. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Application app = device();

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		List<Intent> queue = new ArrayList<>();
		queue.add(main);
		int n = 0;
		while (!queue.isEmpty() && n < 20) {
			Intent intent = queue.remove(0);
			String name = intent.getComponent().getClassName();
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("screen " + name + ": not in the build");
				continue;
			}
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			File png = capture(activity, new File("target/screens/" + (++n) + "-" + cls.getSimpleName() + ".png"));
			System.out.println("screen " + name + " -> " + png.getPath());
			// let the screen's timers and threads run, then follow what it started
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(100);
				Intent next;
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					if (next.getComponent() != null) queue.add(next);
					else System.out.println("intent for another app: " + next);
				}
				if (activity.isFinishing() && queue.size() > 0) break;
			}
			System.out.println("  finished: " + activity.isFinishing());
		}
	}

	/**
	 * What a device has: mounted shared storage, an ANDROID_ID, and CHANGE_CONFIGURATION as the
	 * shell's `pm grant` gives it. Tests start from the same.
	 */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.CHANGE_CONFIGURATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
		return app;
	}

	static File capture(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}
}
