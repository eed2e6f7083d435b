/*
 * Looks up a mainland China festival name for a Gregorian date and returns it with its "@n"
 * suffix, or an empty string. Each month maps to a table of "day,name" strings that is scanned for
 * the day. In May the second-Sunday rule for Mother's Day is checked before the table.
 */
package com.pritara.CalendarCore.festival;

import java.util.Calendar;

/*
 * 此類別可使用不同國別的節日
 */
public class ChinaFestivalDays {
	public static final String DEBUG = "com.pritara.CalendarCore.FestivalDays";
	// 適用中國，格式：日期,節日名稱@n
	private static final String[] Jan = { "1,元旦@n" };
	private static final String[] Feb = { "7,二七紀念@n", "14,情人節@n" };
	private static final String[] Mar = { "8,婦女節@n", "12,植樹節@n" };
	private static final String[] Apr = { "1,愚人節@n" };
	private static final String[] May = { "1,勞動節@n", "4,青年節@n", "12,護士節@n",
			"30,五卅紀念@n" };
	private static final String[] Jun = { "1,兒童節@n" };
	private static final String[] Jul = { "7,抗戰紀念@n" };
	private static final String[] Aug = { "1,建軍紀念@n", "8,父親節@n" };
	private static final String[] Sep = { "3,勝利紀念@n", "10,教師節@n", "18, 918紀念@n" };
	private static final String[] Oct = { "1,國慶節@n" };
	private static final String[] Nov = { "8,記者節@n" };
	private static final String[] Dec = {};

	/**
	 * 取得指定日期的節日名稱
	 * 
	 * @param year
	 *            - 年份
	 * @param month
	 *            - 月
	 * @param day
	 *            - 日期
	 * @return 節日名稱
	 */
	public static String getDayName(int year, int month, int day) {
		String[] Days = null;

		Calendar myCalendar = Calendar.getInstance();
		// Calendar months are zero-based, so month here must be 1–12; otherwise no case matches
		// and Days stays null for the loop.
		myCalendar.set(year, month - 1, day);
		// 星期
		int week = myCalendar.get(Calendar.DAY_OF_WEEK);
		// 根據月份指定該月的節日陣列
		switch (month) {
		case 1:
			Days = ChinaFestivalDays.Jan;
			break;
		case 2:
			Days = ChinaFestivalDays.Feb;
			break;
		case 3:
			Days = ChinaFestivalDays.Mar;
			break;
		case 4:
			Days = ChinaFestivalDays.Apr;
			break;
		case 5:
			Days = ChinaFestivalDays.May;
			// DAY_OF_WEEK_IN_MONTH counts days 1–7 as 1 and days 8–14 as 2, so a Sunday with value
			// 2 is the second Sunday; this returns before the May table is read.
			if (week == Calendar.SUNDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
				return "母親節@n";
			}
			break;
		case 6:
			Days = ChinaFestivalDays.Jun;
			break;
		case 7:
			Days = ChinaFestivalDays.Jul;
			break;
		case 8:
			Days = ChinaFestivalDays.Aug;
			break;
		case 9:
			Days = ChinaFestivalDays.Sep;
			break;
		case 10:
			Days = ChinaFestivalDays.Oct;
			break;
		case 11:
			Days = ChinaFestivalDays.Nov;
			break;
		case 12:
			Days = ChinaFestivalDays.Dec;
			break;
		}
		// 將陣列逐行與比較傳入日期是否相同
		for (int i = 0; i < Days.length; i++) {
			// The name keeps everything after the comma, including a leading space: "18, 918紀念@n"
			// yields day 18 and name " 918紀念@n".
			String[] result = Days[i].split(",");
			// 將字串轉數字
			int entryDay = Integer.parseInt(result[0]);
			// 得到節日名稱
			String name = result[1];
			// 如果日期相同，回傳節日名稱
			if (entryDay == day) {
				return name;
			}
		}
		// A day with no match, including every December day, gives an empty string rather than
		// null.
		return "";
	}
}
