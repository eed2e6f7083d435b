/*
 * Drives the gift code screen against GiftCodeServer, started before and stopped after each test,
 * which keeps the last form it received in lastForm. Malformed codes are refused without reaching
 * the server. A well-formed code is posted with app and device fields, is refused, and grants
 * nothing. submit types a code, presses submit, reads the dialog's message, dismisses the dialog
 * and idles the looper.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
public class GiftCodeActivityTest {
	private Application app;

	@Before
	public void device() throws Exception {
		app = LaunchApp.device();
		GiftCodeServer.start();
	}

	@After
	public void stopServer() {
		GiftCodeServer.stop();
	}

	private String submit(GiftCodeActivity gift, String text) {
		((EditText) gift.findViewById(R.id.promote_code_edit)).setText(text);
		gift.findViewById(R.id.promote_code_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the positive button dismisses the dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void giftCodesAreCheckedThenRefusedByTheServerAndGrantNothing() {
		Intent intent = new Intent().setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.settings.GiftCodeActivity");
		GiftCodeActivity gift = Robolectric.buildActivity(GiftCodeActivity.class, intent).setup().get();
		String fail = app.getString(R.string.more_coin_fail);
		// None of these three codes reaches the server, as the null lastForm below shows.
		assertEquals(fail, submit(gift, ""));
		assertEquals(fail, submit(gift, "S12345678"));
		assertEquals(fail, submit(gift, "X123456789"));
		assertEquals(null, GiftCodeServer.lastForm);

		assertEquals(fail, submit(gift, "c123456789"));
		Map<String, String> form = GiftCodeServer.lastForm;
		// The five fields are checked in the order the server's form map reports them.
		assertEquals("[appid, code, device, OSVer, AppVer]", form.keySet().toString());
		assertEquals("1", form.get("appid"));
		assertEquals("c123456789", form.get("code"));
		assertEquals(android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL, form.get("device"));
		assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), form.get("OSVer"));
		assertEquals("1.0", form.get("AppVer"));
		// A refused code leaves coins at 0, with neither the calendar nor the sticker item
		// unlocked.
		assertEquals(0, BuySettings.getMyCoins(app));
		assertFalse(CalendarSettings.getCalendar(app) || BuySettings.getBuyItem(app, BuySettings.HIDE_STICKER_ITEM));

		gift.findViewById(R.id.morecoins_back).performClick();
		assertTrue(gift.isFinishing());
		// Back finishes with RESULT_OK even though nothing was granted.
		assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
	}
}
