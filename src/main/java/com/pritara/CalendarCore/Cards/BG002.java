/*
 * Background 2 reads its layout from BG002.txt and pairs its single photo slot with
 * diary_photo_002 over diary_bg_002.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714Calendar.R;

public class BG002 extends BG000 {

	public BG002(Context context) {
		super(context);
		filename = "BG002.txt";
		imgResID = new int[] { R.drawable.diary_photo_002 };
		BgRes = R.drawable.diary_bg_002;
		readConfig();
		setData();
	}

}
