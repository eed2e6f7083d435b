/*
 * Background 14 reads BG014.txt and draws diary_bg_014 with no photo drawables for initSetting to
 * pair.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG014 extends BG000 {

	public BG014(Context context) {
		super(context);
		filename = "BG014.txt";
		imgResID = new int[0];
		
		BgRes = R.drawable.diary_bg_014;
		readConfig();
		setData();
	}

}
