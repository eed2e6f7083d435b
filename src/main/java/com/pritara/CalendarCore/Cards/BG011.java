/*
 * Background 11 reads BG011.txt and draws diary_bg_011 with no photo drawables for initSetting to
 * pair.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG011 extends BG000 {

	public BG011(Context context) {
		super(context);
		filename = "BG011.txt";
		imgResID = new int[0];
		
		BgRes = R.drawable.diary_bg_011;
		readConfig();
		setData();
	}

}
