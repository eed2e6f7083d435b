package com.pritara.CalendarCore.event;

/**
 * 重覆選擇設定(靜態常數宣告)
 */
public final class Repeat {
	// 不重覆
	public static final int NO = 0;
	// 每一天
	public static final int EVERYDAY = 1;
	// 每一星期
	public static final int EVERYWEEK = 2;
	// 每兩星期
	public static final int EVERYTWOWEEK = 3;
	// 每一個月
	public static final int EVERYMONTH = 4;
	// 每一年
	public static final int EVERYYEAR = 5;

	// 重覆標題(字串資源)
	public static final int titles[] = {	2131493210,
							2131493211,
							2131493212,
							2131493213,
							2131493214,
							2131493215 };
}
