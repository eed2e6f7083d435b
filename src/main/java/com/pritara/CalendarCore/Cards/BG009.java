/*
 * Background 9 reads BG009.txt and pairs three photo slots, in order, with diary_photo_009_1 to
 * diary_photo_009_3 over diary_bg_009.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG009 extends BG000 {

	public BG009(Context context) {
		super(context);
		filename = "BG009.txt";
		imgResID = new int[] { R.drawable.diary_photo_009_1,
				               R.drawable.diary_photo_009_2,
				               R.drawable.diary_photo_009_3};
		
		BgRes = R.drawable.diary_bg_009;
		readConfig();
		setData();
	}

}
