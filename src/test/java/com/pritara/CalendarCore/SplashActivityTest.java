/*
 * Robolectric tests of what the splash screen does at start-up: the timed move to the month
 * screen, the password check, the paid state read from the purchase database, coin and award
 * bookkeeping, and fixed resource ids. Each test starts from LaunchApp.device(). The @After hook
 * resets CalendarSettings' static full flag by reflection, so a purchase stored in one test cannot
 * carry over into the next.
 */
package com.pritara.CalendarCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void unpaid() throws Exception {
		// full is a private static field, hence setAccessible and a null target for setBoolean.
		Field full = CalendarSettings.class.getDeclaredField("full");
		full.setAccessible(true);
		full.setBoolean(null, false);
	}

	private Intent nextScreen() {
		Intent next;
		// Drains the queue of started activities and returns the first one aimed at
		// CalendarMainActivity, skipping the rest. It gives null once the queue is empty, and
		// every call consumes what it reads.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().endsWith("CalendarMainActivity")) return next;
		}
		return null;
	}

	@Test
	public void withoutPasswordTheMonthScreenFollowsTheTimer() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.password_input_layout).getVisibility());
		assertEquals("Lite 1.0", ((TextView) splash.findViewById(R.id.version_num)).getText().toString());
		Intent main = null;
		// The screen switch runs on a timer, so the loop polls up to 40 times at 100 ms, four
		// seconds in all. Each round idles the main looper so that posted work runs.
		for (int i = 0; i < 40 && main == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			main = nextScreen();
		}
		assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity", main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedPasswordIsAskedFor() {
		app.getSharedPreferences("Preference", 0).edit().putString("password", "1234").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.password_input_layout).getVisibility());
		EditText edit = splash.findViewById(R.id.password_edit);
		View ok = splash.findViewById(R.id.password_ok);

		// With no text the click gives the password_input toast, and a wrong password gives
		// password_error. Neither starts a screen or finishes the splash; only the stored "1234"
		// does.
		ok.performClick();
		assertEquals(app.getString(R.string.password_input), ShadowToast.getTextOfLatestToast());
		edit.setText("4321");
		ok.performClick();
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextScreen());
		assertFalse(splash.isFinishing());

		edit.setText("1234");
		ok.performClick();
		assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity", nextScreen().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unpaidUntilTheFullVersionIsStored() {
		// With an empty purchase database the lite defaults apply: no paid features, sticker book
		// 1 open and book 2 locked, and an openDiaryCount of 4.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(CalendarSettings.getCalendar(app));
		assertFalse(BuySettings.removeAds || BuySettings.openPassword || BuySettings.openDiaryAdd);
		assertTrue(BuySettings.openStickerBooks[1] && !BuySettings.openStickerBooks[2]);
		assertEquals(4, BuySettings.openDiaryCount);

		RandomXorObfuscator obfuscator = new RandomXorObfuscator(app);
		BuyDatabase database = new BuyDatabase(app);
		// An unknown product id and the remove-ads item are stored. The next splash must grant
		// removeAds but still leave the calendar unpaid.
		database.updatePurchasedItem(obfuscator.perform("com.pritara.p714calendar.other"), 1);
		database.updatePurchasedItem(obfuscator.perform(BuySettings.REMOVEADS_ITEM), 1);
		database.close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(CalendarSettings.getCalendar(app));
		assertTrue(BuySettings.removeAds);

		database = new BuyDatabase(app);
		// Only the full product id makes getCalendar true, and the version label then loses its
		// "Lite " prefix.
		database.updatePurchasedItem(obfuscator.perform(CalendarSettings.FULL_PRODUCT_ID), 1);
		database.close();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(CalendarSettings.getCalendar(app));
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_num)).getText().toString());
	}

	@Test
	public void coinsNeverGoBelowZeroAndAwardsAreTakenOnce() {
		BuySettings.setMyCoins(app, 500);
		// A negative amount must leave the balance at 0, never below it.
		BuySettings.setMyCoins(app, -800);
		assertEquals(0, BuySettings.getMyCoins(app));
		BuySettings.setDiaryAddAward(app);
		// Two awards add up to 2. Reading them returns the total and resets it, so the second read
		// gives 0.
		BuySettings.setDiaryAddAward(app);
		assertEquals(2, BuySettings.getDiaryAddAward(app));
		assertEquals(0, BuySettings.getDiaryAddAward(app));
	}

	@Test
	public void pinnedResourceIdsKeepTheirValues() {
		// Resource ids are checked against literal numbers, so any build that renumbers them fails
		// here. The last line checks that id 2131493215 resolves to the same text as
		// repeat_title_5.
		assertEquals(2131165267, R.drawable.appsticker_001);
		assertEquals(2131165922, R.drawable.month_bg_01);
		assertEquals(2131493051, R.string.weekday_0);
		assertEquals(2131493210, R.string.repeat_title_0);
		assertEquals(app.getString(R.string.repeat_title_5), app.getString(2131493215));
	}
}
