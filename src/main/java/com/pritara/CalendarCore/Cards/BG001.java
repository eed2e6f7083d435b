/*
 * Background 1 reads its layout from BG001.txt and pairs its single photo slot with
 * diary_photo_001 over diary_bg_001.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG001 extends BG000 {

	public BG001(Context context) {
		super(context);
		filename = "BG001.txt";
		imgResID = new int[] { R.drawable.diary_photo_001 };
		BgRes = R.drawable.diary_bg_001;
		readConfig();
		setData();
	}

}
