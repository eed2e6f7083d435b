/*
 * Background 6 reads BG006.txt and draws diary_bg_006 with no photo drawables for initSetting to
 * pair.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG006 extends BG000 {

	public BG006(Context context) {
		super(context);
		filename = "BG006.txt";
		imgResID = new int[0];
		
		BgRes = R.drawable.diary_bg_006;
		readConfig();
		setData();
	}

}
