package com.pritara.CalendarCore;

import android.content.Context;
import android.database.Cursor;

import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;

/**
 * Items opened with coins, the coin balance and the pending awards. Every change is written to
 * BuyDatabase (ids obfuscated) and to the static flags at once, because the screens only re-read
 * the flags. Only the free tiers start open.
 */
public class BuySettings {

	/**
	 * Item ids used as database keys. DIARYBG_ITEM and STICKER_ITEM are also prefixes: open()
	 * expects them completed with "_N", where N is a 1-based number.
	 */
	public static final String DIARYBG_ITEM = "item_diarybg";
	public static final String STICKER_ITEM = "item_stickerbook";
	public static final String DIARYADD_ITEM = "item_diaryadd";
	public static final String CALENDARBG_ITEM = "item_calendarbg";
	public static final String DISPLAYDATE_ITEM = "item_displaydate";
	public static final String EVENTCATEGORY_ITEM = "item_eventcategory";
	public static final String DIARYCATEGORY_ITEM = "item_diarycategory";
	public static final String PASSWORD_ITEM = "item_password";
	public static final String DIYSTICKER_ITEM = "item_diy";
	public static final String DATABACKUP_ITEM = "item_databackup";
	public static final String REMOVEADS_ITEM = "item_removeads";
	/**
	 * The flag_ ids are stored like items, but open() matches none of them, so they never set a
	 * flag here.
	 */
	public static final String COMMENT_ITEM = "flag_comment";
	public static final String FACEBOOK_LIKE_ITEM = "flag_like";
	public static final String HIDE_STICKER_ITEM = "flag_hidesticker";
	public static final String SEND_FREE_COIN_1 = "flag_freecoin_1";

	/**
	 * These private keys share the purchase table with the items: the coin balance, the count of
	 * pending awards, and the gift marker.
	 */
	private static final String COINS = "coins";
	private static final String DIARYADD_AWARD = "award_diaryadd";
	private static final String GIFT = "flag_gift";

	public static boolean removeAds = false;
	public static boolean openDisplayDate = false;
	public static boolean openPassword = false;
	public static boolean openDataBackUp = false;
	public static boolean openEventCategory = false;
	public static boolean openDiaryCategory = false;
	public static boolean openDiySticker = false;
	public static boolean openCalendarBg = false;
	public static boolean openDiaryAdd = false;
	/**
	 * Index is background number minus 1. openDiaryCount always equals the number of true entries,
	 * because every change to openDiaryBg goes through countDiaryBg.
	 */
	public static boolean[] openDiaryBg = new boolean[20];
	public static int openDiaryCount = 4;
	/**
	 * Index is book number minus 1, so stickerItems[i] opens openStickerBooks[i].
	 */
	public static boolean[] openStickerBooks = new boolean[9];

	public static String[] stickerItems = { "item_stickerbook_1", "item_stickerbook_2", "item_stickerbook_3",
			"item_stickerbook_4", "item_stickerbook_5", "item_stickerbook_6", "item_stickerbook_7",
			"item_stickerbook_8", "item_stickerbook_9" };

	/** The shop's rows, in the order of the arrays buy_items and buy_coin_items. */
	public static String[] buyItems = { DIARYBG_ITEM, STICKER_ITEM, STICKER_ITEM, STICKER_ITEM, STICKER_ITEM,
			STICKER_ITEM, STICKER_ITEM, STICKER_ITEM, DIARYADD_ITEM, DISPLAYDATE_ITEM, CALENDARBG_ITEM,
			EVENTCATEGORY_ITEM, DIARYCATEGORY_ITEM, PASSWORD_ITEM, DIYSTICKER_ITEM, DATABACKUP_ITEM, REMOVEADS_ITEM };

	static {
		// Runs once when the class loads, so the free tiers are set even before any loadDB.
		reset();
	}

	/**
	 * New arrays replace the old ones, so nothing opened earlier survives. Backgrounds 1, 2, 14
	 * and 18 and books 1 and 2 start open, which gives an openDiaryCount of 4.
	 */
	private static void reset() {
		removeAds = openDisplayDate = openPassword = openDataBackUp = openEventCategory = false;
		openDiaryCategory = openDiySticker = openCalendarBg = openDiaryAdd = false;
		openDiaryBg = new boolean[20];
		openDiaryBg[0] = openDiaryBg[1] = openDiaryBg[13] = openDiaryBg[17] = true;
		openStickerBooks = new boolean[9];
		openStickerBooks[0] = openStickerBooks[1] = true;
		countDiaryBg();
	}

	private static void countDiaryBg() {
		openDiaryCount = 0;
		for (boolean open : openDiaryBg) {
			if (open) openDiaryCount++;
		}
	}

	/** Sets the static flag that an id stands for; ids that open nothing are left alone. */
	private static void open(String id) {
		if (id.startsWith(DIARYBG_ITEM + "_")) {
			// "item_diarybg_7" leaves "7" after the prefix and the underscore, which opens index
			// 6. The suffix must be a number from 1 to 20, or parseInt or the array index throws.
			openDiaryBg[Integer.parseInt(id.substring(DIARYBG_ITEM.length() + 1)) - 1] = true;
			countDiaryBg();
		} else if (id.startsWith(STICKER_ITEM + "_")) {
			// Same scheme for the sticker books: the suffix must be 1 to 9.
			openStickerBooks[Integer.parseInt(id.substring(STICKER_ITEM.length() + 1)) - 1] = true;
		} else if (id.equals(DIARYADD_ITEM)) openDiaryAdd = true;
		else if (id.equals(DISPLAYDATE_ITEM)) openDisplayDate = true;
		else if (id.equals(CALENDARBG_ITEM)) openCalendarBg = true;
		else if (id.equals(EVENTCATEGORY_ITEM)) openEventCategory = true;
		else if (id.equals(DIARYCATEGORY_ITEM)) openDiaryCategory = true;
		else if (id.equals(PASSWORD_ITEM)) openPassword = true;
		else if (id.equals(DIYSTICKER_ITEM)) openDiySticker = true;
		else if (id.equals(DATABACKUP_ITEM)) openDataBackUp = true;
		else if (id.equals(REMOVEADS_ITEM)) removeAds = true;
	}

	/** Quantity stored under id, or 0. */
	private static int read(Context context, String id) {
		// Every row is scanned, and the last row whose reversed key equals id sets the quantity.
		// If no row matches, the result is 0.
		RandomXorObfuscator obfuscator = new RandomXorObfuscator(context);
		BuyDatabase database = new BuyDatabase(context);
		Cursor cursor = database.queryAllPurchasedItems();
		int quantity = 0;
		try {
			while (cursor.moveToNext()) {
				if (id.equals(obfuscator.reverse(cursor.getString(0)))) quantity = cursor.getInt(1);
			}
		} finally {
			// Runs even when reverse or getInt throws, so the cursor and database are always
			// closed.
			cursor.close();
			database.close();
		}
		return quantity;
	}

	private static void write(Context context, String id, int quantity) {
		BuyDatabase database = new BuyDatabase(context);
		// The stored key is perform(id), which is what read and loadDB turn back with reverse.
		// Whether this inserts or updates is left to BuyDatabase.
		database.updatePurchasedItem(new RandomXorObfuscator(context).perform(id), quantity);
		database.close();
	}

	/** Resets every flag to the free tiers, then opens what the purchase database holds. */
	public static void loadDB(Context context) {
		// Starting from the free tiers means a row whose quantity has dropped to 0 no longer keeps
		// a flag that an earlier load set.
		reset();
		RandomXorObfuscator obfuscator = new RandomXorObfuscator(context);
		BuyDatabase database = new BuyDatabase(context);
		Cursor cursor = database.queryAllPurchasedItems();
		try {
			while (cursor.moveToNext()) {
				// Only positive quantities open anything. Keys such as coins pass through open()
				// and match no branch.
				if (cursor.getInt(1) > 0) open(obfuscator.reverse(cursor.getString(0)));
			}
		} finally {
			cursor.close();
			database.close();
		}
	}

	public static boolean getBuyItem(Context context, String item) {
		return read(context, item) > 0;
	}

	public static void setBuyItem(Context context, String item) {
		// Records the purchase only. The static flags change at the next loadDB.
		write(context, item, 1);
	}

	public static void setItemOpen(Context context, String item) {
		// The row is written before the flag is set, so the screens and the next loadDB agree.
		write(context, item, 1);
		open(item);
	}

	/** book: 0-based sticker book index. */
	public static void setStickerItemOpen(Context context, int book) {
		setItemOpen(context, stickerItems[book]);
	}

	/** index: diary background number - 1. */
	public static void setDiaryItemOpen(Context context, int index) {
		setItemOpen(context, DIARYBG_ITEM + "_" + (index + 1));
	}

	public static int getMyCoins(Context context) {
		return read(context, COINS);
	}

	/** Adds a signed amount; the balance never goes below 0. */
	public static void setMyCoins(Context context, int amount) {
		// Read, add, clamp, write. For example, a balance of 30 with an amount of -50 gives max(0,
		// -20), so 0 is stored.
		write(context, COINS, Math.max(0, read(context, COINS) + amount));
	}

	/** Returns the pending diary-share awards and clears them. */
	public static int getDiaryAddAward(Context context) {
		// Read-then-clear: the zero is written only when there was something to clear.
		int count = read(context, DIARYADD_AWARD);
		if (count > 0) write(context, DIARYADD_AWARD, 0);
		return count;
	}

	public static void setDiaryAddAward(Context context) {
		write(context, DIARYADD_AWARD, read(context, DIARYADD_AWARD) + 1);
	}

	/** A gift code the server accepted: the full version, kept where SplashActivity replays it. */
	public static void setGiftItem(Context context) {
		write(context, GIFT, 1);
		// Both rows are written. loadDB's open() ignores both ids, so the full version comes back
		// only through getMyGiftItem.
		write(context, CalendarSettings.FULL_PRODUCT_ID, 1);
	}

	public static String getMyGiftItem(Context context) {
		// With no gift row, the result is an empty string, which is not FULL_PRODUCT_ID, so
		// CalendarSettings.setCalendar ignores it.
		return read(context, GIFT) > 0 ? CalendarSettings.FULL_PRODUCT_ID : "";
	}
}
