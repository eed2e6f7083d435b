package com.pritara.CalendarCore.remind;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemindShowActivityTest {
	@Test
	public void startedBySplashItFinishesWithoutShowingAnything() {
		// the intent SplashActivity sends at every start
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setAction("android.intent.action.BOOT_COMPLETED");
		i.setComponent(new ComponentName("com.pritara.P714Calendar", "com.pritara.CalendarCore.remind.RemindShowActivity"));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RemindShowActivity a = Robolectric.buildActivity(RemindShowActivity.class, i).setup().get();
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
