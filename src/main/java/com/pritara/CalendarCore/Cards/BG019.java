/*
 * Background 19 reads its layout from BG019.txt and pairs its single photo slot with
 * diary_photo_019 over diary_bg_019.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG019 extends BG000 {

	public BG019(Context context) {
		super(context);
		filename = "BG019.txt";
		imgResID = new int[] { R.drawable.diary_photo_019};
		
		BgRes = R.drawable.diary_bg_019;
		readConfig();
		setData();
	}

}
