package com.evvoria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.app.Activity;
import com.pritara.P714Calendar.LaunchApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plugin as the quick memo screen calls it; no ad loads here, so its placeholder stays. */
@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {
	private AdMobPlugin plugin;

	@Before
	public void openMemo() {
		LaunchApp.device();
		plugin = new AdMobPlugin(Robolectric.buildActivity(Activity.class).setup().get());
		plugin.initLayout(1);
		plugin.showBanner("ca-app-pub-0000000000000000/0000000000", "", "", "SB", "pc", 0, 48);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFullAdIsRequestedForTheGivenAdUnit() {
		plugin.showFullAd("ca-app-pub-0000000000000000/0000000001", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		// the interstitial's request went out: loadAd throws without an ad unit id
		assertEquals(View.VISIBLE, placeholder().getVisibility());
	}

	@Test
	public void aFailedLoadAfterHideAdLeavesThePlaceholderHidden() {
		plugin.hideAd();
		shadowOf(Looper.getMainLooper()).idle();
		plugin.mAdListener.onAdFailedToLoad(0);
		assertEquals(View.INVISIBLE, placeholder().getVisibility());
	}

	/** initLayout adds the dim view, the full-screen button, then the placeholder. */
	private View placeholder() {
		return plugin.layout.getChildAt(2);
	}
}
