package com.pritara.CalendarCore;

import android.content.Context;

/**
 * The full-version flag and the display settings. The display flags mirror the "Preference" keys
 * "startbysunday", "lunar" and "holiday"; the full version is on only after its product id has been
 * replayed from the purchase database (SplashActivity.checkisBuy) or bought.
 */
public class CalendarSettings {

	public static final String FULL_PRODUCT_ID = "com.pritara.p714calendar.full";

	public static boolean isStartBySunday = true;
	public static boolean isLunar = false;
	public static boolean isHoliday = false;

	private static boolean full = false;

	/** Any id other than the full version's is ignored; nothing here turns the full version off. */
	public static void setCalendar(String productId) {
		if (FULL_PRODUCT_ID.equals(productId)) {
			full = true;
		}
	}

	public static boolean getCalendar(Context context) {
		return full;
	}

	public static int getStickerMaxPage() {
		return 9;
	}
}
