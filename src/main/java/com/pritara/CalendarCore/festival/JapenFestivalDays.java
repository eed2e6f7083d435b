/*
 * Looks up a Japanese holiday name for a date, as "name@y" for a day off, "name@n" otherwise, or
 * an empty string. Weekday rules, the month's fixed "day,name" table and then solar terms run in
 * turn, and each later match overwrites festivalDayStr. The static lastDayisHolidaySunday flag
 * carries over between calls, so results depend on calling consecutive dates in order.
 */
package com.pritara.CalendarCore.festival;

import android.util.Log;

import com.pritara.CalendarCore.calendar.ChineseCalendarGB;

import java.util.Calendar;

/*
 * 此類別可使用不同國別的節日
 */
public class JapenFestivalDays {
	public static final String DEBUG = "com.pritara.CalendarCore.FestivalDays";
	// 格式：日期,名稱@y（代表放假）或@n（代表不放假）

	private static final String[] Jan = { "1,元日@y"};
	private static final String[] Feb = { "11,建国記念@y", "14,バレンタインデー@n"};
	private static final String[] Mar = { "3,ひな祭り@n", "14,ホワイトデー@n"};
	private static final String[] Apr = { "29,昭和の日@y"};
	private static final String[] May = { "3,憲法記念@y", "4,緑の日@y", "5,子供の日@y"};
	private static final String[] Jun = {};
	private static final String[] Jul = {};
	private static final String[] Aug = {};
	private static final String[] Sep = {};
	private static final String[] Oct = {};
	private static final String[] Nov = {"3,文化の日@y", "15,七五三@n", "23,勤労感謝@y"};
	private static final String[] Dec = {"23,天皇誕生@y", "25,クリスマス@n", "31,大晦日@n"};

	// 春分、秋分、振替休日
	private static final String[] specialDays = { "春分の日@y", "秋分の日@y", "振替休日@y" };

	// 前一天是否為放假的禮拜日
	private static boolean lastDayisHolidaySunday = false;
	// 判斷此天是不是假日
	private static boolean isHoliday = false;
	// 節日名稱
	private static String festivalDayStr = "";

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
		String name = null;
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(year, month - 1, day);

		// 星期
		int week = myCalendar.get(Calendar.DAY_OF_WEEK);

		// init
		isHoliday = false;
		// isHoliday and festivalDayStr are reset on each call; lastDayisHolidaySunday is not,
		// because the next call reads it.
		festivalDayStr = "";

		// 根據月份指定該月的節日陣列
		switch (month) {
		// Weekday rules run before the table scan, so a table entry for the same day replaces
		// their name and holiday flag.
		case 1:
			Days = JapenFestivalDays.Jan;
			// 成人の日
			if (week == Calendar.MONDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
				isHoliday = true;
				festivalDayStr = "成人の日@y";
			}
			break;
		case 2:
			Days = JapenFestivalDays.Feb;
			break;
		case 3:
			Days = JapenFestivalDays.Mar;
			break;
		case 4:
			Days = JapenFestivalDays.Apr;
			break;
		case 5:
			Days = JapenFestivalDays.May;
			break;
		case 6:
			Days = JapenFestivalDays.Jun;
			// 父の日
			if (week == Calendar.SUNDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
				// Father's Day is not a day off, so a Sunday that carries it does not set the
				// substitute-holiday flag.
				isHoliday = false;
				festivalDayStr = "父の日@n";
			}
			break;
		case 7:
			Days = JapenFestivalDays.Jul;
			// 海の日
			if (week == Calendar.MONDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
				isHoliday = true;
				festivalDayStr = "海の日@y";
			}
			break;
		case 8:
			Days = JapenFestivalDays.Aug;
			break;
		case 9:
			Days = JapenFestivalDays.Sep;
			// 敬老の日
			if (week == Calendar.MONDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
				isHoliday = true;
				festivalDayStr = "敬老の日@y";
			}
			break;
		case 10:
			Days = JapenFestivalDays.Oct;
			// 体育の日
			if (week == Calendar.MONDAY
					&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
				isHoliday = true;
				festivalDayStr = "体育の日@y";
			}
			break;
		case 11:
			Days = JapenFestivalDays.Nov;
			break;
		case 12:
			Days = JapenFestivalDays.Dec;
			break;
		}
		// 將陣列逐行與比較傳入日期是否相同
		for (int i = 0; i < Days.length; i++) {
			String[] result = Days[i].split(",");
			// 將字串轉數字
			int entryDay = Integer.parseInt(result[0]);
			// 得到節日名稱
			name = result[1];
			// 如果日期相同，記下節日名稱與是否放假
			if (entryDay == day) {
				// Only a "y" after "@" marks a day off; the break keeps the first entry that
				// matches.
				String[] splitday = result[1].split("@");
				if (splitday[1].equals("y")) {
					isHoliday = true;
				} else {
					isHoliday = false;
				}
				festivalDayStr = name;
				break;
			}
		}

		// 春分、秋分由節氣判斷
		ChineseCalendarGB lunar = new ChineseCalendarGB();
		lunar.setGregorian(year, month, day);
		lunar.computeChineseFields();
		lunar.computeSolarTerms();
		// 取得農曆
		String lunarDay = lunar.getChineseDateString(false);

		// 由農曆判斷節日
		if (lunarDay.contains("春分")) {
			isHoliday = true;
			festivalDayStr = specialDays[0];
		} else if (lunarDay.contains("秋分")) {
			isHoliday = true;
			festivalDayStr = specialDays[1];
		}

		// 替换休日
		if (lastDayisHolidaySunday) {
			Log.d(DEBUG, year + "-" + month + "-" + day + ","
					+ festivalDayStr);
			if (festivalDayStr.equals("")) {
				festivalDayStr = specialDays[2];
				lastDayisHolidaySunday = false;
			}
		}

		// 是否是放假的禮拜日
		if (isHoliday && week == Calendar.SUNDAY) {
			lastDayisHolidaySunday = true;
		} else {
			lastDayisHolidaySunday = false;
		}
		return festivalDayStr;
	}
}
