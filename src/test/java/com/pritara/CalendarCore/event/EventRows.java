/*
 * Test helpers that write event categories and event rows into the app's SQLite tables through
 * DatabaseHelper, and read single values back. Each call makes its own helper for one table,
 * creates that table, does its write or query, then closes the helper, so the calls can be made in
 * any order.
 */
package com.pritara.CalendarCore.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.pritara.CalendarCore.DB.DatabaseHelper;

/** Test data: event categories and event rows as the app stores them. */
public final class EventRows {
	private EventRows() {}

	/**
	 * Calls createTable after setTable so every caller can insert into or query the named table
	 * without preparing it first.
	 */
	static DatabaseHelper db(Context c, String table) {
		DatabaseHelper h = new DatabaseHelper(c, null, null, 1);
		h.setTable(table);
		h.createTable();
		return h;
	}

	/** The two categories the month screen seeds; colours are palette indices. */
	public static void categories(Context c) {
		DatabaseHelper h = db(c, "event_category");
		SQLiteDatabase d = h.getWritableDatabase();
		for (String[] r : new String[][] {{"General", "0"}, {"Work", "3"}}) {
			ContentValues v = new ContentValues();
			v.put("title", r[0]);
			v.put("color", r[1]);
			v.put("path", "");
			d.insert("event_category", null, v);
		}
		h.close();
	}

	/**
	 * Turns a date into its digits as an integer, so "2026-11-10" gives 20261110. A null or empty
	 * date gives 0, so an until of "" stores a repeat_date_sum of 0.
	 */
	static int sum(String date) {
		return date == null || date.isEmpty() ? 0 : Integer.parseInt(date.replace("-", ""));
	}

	/** An event row; time "" = all day; until "" = forever. */
	public static void event(Context c, String id, String title, String start, String end, String time, int repeat, String until) {
		ContentValues v = new ContentValues();
		v.put("_ID", id);
		v.put("title", title);
		v.put("start_date", start);
		v.put("end_date", end);
		v.put("start_time", time);
		v.put("end_time", time);
		v.put("repeat", repeat);
		// An empty until is stored as SQL NULL rather than as "".
		if (until.isEmpty()) v.putNull("repeat_period"); else v.put("repeat_period", until);
		v.put("remind_first", 0);
		v.put("content", "note " + title);
		v.put("category", "Work");
		// all_day is true exactly when time is empty, and start_time and end_time always get the
		// same value.
		v.put("all_day", time.isEmpty());
		v.put("start_date_sum", sum(start));
		v.put("end_date_sum", sum(end));
		v.put("repeat_date_sum", sum(until));
		DatabaseHelper h = db(c, "event");
		h.getWritableDatabase().insert("event", null, v);
		h.close();
	}

	/** First column of the first row, or null. */
	public static String one(Context c, String table, String sql, String... args) {
		DatabaseHelper h = db(c, table);
		try (Cursor k = h.getReadableDatabase().rawQuery(sql, args)) {
			// An empty result makes moveToFirst false, which returns null. The try-with-resources
			// closes the cursor before the finally block closes the helper.
			return k.moveToFirst() ? k.getString(0) : null;
		} finally {
			h.close();
		}
	}
}
