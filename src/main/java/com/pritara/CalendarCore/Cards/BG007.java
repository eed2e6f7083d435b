/*
 * Background 7 reads BG007.txt and draws diary_bg_007 with no photo drawables for initSetting to
 * pair.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG007 extends BG000 {

	public BG007(Context context) {
		super(context);
		filename = "BG007.txt";
		imgResID = new int[0];
		
		BgRes = R.drawable.diary_bg_007;
		readConfig();
		setData();
	}

}
