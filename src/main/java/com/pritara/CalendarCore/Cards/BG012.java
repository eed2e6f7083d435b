/*
 * Background 12 reads its layout from BG012.txt and pairs its single photo slot with
 * diary_photo_012 over diary_bg_012.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG012 extends BG000 {

	public BG012(Context context) {
		super(context);
		filename = "BG012.txt";
		imgResID = new int[] { R.drawable.diary_photo_012};
		
		BgRes = R.drawable.diary_bg_012;
		readConfig();
		setData();
	}

}
