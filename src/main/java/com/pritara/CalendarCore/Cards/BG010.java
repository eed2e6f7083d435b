/*
 * Background 10 reads BG010.txt and pairs three photo slots, in order, with diary_photo_010_1 to
 * diary_photo_010_3 over diary_bg_010.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG010 extends BG000 {

	public BG010(Context context) {
		super(context);
		filename = "BG010.txt";
		imgResID = new int[] { R.drawable.diary_photo_010_1,
				               R.drawable.diary_photo_010_2,
				               R.drawable.diary_photo_010_3};
		
		BgRes = R.drawable.diary_bg_010;
		readConfig();
		setData();
	}

}
