package com.pritara.CalendarCore.inappv3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchased items, coins and awards, kept in their own file so that a restored calendar backup
 * does not touch them. Column 0 is the id as RandomXorObfuscator.perform() wrote it, column 1 the
 * quantity.
 */
public class BuyDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "purchased";

	public BuyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryAllPurchasedItems() {
		return getReadableDatabase().query(TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
	}

	public void updatePurchasedItem(String obfuscatedId, int quantity) {
		ContentValues values = new ContentValues();
		values.put("_id", obfuscatedId);
		values.put("quantity", quantity);
		getWritableDatabase().replace(TABLE, null, values);
	}
}
