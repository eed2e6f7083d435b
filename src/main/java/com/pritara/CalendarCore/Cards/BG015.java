/*
 * Background 15 reads BG015.txt and pairs two photo slots, in order, with diary_photo_015_1 and
 * diary_photo_015_2 over diary_bg_015.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG015 extends BG000 {

	public BG015(Context context) {
		super(context);
		filename = "BG015.txt";
		imgResID = new int[] { R.drawable.diary_photo_015_1,
				               R.drawable.diary_photo_015_2};
		
		BgRes = R.drawable.diary_bg_015;
		readConfig();
		setData();
	}

}
