/*
 * Background 4 reads BG004.txt and pairs two photo slots, in order, with diary_photo_004_1 and
 * diary_photo_004_2 over diary_bg_004.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG004 extends BG000 {

	public BG004(Context context) {
		super(context);
		filename = "BG004.txt";
		imgResID = new int[] { R.drawable.diary_photo_004_1,
				               R.drawable.diary_photo_004_2 };
		
		BgRes = R.drawable.diary_bg_004;
		readConfig();
		setData();
	}

}
