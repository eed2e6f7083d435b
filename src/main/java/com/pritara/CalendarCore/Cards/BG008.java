/*
 * Background 8 reads BG008.txt and pairs three photo slots, in order, with diary_photo_008_1 to
 * diary_photo_008_3 over diary_bg_008.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG008 extends BG000 {

	public BG008(Context context) {
		super(context);
		filename = "BG008.txt";
		imgResID = new int[] { R.drawable.diary_photo_008_1,
				               R.drawable.diary_photo_008_2,
				               R.drawable.diary_photo_008_3};
		
		BgRes = R.drawable.diary_bg_008;
		readConfig();
		setData();
	}

}
