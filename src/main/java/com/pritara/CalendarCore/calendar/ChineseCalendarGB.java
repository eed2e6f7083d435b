package com.pritara.CalendarCore.calendar;

import com.pritara.CalendarCore.Constant;

import java.util.ArrayList;

/**
 * Gregorian to Chinese lunar date (1901-01-01 to 2100-12-31) with leap months and the 24 solar
 * terms, as dates of China's time (UTC+8). Months are 1-based, as everywhere in the app.
 *
 * The two tables were derived offline from an astronomical computation of the new moons and of
 * the sun's longitude (UTC+8) and checked day by day against a second, independent computation.
 */
public class ChineseCalendarGB
{
	public final String DEBUG = "com.pritara.P714Calendar.calendar.ChineseCalendarGB";

	/**
	 * One entry per lunar year from 1900 (whose 11th and 12th months hold 1901-01-01) to 2100.
	 * Bits 0-12: the months in order (a leap month in its place), bit set = 30 days, clear = 29.
	 * Bits 13-16: the month a leap month follows (0 = no leap month). Bits 17-22: day of the
	 * Gregorian year (0 = January 1) of the lunar new year.
	 */
	private static final int[] lunarYears = {
			0x3d16d2, 0x620752, 0x4c0ea5, 0x38b64a, 0x5c064b, 0x440a9b,
			0x309556, 0x56056a, 0x400b59, 0x2a5752, 0x500752, 0x3adb25,
			0x600b25, 0x480a4b, 0x32b4ab, 0x5802ad, 0x42056b, 0x2c4b69,
			0x520da9, 0x3efd92, 0x640e92, 0x4c0d25, 0x36ba4d, 0x5c0a56,
			0x4602b6, 0x2e95b5, 0x5606d4, 0x400ea9, 0x2c5e92, 0x500e92,
			0x3acd26, 0x5e052b, 0x480a57, 0x32b2b6, 0x580b5a, 0x4406d4,
			0x2e6ec9, 0x520749, 0x3cf693, 0x620a93, 0x4c052b, 0x34ca5b,
			0x5a0aad, 0x46056a, 0x309b55, 0x560ba4, 0x400b49, 0x2a5a93,
			0x500a95, 0x38f52d, 0x5e0536, 0x480aad, 0x34b5aa, 0x5805b2,
			0x420da5, 0x2e7d4a, 0x540d4a, 0x3d0a95, 0x600a97, 0x4c0556,
			0x36cab5, 0x5a0ad5, 0x4606d2, 0x308ea5, 0x560ea5, 0x40064a,
			0x286c97, 0x4e0a9b, 0x3af55a, 0x5e056a, 0x480b69, 0x34b752,
			0x5a0b52, 0x420b25, 0x2c964b, 0x520a4b, 0x3d14ab, 0x6002ad,
			0x4a056d, 0x36cb69, 0x5c0da9, 0x460d92, 0x309d25, 0x560d25,
			0x415a4d, 0x640a56, 0x4e02b6, 0x38c5b5, 0x5e06d5, 0x480ea9,
			0x34be92, 0x5a0e92, 0x440d26, 0x2c6a56, 0x500a57, 0x3d14d6,
			0x62035a, 0x4a06d5, 0x36b6c9, 0x5c0749, 0x460693, 0x2e952b,
			0x54052b, 0x3e0a5b, 0x2a555a, 0x4e056a, 0x38fb55, 0x600ba4,
			0x4a0b49, 0x32ba93, 0x580a95, 0x42052d, 0x2c8aad, 0x500ab5,
			0x3d35aa, 0x6205d2, 0x4c0da5, 0x36dd4a, 0x5c0d4a, 0x460c95,
			0x30952e, 0x540556, 0x3e0ab5, 0x2a55b2, 0x5006d2, 0x38cea5,
			0x5e0725, 0x48064b, 0x32ac97, 0x560cab, 0x42055a, 0x2c6ad6,
			0x520b69, 0x3d7752, 0x620b52, 0x4c0b25, 0x36da4b, 0x5a0a4b,
			0x4404ab, 0x2ea55b, 0x5405ad, 0x3e0b6a, 0x2a5b52, 0x500d92,
			0x3afd25, 0x5e0d25, 0x480a55, 0x32b4ad, 0x5804b6, 0x4005b5,
			0x2c6daa, 0x520ec9, 0x3f1e92, 0x620e92, 0x4c0d26, 0x36ca56,
			0x5a0a57, 0x4404d6, 0x2e86d5, 0x540755, 0x400749, 0x286e93,
			0x4e0693, 0x38f52b, 0x5e052b, 0x460a5b, 0x32b55a, 0x58056a,
			0x420b65, 0x2c974a, 0x520b4a, 0x3d1a95, 0x620a95, 0x4a052d,
			0x34caad, 0x5a0ab5, 0x4605aa, 0x2e8ba5, 0x540da5, 0x400d4a,
			0x2a7c95, 0x4e0c96, 0x38f94e, 0x5e0556, 0x480ab5, 0x32b5b2,
			0x5806d2, 0x420ea5, 0x2e8e4a, 0x50068b, 0x3b0c97, 0x6004ab,
			0x4a055b, 0x34cad6, 0x5a0b6a, 0x460752, 0x309725, 0x540b45,
			0x3e0a8b, 0x28549b, 0x4e04ab,
	};

	/**
	 * One entry per Gregorian year from 1901 to 2100: for term k (0 = 小寒 in January ... 23 = 冬至
	 * in December, two per month), bits 2k and 2k+1 hold its day of month minus termBaseDay[k].
	 */
	private static final long[] solarTermDays = {
			0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL, 0x6aaaa6aa9a5aL,
			0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL,
			0xaaabbabbafaaL, 0x56a665a65aabL, 0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL, 0xaaabaabaaeaaL,
			0x569665a65aaaL, 0x6aa6a6a69a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaeaaL, 0x569665a65aaaL,
			0x5aa6a6a65a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaa6aL, 0x569665a65aaaL, 0x5aa6a6a65a56L,
			0x6aaaa6aa9a5aL, 0xaaabaabaaa6aL, 0x555665a65aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL,
			0xaaaaaabaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL,
			0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0x555665665aaaL,
			0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0x555665655aaaL, 0x569665a65a56L,
			0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL, 0x5556556559aaL, 0x569665a65a55L, 0x6aa6a6a65a56L,
			0xaaaaaaaa9a5aL, 0x5556556559aaL, 0x569665a65a55L, 0x5aa6a6a65a56L, 0x6aaaa6aa9a5aL,
			0x5556556555aaL, 0x569665a65a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555565556aL,
			0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555565556aL, 0x555665665a55L,
			0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555665665a55L, 0x5aa665a65a56L,
			0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555665655a55L, 0x5aa665a65a56L, 0x6aa6a6aa9a5aL,
			0x55555555456aL, 0x555655655a55L, 0x5a9665a65a56L, 0x6aa6a6a69a56L, 0x55555555456aL,
			0x555655655a55L, 0x569665a65a56L, 0x6aa6a6a65a56L, 0x55555155455aL, 0x555655655955L,
			0x569665a65a55L, 0x5aa6a5a65a56L, 0x15555155455aL, 0x555555655555L, 0x569665665a55L,
			0x5aa665a65a56L, 0x15555155455aL, 0x555555655515L, 0x555665665a55L, 0x5aa665a65a56L,
			0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, 0x15555155455aL,
			0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, 0x15555155455aL, 0x555555555515L,
			0x555655655a55L, 0x5aa665a65a56L, 0x15515155455aL, 0x555555554515L, 0x555655655a55L,
			0x5a9665a65a56L, 0x15515151455aL, 0x555551554515L, 0x555655655a55L, 0x569665a65a56L,
			0x155151510556L, 0x555551554505L, 0x555655655955L, 0x569665665a55L, 0x155110510556L,
			0x155551554505L, 0x555555655555L, 0x569665665a55L, 0x055110510556L, 0x155551554505L,
			0x555555555515L, 0x555665665a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L,
			0x555665665a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L,
			0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L, 0x055110510556L,
			0x155151514505L, 0x555555554515L, 0x555655655a55L, 0x054110510556L, 0x155151510505L,
			0x555551554515L, 0x555655655a55L, 0x014110110556L, 0x155110510501L, 0x555551554505L,
			0x555555655555L, 0x014110110555L, 0x155110510501L, 0x555551554505L, 0x555555555555L,
			0x014110110555L, 0x055110510501L, 0x155551554505L, 0x555555555555L, 0x000110110555L,
			0x055110510501L, 0x155551554505L, 0x555555555515L, 0x000110110555L, 0x055110510501L,
			0x155551554505L, 0x555555555515L, 0x000100100555L, 0x055110510501L, 0x155151514505L,
			0x555555555515L, 0x000100100555L, 0x054110510501L, 0x155151514505L, 0x555551554515L,
			0x000100100555L, 0x054110510501L, 0x155150510505L, 0x555551554515L, 0x000100100555L,
			0x014110110501L, 0x155110510505L, 0x555551554505L, 0x000000100055L, 0x014110110500L,
			0x155110510501L, 0x555551554505L, 0x000000000055L, 0x014110110500L, 0x055110510501L,
			0x155551554505L, 0x000000000055L, 0x000110110500L, 0x055110510501L, 0x155551554505L,
			0x000000000015L, 0x000100110500L, 0x055110510501L, 0x155551554505L, 0x555555555515L,
	};
	private static final int[] termBaseDay = { 4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22, 6, 22, 7, 22,
			6, 21, 6, 21 };

	private static final int firstYear = 1901, lastYear = 2100;

	/**
	 * Month names without 月. Literals, so that a regular month's name is the interned constant
	 * that the festival tables compare with ==.
	 */
	private static final String[] monthNames = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘" };

	/** The 30 lunar day names, index = day - 1. 廿 keeps day 25 from containing 十五. */
	public static final String[] dayTermNames = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九",
			"初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四",
			"廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	private static final String[] solarTermNames = { "小寒", "大寒", "立春", "雨水", "驚蟄", "春分", "清明", "穀雨", "立夏",
			"小滿", "芒種", "夏至", "小暑", "大暑", "立秋", "處暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	private int gregorianYear = 1901, gregorianMonth = 1, gregorianDate = 1;
	// 農曆，0 為尚未計算或超出範圍
	private int chineseYear = 0, chineseMonth = 0, chineseDate = 0;
	private boolean isLeapMonth = false;
	// 本月兩個節氣的日期，0 為尚未計算或超出範圍
	private int sectionalTerm = 0, principleTerm = 0;

	public ChineseCalendarGB()
	{
	}

	/**
	 * @param y
	 *            年
	 * @param m
	 *            月 (1-12)
	 * @param d
	 *            日
	 */
	public void setGregorian(int y, int m, int d)
	{
		gregorianYear = y;
		gregorianMonth = m;
		gregorianDate = d;
		chineseYear = chineseMonth = chineseDate = 0;
		isLeapMonth = false;
		sectionalTerm = principleTerm = 0;
	}

	/**
	 * @return 0, or 1 when the date is outside 1901-2100 (the lunar getters then give "")
	 */
	public int computeChineseFields()
	{
		chineseYear = chineseMonth = chineseDate = 0;
		isLeapMonth = false;
		if (gregorianYear < firstYear || gregorianYear > lastYear)
			return 1;
		int day = daysFromEpoch(gregorianYear, gregorianMonth, gregorianDate);
		int index = gregorianYear - 1900;
		if (day < newYearDay(index))
			index--;
		int offset = day - newYearDay(index);
		int info = lunarYears[index];
		int leap = (info >> 13) & 0xf;
		int months = leap == 0 ? 12 : 13;
		for (int i = 0; i < months; i++)
		{
			int length = ((info >> i) & 1) == 1 ? 30 : 29;
			if (offset < length)
			{
				chineseYear = 1900 + index;
				isLeapMonth = leap != 0 && i == leap;
				chineseMonth = (leap != 0 && i >= leap) ? i : i + 1;
				chineseDate = offset + 1;
				return 0;
			}
			offset -= length;
		}
		return 1;
	}

	/**
	 * The two solar terms of the set Gregorian month.
	 * 
	 * @return 0, or 1 when the year is outside 1901-2100
	 */
	public int computeSolarTerms()
	{
		sectionalTerm = principleTerm = 0;
		if (gregorianYear < firstYear || gregorianYear > lastYear)
			return 1;
		sectionalTerm = termDay(gregorianYear, (gregorianMonth - 1) * 2);
		principleTerm = termDay(gregorianYear, (gregorianMonth - 1) * 2 + 1);
		return 0;
	}

	/**
	 * @param full
	 *            false: the day name, e.g. "初三"; true: month and day, e.g. "閏四月初五". A solar term
	 *            on that date follows after a space, e.g. "初三 清明".
	 * @return "" when the date was not computed or is out of range
	 */
	public String getChineseDateString(boolean full)
	{
		if (chineseDate == 0)
			return "";
		String str = dayTermNames[chineseDate - 1];
		if (full)
			str = getChineseDateMonthString() + "月" + str;
		if (gregorianDate == sectionalTerm)
			str = str + " " + solarTermNames[(gregorianMonth - 1) * 2];
		else if (gregorianDate == principleTerm)
			str = str + " " + solarTermNames[(gregorianMonth - 1) * 2 + 1];
		return str;
	}

	/**
	 * @return the month name without 月 ("正" ... "臘"), "閏" + name for a leap month, "" when not
	 *         computed or out of range
	 */
	public String getChineseDateMonthString()
	{
		if (chineseMonth == 0)
			return "";
		if (isLeapMonth)
			return "閏" + monthNames[chineseMonth - 1];
		return monthNames[chineseMonth - 1];
	}

	/**
	 * @return the number of days of the set Gregorian month
	 */
	public int getDaysofMonth()
	{
		return daysInGregorianMonth(gregorianYear, gregorianMonth);
	}

	/**
	 * @param lunarDay
	 *            1-30
	 * @return every date of the set Gregorian year whose lunar day is lunarDay, ascending, as
	 *         "YYYY-MM-DD"
	 */
	public ArrayList<String> searchChineseDay(int lunarDay)
	{
		ArrayList<String> days = new ArrayList<String>();
		int year = gregorianYear, month = gregorianMonth, date = gregorianDate;
		for (int m = 1; m <= 12; m++)
		{
			for (int d = 1; d <= daysInGregorianMonth(year, m); d++)
			{
				setGregorian(year, m, d);
				if (computeChineseFields() == 0 && chineseDate == lunarDay)
					days.add(Constant.convertToYYYY_MM_DD(year, m, d));
			}
		}
		setGregorian(year, month, date);
		return days;
	}

	private static int termDay(int year, int term)
	{
		long info = solarTermDays[year - firstYear];
		return termBaseDay[term] + (int) ((info >> (2 * term)) & 3);
	}

	private static int newYearDay(int index)
	{
		return daysFromEpoch(1900 + index, 1, 1) + (lunarYears[index] >> 17);
	}

	private static boolean isGregorianLeapYear(int year)
	{
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	private static int daysInGregorianMonth(int year, int month)
	{
		switch (month)
		{
			case 2:
				return isGregorianLeapYear(year) ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/** Days since 1970-01-01 of a proleptic Gregorian date. */
	private static int daysFromEpoch(int year, int month, int day)
	{
		int y = month <= 2 ? year - 1 : year;
		int era = (y >= 0 ? y : y - 399) / 400;
		int yoe = y - era * 400;
		int doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
		int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}
}
