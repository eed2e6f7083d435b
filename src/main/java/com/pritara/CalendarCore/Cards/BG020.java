/*
 * Background 20 reads its layout from BG020.txt and pairs its single photo slot with
 * diary_photo_020 over diary_bg_020.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG020 extends BG000 {

	public BG020(Context context) {
		super(context);
		filename = "BG020.txt";
		imgResID = new int[] { R.drawable.diary_photo_020};
		
		BgRes = R.drawable.diary_bg_020;
		readConfig();
		setData();
	}

}
