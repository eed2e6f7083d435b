/*
 * Drives BuyActivity, the purchase screen, under Robolectric the way its callers start it: from
 * MoreCoinsActivity with a "show" extra, and from a locked item with a "buyItem" extra. Store
 * purchases end in the buy_unavailable dialog and RESULT_CANCELED. A coin purchase goes on to
 * ShoppingActivity, and its result is handed back through BuyActivity to the screen that asked.
 * Results between activities are passed by hand with receiveResult, because Robolectric does not
 * deliver them.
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
import android.view.View;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.settings.EventCategoryShowActivity;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void unpaid() {
		// Clears purchases after each test so an item bought here does not start unlocked in the
		// next test.
		ShoppingActivityTest.unpaid(app);
	}

	/** The purchase screen as its callers start it: by class name with "show" and maybe "buyItem". */
	private static BuyActivity open(Intent intent) {
		// setup() runs create, start and resume, so any dialog the screen shows on opening already
		// exists when the test reads the latest dialog.
		return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
	}

	@Test
	public void storePurchasesFromMoreCoinsAreUnavailableAndGrantNothing() {
		MoreCoinsActivity more = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		// Both store buttons are tried in turn. The positive button starts BuyActivity with show 3
		// and the neutral button with show 2.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL }) {
			more.findViewById(R.id.shopping_item_buy).performClick();
			ShoppingActivityTest.press(button);
			IntentForResult started = shadowOf(more).getNextStartedActivityForResult();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 3 : 2, started.intent.getIntExtra("show", -1));

			BuyActivity buy = open(started.intent);
			AlertDialog unavailable = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.buy_unavailable), shadowOf(unavailable).getMessage().toString());
			ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(buy.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
			// Returns the cancelled result to MoreCoins so that it is back in its normal state
			// before the next loop pass clicks buy again.
			shadowOf(more).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		}
		// Neither store attempt sets the full-version flag or adds coins, and the on-screen
		// balance agrees.
		assertFalse(CalendarSettings.getCalendar(app));
		assertEquals(0, BuySettings.getMyCoins(app));
		assertEquals("0", ShoppingActivityTest.text(more.getWindow().getDecorView(), R.id.user_coins));
	}

	@Test
	public void aLockedItemIsOfferedInTheCoinShopAndTheCallerGetsItsResultWhenTheShopCloses() {
		Activity categories = Robolectric.buildActivity(EventCategoryShowActivity.class).setup().get();
		// The category screen starts with its lock shown; clicking it starts BuyActivity for a
		// result, naming the event-category item.
		assertEquals(View.VISIBLE, categories.findViewById(R.id.lock_view).getVisibility());
		categories.findViewById(R.id.lock_view).performClick();
		IntentForResult toBuy = shadowOf(categories).getNextStartedActivityForResult();
		assertEquals(BuySettings.EVENTCATEGORY_ITEM, toBuy.intent.getStringExtra("buyItem"));

		BuyActivity buy = open(toBuy.intent);
		// In this case the positive button starts ShoppingActivity for a result and leaves
		// BuyActivity open to wait for it.
		ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		IntentForResult toShop = shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(ShoppingActivity.class.getName(), toShop.intent.getComponent().getClassName());
		assertFalse(buy.isFinishing());

		ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class, toShop.intent).setup().get();
		// Row 10 is the item passed in "buyItem". The shop highlights it with shop_textbar_1,
		// while its neighbour, row 9, keeps the plain shop_textbar.
		View chosen = ShoppingActivityTest.row(shop, 10);
		assertEquals("Event categories", ShoppingActivityTest.text(chosen, R.id.shopping_item_text));
		assertEquals(R.drawable.shop_textbar_1, shadowOf(chosen.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shop_textbar, shadowOf(ShoppingActivityTest.row(shop, 9).getBackground()).getCreatedFromResId());
		ShoppingActivityTest.buy(shop, 10);
		ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		shop.findViewById(R.id.shop_back).performClick();

		// Hands the shop's result to BuyActivity, which then finishes with RESULT_OK. That result
		// is passed on to the category screen, which hides its lock. A coin purchase does not set
		// the full-version flag.
		shadowOf(buy).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
		assertTrue(buy.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		shadowOf(categories).receiveResult(toBuy.intent, shadowOf(buy).getResultCode(), null);
		assertEquals(View.GONE, categories.findViewById(R.id.lock_view).getVisibility());
		assertFalse(CalendarSettings.getCalendar(app));
	}

	@Test
	public void theFullVersionOfferedForALockedItemIsUnavailableToo() {
		// Opened directly with show 0 and the diary-add item; the neutral button is the
		// full-version offer.
		BuyActivity buy = open(new Intent().putExtra("show", 0).putExtra("buyItem", BuySettings.DIARYADD_ITEM));
		ShoppingActivityTest.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(app.getString(R.string.buy_unavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(buy.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
		// The unavailable path starts no other activity and unlocks neither the full version nor
		// diary-add.
		assertEquals(null, shadowOf(buy).getNextStartedActivity());
		assertFalse(CalendarSettings.getCalendar(app) || BuySettings.openDiaryAdd);
	}
}
