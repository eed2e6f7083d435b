/*
 * Numbers the reminder choices as separate zero-based sequences for all-day and timed events, with
 * title tables of string resource ids whose positions follow those numbers.
 */
package com.pritara.CalendarCore.event;

public class Remind {

	/**
	 * Each all-day constant indexes allday_titles, which has five entries for values 0–4.
	 */
	public static final int ALLDAY_NONE = 0;
	public static final int ALLDAY_TIMEUP = 1;
	public static final int ALLDAY_1_DAY = 2;
	public static final int ALLDAY_2_DAY = 3;
	public static final int ALLDAY_1_WEEK = 4;

	/**
	 * Timed constants index notallday_titles, nine entries for values 0–8; both sequences use 0
	 * and 1 for none and at-time.
	 */
	public static final int NOTALLDAY_NONE = 0;
	public static final int NOTALLDAY_TIMEUP = 1;
	public static final int NOTALLDAY_5_MIN = 2;
	public static final int NOTALLDAY_15_MIN = 3;
	public static final int NOTALLDAY_30_MIN = 4;
	public static final int NOTALLDAY_1_HR = 5;
	public static final int NOTALLDAY_2_HR = 6;
	public static final int NOTALLDAY_1_DAY = 7;
	public static final int NOTALLDAY_2_DAY = 8;

	// 全日提醒標題(字串資源)
	public static final int allday_titles[] ={ 2131492896, 2131492897, 2131492898
		,2131492899, 2131492900};
	
	// 非全日提醒標題(字串資源)
	public static final int notallday_titles[] ={ 2131493189, 2131493190, 2131493191, 2131493192, 2131493193
		,2131493194, 2131493195, 2131493196, 2131493197};
	
	
}
