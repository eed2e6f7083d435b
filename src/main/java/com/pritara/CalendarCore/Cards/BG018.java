/*
 * Background 18 reads BG018.txt and pairs two photo slots, in order, with diary_photo_018_1 and
 * diary_photo_018_2 over diary_bg_018.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG018 extends BG000 {

	public BG018(Context context) {
		super(context);
		filename = "BG018.txt";
		imgResID = new int[] { R.drawable.diary_photo_018_1,
							   R.drawable.diary_photo_018_2
						     };
		
		BgRes = R.drawable.diary_bg_018;
		readConfig();
		setData();
	}

}
