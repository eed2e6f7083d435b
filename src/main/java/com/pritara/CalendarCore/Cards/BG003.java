/*
 * Background 3 reads its layout from BG003.txt and pairs its single photo slot with
 * diary_photo_003 over diary_bg_003.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG003 extends BG000 {

	public BG003(Context context) {
		super(context);
		filename = "BG003.txt";
		imgResID = new int[] { R.drawable.diary_photo_003 };
		BgRes = R.drawable.diary_bg_003;
		readConfig();
		setData();
	}

}
