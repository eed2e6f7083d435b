/*
 * Drives ShoppingActivity, the coin shop, and also provides the static helpers that the other
 * purchase tests share: resetting purchases, opening the shop, reading list rows, and pressing
 * dialog buttons with the main looper idled. The tests cover buying with coins, running out of
 * coins, one-at-a-time sticker books and diary backgrounds, the free-coin and diary-share awards,
 * and removing the ad banner from Settings. Coins start at 18000 in each test because the purchase
 * store is deleted afterwards.
 */
package com.pritara.CalendarCore.inappv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.settings.SelectBackgroundActivity;
import com.pritara.CalendarCore.settings.SettingsActivity;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.Arrays;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void unpaid() {
		unpaid(app);
	}

	/** Nothing bought: clears the purchases and the flags they opened. */
	static void unpaid(Application app) {
		// The store is deleted first so that loadDB reads an empty store and resets the static
		// BuySettings flags.
		app.deleteDatabase("purchase.db");
		BuySettings.loadDB(app);
	}

	/** The shop as SettingsActivity and StickerBookActivity start it. */
	static ShoppingActivity openShop(Intent intent) {
		// Sets the same explicit component that the app's own screens use to start the shop.
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
		return Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
	}

	static View row(Activity shop, int position) {
		ListView list = shop.findViewById(R.id.shopping_list_view);
		// getView with a null convertView inflates a fresh row from the adapter's current state,
		// so callers fetch the row again after a purchase instead of reusing an old view.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void buy(Activity shop, int position) {
		row(shop, position).findViewById(R.id.shopping_item_buy).performClick();
		// Idles the main looper so the dialog or activity start posted by the click exists before
		// the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(int button) {
		// Always acts on the most recent dialog, then idles so the work posted by the button
		// finishes before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyingWithCoinsTakesThemAndOpensTheItemAtOnce() {
		ShoppingActivity shop = openShop(new Intent());
		assertEquals("18000", text(shop.getWindow().getDecorView(), R.id.user_coins));
		ListView list = shop.findViewById(R.id.shopping_list_view);
		assertEquals(16, list.getAdapter().getCount()); // the display-date row is not offered in English
		assertEquals("Diary background(4/20)", text(row(shop, 0), R.id.shopping_item_text));
		assertEquals("Sticker book 3", text(row(shop, 1), R.id.shopping_item_text));
		View backgrounds = row(shop, 9);
		assertEquals("Month backgrounds", text(backgrounds, R.id.shopping_item_text));
		assertEquals("5000", text(backgrounds, R.id.shopping_item_coins));
		assertEquals(View.VISIBLE, backgrounds.findViewById(R.id.shopping_item_status).getVisibility());

		// Confirming takes 5000 of the 18000 coins, leaving 13000. The bought row then hides its
		// status mark and shows an empty price.
		buy(shop, 9);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Month backgrounds:5000 coins", shadowOf(confirm).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals("13000", text(shop.getWindow().getDecorView(), R.id.user_coins));
		backgrounds = row(shop, 9);
		assertEquals(View.INVISIBLE, backgrounds.findViewById(R.id.shopping_item_status).getVisibility());
		assertEquals("", text(backgrounds, R.id.shopping_item_coins));

		// the month-background screen that gated it now lets month 7 through
		Activity select = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
		// With month backgrounds bought, the lock on month 7 is gone and tapping it opens
		// BackgroundImageSwitcher.
		assertEquals(View.GONE, select.findViewById(R.id.setting_backgroundbar_lock_07).getVisibility());
		select.findViewById(R.id.select_layout_07).performClick();
		assertEquals("com.pritara.CalendarCore.settings.BackgroundImageSwitcher",
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutEnoughCoinsItSaysSoAndOpensNothing() {
		ShoppingActivity shop = openShop(new Intent());
		// 18000 - 10000 - 8000 leaves exactly 0 coins.
		buy(shop, 15); // remove ads, 10000
		press(AlertDialog.BUTTON_POSITIVE);
		buy(shop, 14); // data backup, 8000
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", text(shop.getWindow().getDecorView(), R.id.user_coins));

		// Row 12 cannot be paid for with 0 coins, so it shows buy_nocoin and openPassword stays
		// false. The two items already bought keep their flags.
		buy(shop, 12);
		assertEquals(app.getString(R.string.buy_nocoin),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(BuySettings.openPassword);
		assertTrue(BuySettings.removeAds && BuySettings.openDataBackUp);
	}

	@Test
	public void stickerBooksAndDiaryBackgroundsAreBoughtOneByOne() {
		ShoppingActivity shop = openShop(new Intent());
		buy(shop, 2); // sticker book 4 = book index 3
		press(AlertDialog.BUTTON_POSITIVE);
		// Only book index 3 opens, and row 1 keeps its status mark.
		assertTrue(BuySettings.openStickerBooks[3]);
		assertFalse(BuySettings.openStickerBooks[2] || BuySettings.openStickerBooks[4]);
		assertEquals(View.INVISIBLE, row(shop, 2).findViewById(R.id.shopping_item_status).getVisibility());
		assertEquals(View.VISIBLE, row(shop, 1).findViewById(R.id.shopping_item_status).getVisibility());

		// The diary-background row does not ask for confirmation. It starts the picker for a
		// result with fromshop 1.
		buy(shop, 0);
		Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher", pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("fromshop", 0));
		// A returned bgIndex of 7 unlocks openDiaryBg[6] and costs 1500. The balance goes 18000 -
		// 3000 (sticker book) - 1500 = 13500, and the count moves from 4/20 to 5/20.
		shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bgIndex", 7));
		assertEquals(15000 - 1500, BuySettings.getMyCoins(app));
		assertTrue(BuySettings.openDiaryBg[6]);
		assertFalse(BuySettings.openDiaryBg[7]);
		assertEquals("Diary background(5/20)", text(row(shop, 0), R.id.shopping_item_text));
		assertEquals(View.VISIBLE, row(shop, 0).findViewById(R.id.shopping_item_status).getVisibility());
	}

	@Test
	public void freeCoinsAndTheDiaryShareAwardAreGrantedOnce() {
		// One pending diary-share award adds 500 to the 18000 start, giving 18500.
		BuySettings.setDiaryAddAward(app);
		ShoppingActivity shop = openShop(new Intent());
		assertEquals("18500", text(shop.getWindow().getDecorView(), R.id.user_coins));
		// The back button finishes the shop with RESULT_OK.
		shop.findViewById(R.id.shop_back).performClick();
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

		// Reopening without a new award keeps 18500, so the free coins are not granted again. A
		// second award then adds another 500, giving 19000.
		shop = openShop(new Intent());
		assertEquals("18500", text(shop.getWindow().getDecorView(), R.id.user_coins));
		BuySettings.setDiaryAddAward(app);
		shop = openShop(new Intent());
		assertEquals("19000", text(shop.getWindow().getDecorView(), R.id.user_coins));
	}

	private static int adViews(View view) {
		// Counts AdView instances that are shown, searching every ViewGroup below the given view.
		int count = view instanceof AdView && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += adViews(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	/** Settings as the month screen starts it. */
	private static Activity openSettings() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.SettingsActivity");
		// Passes "today" as a [year, month, day] list, the same shape the month screen sends.
		intent.putIntegerArrayListExtra("today", new ArrayList<>(Arrays.asList(2026, 12, 17)));
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Idles so the work Settings posts while opening, such as the banner setup, runs before
		// views are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	@Test
	public void theBannerShowsWhileUnpaidAndNotOnceRemoveAdsIsBoughtWithCoins() {
		Activity settings = openSettings();
		assertEquals(1, adViews(settings.getWindow().getDecorView()));
		settings.findViewById(R.id.setting_inapp_layout).performClick();
		Intent toShop = shadowOf(settings).getNextStartedActivityForResult().intent;
		ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class, toShop).setup().get();
		assertEquals("Remove ads", text(row(shop, 15), R.id.shopping_item_text));
		buy(shop, 15);
		press(AlertDialog.BUTTON_POSITIVE);
		shop.findViewById(R.id.shop_back).performClick();
		// Returns the shop's result to Settings. A Settings screen opened afterwards shows no
		// banner.
		shadowOf(settings).receiveResult(toShop, shadowOf(shop).getResultCode(), null);

		assertEquals(0, adViews(openSettings().getWindow().getDecorView()));
	}
}
