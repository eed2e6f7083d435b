/*
 * Tests ChineseCalendarGB, which takes a Gregorian date, computes lunar fields and solar terms,
 * and formats them. Each lookup follows a fixed order: setGregorian, then computeChineseFields (0
 * on success), then computeSolarTerms, then a string getter. The tests cover new years, leap
 * months, day 15, solar terms, the limits at 1901 and 2100, Gregorian month lengths, and
 * searchChineseDay over a year.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarGBTest {
	private final ChineseCalendarGB lunar = new ChineseCalendarGB();

	private String full(int y, int m, int d) {
		lunar.setGregorian(y, m, d);
		assertEquals(0, lunar.computeChineseFields());
		lunar.computeSolarTerms();
		// Passing true adds the solar term, when the day has one, after a space.
		return lunar.getChineseDateString(true);
	}

	@Test
	public void knownDatesNewYearsLeapMonthsDay15AndTerms() {
		assertEquals("正月初一", full(2023, 1, 22));
		assertEquals("正月初一", full(2024, 2, 10));
		assertEquals("正月初一", full(2025, 1, 29));
		assertEquals("臘月三十", full(2024, 2, 9));
		assertEquals("閏二月初一", full(2023, 3, 22));
		assertEquals("閏四月初一", full(2020, 5, 23));
		assertEquals("閏六月初一", full(2025, 7, 25));
		assertEquals("正月十五", full(2024, 2, 24));
		assertEquals("八月十五", full(2024, 9, 17));
		// the festival tables compare a regular month's name with ==
		full(2024, 6, 10);
		assertSame("五", lunar.getChineseDateMonthString());
		assertEquals("初五", lunar.getChineseDateString(false));
		// substring(2) drops the two-character month name, leaving day and term.
		assertEquals("廿六 清明", full(2024, 4, 4).substring(2));
		assertEquals("初七 清明", full(2025, 4, 4).substring(2));
		assertEquals("十一 春分", full(2024, 3, 20).substring(2));
		assertEquals("二十 秋分", full(2024, 9, 22).substring(2));
		assertEquals("冬月十一", full(1901, 1, 1));
		assertEquals("冬至", full(2100, 12, 22).split(" ")[1]);
	}

	@Test
	public void outOfRangeGivesEmptyStringsButTheGregorianMonthLength() {
		// 1900-12-31 and 2101-01-01 lie just outside the supported range, so computeChineseFields
		// returns nonzero and the strings come back empty.
		lunar.setGregorian(1900, 12, 31);
		assertNotEquals(0, lunar.computeChineseFields());
		lunar.computeSolarTerms();
		assertEquals("", lunar.getChineseDateString(false));
		assertEquals("", lunar.getChineseDateMonthString());
		lunar.setGregorian(2101, 1, 1);
		assertNotEquals(0, lunar.computeChineseFields());
		assertEquals("", lunar.getChineseDateString(true));
		lunar.setGregorian(2024, 2, 1);
		// Month length stays Gregorian: 2024 is a leap year, while 2100 is divisible by 100 but
		// not 400, so it is not.
		assertEquals(29, lunar.getDaysofMonth());
		lunar.setGregorian(2100, 2, 1);
		assertEquals(28, lunar.getDaysofMonth());
	}

	@Test
	public void searchChineseDayFindsEveryDateOfThatYear() {
		lunar.setGregorian(2023, 1, 1);
		// Day 30 exists only in long lunar months, and only seven such dates fall in 2023.
		assertEquals(Arrays.asList("2023-01-21", "2023-03-21", "2023-06-17", "2023-07-17", "2023-09-14", "2023-10-14",
				"2023-12-12"), lunar.searchChineseDay(30));
		// the leap second month of 2023 gives a 13th day 15
		assertEquals(13, lunar.searchChineseDay(15).size());
	}
}
