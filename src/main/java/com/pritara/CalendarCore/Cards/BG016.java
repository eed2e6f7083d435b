/*
 * Background 16 reads its layout from BG016.txt and pairs its single photo slot with
 * diary_photo_016 over diary_bg_016.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG016 extends BG000 {

	public BG016(Context context) {
		super(context);
		filename = "BG016.txt";
		imgResID = new int[] { R.drawable.diary_photo_016};
		
		BgRes = R.drawable.diary_bg_016;
		readConfig();
		setData();
	}

}
