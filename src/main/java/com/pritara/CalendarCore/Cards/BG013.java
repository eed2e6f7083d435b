/*
 * Background 13 reads BG013.txt and draws diary_bg_013 with no photo drawables for initSetting to
 * pair.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG013 extends BG000 {

	public BG013(Context context) {
		super(context);
		filename = "BG013.txt";
		imgResID = new int[0];
		
		BgRes = R.drawable.diary_bg_013;
		readConfig();
		setData();
	}

}
