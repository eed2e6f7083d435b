/*
 * Background 17 reads BG017.txt and pairs three photo slots, in order, with diary_photo_017_1 to
 * diary_photo_017_3 over diary_bg_017.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG017 extends BG000 {

	public BG017(Context context) {
		super(context);
		filename = "BG017.txt";
		imgResID = new int[] { R.drawable.diary_photo_017_1,
							   R.drawable.diary_photo_017_2,
							   R.drawable.diary_photo_017_3
						     };
		
		BgRes = R.drawable.diary_bg_017;
		readConfig();
		setData();
	}

}
