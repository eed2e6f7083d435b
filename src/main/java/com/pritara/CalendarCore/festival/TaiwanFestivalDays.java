/*
 * Looks up a Taiwan holiday name for a date, where "@y" marks a day off and "@n" does not. Weekday
 * rules return at once for Mother's Day, Grandparents' Day and Thanksgiving, with no suffix.
 * Otherwise lunar festivals from ChineseCalendarGB take precedence, and the month's fixed
 * "day,name" table is scanned only when no lunar festival matched.
 */
package com.pritara.CalendarCore.festival;

import com.pritara.CalendarCore.calendar.ChineseCalendarGB;

import java.util.Calendar;

/*
 * 此類別可使用不同國別的節日
 */
public class TaiwanFestivalDays {
		public static final String DEBUG = "com.pritara.CalendarCore.FestivalDays";
		// 適用台灣，格式：日期,節日名稱@y（放假）或@n（不放假）
			private static final String[] Jan = { "1,元旦@y" };
			private static final String[] Feb = { "14,情人節@n", "28,和平紀念@y" };
			private static final String[] Mar = { "8,婦女節@n", "12,植樹節@n","14,白色情人節@n", "29,青年節@n"};
			private static final String[] Apr = { "4,兒童節@n" };
			private static final String[] May = { "1,勞動節@n" };
			private static final String[] Jun = {};
			private static final String[] Jul = {};
			private static final String[] Aug = { "8,父親節@n"};
			private static final String[] Sep = { "3,軍人節@n", "28,教師節@n" };
			private static final String[] Oct = { "10,國慶日@y", "25,光復節@n", "31,萬聖節@n" };
			private static final String[] Nov = { "12,國父誕辰@n" };
			private static final String[] Dec = { "25,聖誕節@n" };

			// 清明,五月初五,八月十五,正月十五,七月初七
		  private static final String[] specialDays = { "清明節@y", 
		      														"端午節@y",
		      														"中秋節@y",
		      														"元宵節@n",
		      														"七夕@n"};

			public static String getDayName(int year, int month, int day) {
				String[] Days = null;
				Calendar myCalendar = Calendar.getInstance();
				// Calendar months are zero-based, so month must be 1–12 for a case to set Days.
				myCalendar.set(year, month - 1, day);
				// 星期
				int week = myCalendar.get(Calendar.DAY_OF_WEEK);
				// 根據月份指定該月的節日陣列
				switch (month) {
				case 1:
					Days = TaiwanFestivalDays.Jan;
					break;
				case 2:
					Days = TaiwanFestivalDays.Feb;
					break;
				case 3:
					Days = TaiwanFestivalDays.Mar;
					break;
				case 4:
					Days = TaiwanFestivalDays.Apr;
					break;
				case 5:
					Days = TaiwanFestivalDays.May;
					if (week == Calendar.SUNDAY
							&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
						return "母親節";
					}
					break;
				case 6:
					Days = TaiwanFestivalDays.Jun;
					break;
				case 7:
					Days = TaiwanFestivalDays.Jul;
					break;
				case 8:
					Days = TaiwanFestivalDays.Aug;
					// With 31 days, August has five Sundays exactly when the 1st is a Friday,
					// Saturday or Sunday, so the count check picks the last Sunday. If the 1st is
					// a Friday, the Sundays are 3, 10, 17, 24 and 31 and the fifth matches; if it
					// is a Monday, the fourth, the 28th, matches.
					if (week == Calendar.SUNDAY) {
						// 日期為此月第幾個禮拜日
						int count = myCalendar.get (Calendar.DAY_OF_WEEK_IN_MONTH) ;
						// 查詢此月份第1天為星期幾
						myCalendar.set(year, month - 1, 1);
						int firstDayofWeek = myCalendar
								.get(Calendar.DAY_OF_WEEK);
						// 星期五,星期六,星期日
						if (firstDayofWeek == Calendar.FRIDAY || firstDayofWeek == Calendar.SATURDAY
								|| firstDayofWeek == Calendar.SUNDAY) {
							if (count == 5) {
								return "祖父母節";
							}
						} else {
							if (count == 4) {
								return "祖父母節";
							}
						}
					}
					break;
				case 9:
					Days = TaiwanFestivalDays.Sep;
					break;
				case 10:
					Days = TaiwanFestivalDays.Oct;
					break;
				case 11:
					Days = TaiwanFestivalDays.Nov;
					if (week == Calendar.THURSDAY
							&& myCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 4) {
						return "感恩節";
					}
					break;
				case 12:
					Days = TaiwanFestivalDays.Dec;
					break;
				}
				String name = "";

				// 以下為農曆日期
				ChineseCalendarGB lunar = new ChineseCalendarGB();
				lunar.setGregorian(year, month, day);
				lunar.computeChineseFields();
				lunar.computeSolarTerms();
				String lunarDay = lunar.getChineseDateString(false);

				if (lunarDay.contains("清明")) {
					name = specialDays[0];
				} else if (lunar.getChineseDateMonthString() == "五"
						&& lunarDay.contains("初五")) {
					name = specialDays[1];
				} else if (lunar.getChineseDateMonthString() == "八"
						&& lunarDay.contains("十五")) {
					name = specialDays[2];
				} else if (lunar.getChineseDateMonthString() == "正" 
						&& lunarDay.contains("十五")) {
					name = specialDays[3];
				} else if (lunar.getChineseDateMonthString() == "七"
						&& lunarDay.contains("初七")) {
					name = specialDays[4];
				}

				// 將陣列逐行與比較傳入日期是否相同
				else {
					// The scan either returns a matching name or returns an empty string, so the
					// final return is reached only with a lunar festival name.
					for (int i = 0; i < Days.length; i++) {
						String[] result = Days[i].split(",");
						// 將字串轉數字
						int entryDay = Integer.parseInt(result[0]);
						// 得到節日名稱
						name = result[1];
						// 如果日期相同，回傳節日名稱
						if (entryDay == day) {
							return name;
						}
					}
					return "";
				}
				return name;
			}
		}
