/*
 * Drives MoreCoinsActivity as the shop's more-coins button opens it. Rating and liking each add
 * coins once, and the buttons stay disabled when the screen is reopened. Gift codes are checked on
 * the device first, and only a code that passes is posted to a local GiftCodeServer. The server is
 * started inside the gift-code test and stopped after every test.
 */
package com.pritara.CalendarCore.inappv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.P714Calendar.LaunchApp;
import com.pritara.P714Calendar.R;
import example.gift.GiftCodeServer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreCoinsActivityTest {
	private Application app;

	@Before
	public void device() {
		app = LaunchApp.device();
	}

	@After
	public void stopServer() {
		GiftCodeServer.stop();
	}

	/** More coins, as the shop's button opens it. */
	private MoreCoinsActivity open() {
		// Builds the screen from the intent the shop's button actually starts, so it gets the same
		// extras the app passes.
		ShoppingActivity shop = ShoppingActivityTest.openShop(new Intent());
		shop.findViewById(R.id.go_morecoins).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MoreCoinsActivity.class, intent).setup().get();
	}

	private String coins(MoreCoinsActivity more) {
		return ShoppingActivityTest.text(more.getWindow().getDecorView(), R.id.user_coins);
	}

	@Test
	public void ratingAndLikingEachGiveTheirCoinsOnce() {
		MoreCoinsActivity more = open();
		// 18000 is the starting balance, the same amount the shop shows.
		assertEquals("18000", coins(more));
		more.findViewById(R.id.comment_btn).performClick();
		Intent market = shadowOf(more).getNextStartedActivity();
		assertEquals("market://details?id=com.pritara.P714Calendar", market.getDataString());
		more.findViewById(R.id.facebook_btn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
		// Together the two buttons raise the balance from 18000 to 20000, and both are then
		// disabled.
		assertEquals("20000", coins(more));
		assertFalse(more.findViewById(R.id.comment_btn).isEnabled() || more.findViewById(R.id.facebook_btn).isEnabled());

		// Reopening shows the same 20000 with both buttons still disabled, so neither reward can
		// be claimed twice.
		more = open();
		assertEquals("20000", coins(more));
		assertFalse(more.findViewById(R.id.comment_btn).isEnabled() || more.findViewById(R.id.facebook_btn).isEnabled());
	}

	@Test
	public void giftCodesAreCheckedThenRefusedByTheServerAndGrantNothing() throws Exception {
		GiftCodeServer.start();
		MoreCoinsActivity more = open();
		EditText code = more.findViewById(R.id.promote_code_edit);
		// Each pair is a code and the message it is refused with on the device: an empty code, a
		// "C" code with eight digits, and an "S" code with nine.
		String[][] refusedAtOnce = { { "", "promoteText error 3 " }, { "C12345678", "promoteText error 1 " },
				{ "S123456789", "promoteText error 2 " } };
		for (String[] refused : refusedAtOnce) {
			code.setText(refused[0]);
			more.findViewById(R.id.promote_code_submit).performClick();
			assertEquals(refused[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		}
		// No form reached the server, so all three refusals happened before any request.
		assertEquals(null, GiftCodeServer.lastForm);

		code.setText("U123456789");
		more.findViewById(R.id.promote_code_submit).performClick();
		Map<String, String> form = GiftCodeServer.lastForm;
		// The posted form holds exactly these fields, in this order.
		assertEquals("[appid, code, device, OSVer, AppVer]", form.keySet().toString());
		assertEquals("2", form.get("appid"));
		assertEquals("U123456789", form.get("code"));
		assertEquals("1.0", form.get("AppVer"));
		// The server's reply grants nothing. The dialog reads "unknown amount - 0", the balance
		// stays at 18000, and the submit button is enabled again.
		assertEquals("unknown amount - 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShoppingActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(CalendarSettings.getCalendar(app));
		assertEquals("18000", coins(more));
		assertTrue(more.findViewById(R.id.promote_code_submit).isEnabled());
	}
}
