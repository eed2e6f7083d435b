/*
 * Background 5 reads BG005.txt and pairs two photo slots, in order, with diary_photo_005_1 and
 * diary_photo_005_2 over diary_bg_005.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG005 extends BG000 {

	public BG005(Context context) {
		super(context);
		filename = "BG005.txt";
		imgResID = new int[] { R.drawable.diary_photo_005_1,
				               R.drawable.diary_photo_005_2 };
		
		BgRes = R.drawable.diary_bg_005;
		readConfig();
		setData();
	}

}
