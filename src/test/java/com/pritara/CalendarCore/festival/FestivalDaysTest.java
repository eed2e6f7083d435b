/*
 * Checks the day names returned by getDayName in the Taiwan, Japan and China festival tables for
 * 2024 dates (2020 for the leap month). Holidays come back with an "@y" or "@n" suffix, one
 * Mother's Day name has no suffix, and ordinary days give "". The checks cover lunar-calendar
 * dates, moving days and a Japanese substitute holiday.
 */
package com.pritara.CalendarCore.festival;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestivalDaysTest {
	@Test
	public void taiwanLunarAndMovingDays() {
		// These lunar and solar-term festivals fall on different Gregorian dates each year, so the
		// expected dates hold for 2024 only.
		assertEquals("清明節@y", TaiwanFestivalDays.getDayName(2024, 4, 4));
		assertEquals("端午節@y", TaiwanFestivalDays.getDayName(2024, 6, 10));
		assertEquals("中秋節@y", TaiwanFestivalDays.getDayName(2024, 9, 17));
		assertEquals("元宵節@n", TaiwanFestivalDays.getDayName(2024, 2, 24));
		assertEquals("七夕@n", TaiwanFestivalDays.getDayName(2024, 8, 10));
		// a leap month's day 15 is no festival
		assertEquals("", TaiwanFestivalDays.getDayName(2020, 6, 6));
		// Taiwan's Mother's Day is expected with no "@" suffix, unlike China's "母親節@n".
		assertEquals("母親節", TaiwanFestivalDays.getDayName(2024, 5, 12));
		assertEquals("國慶日@y", TaiwanFestivalDays.getDayName(2024, 10, 10));
		// The day after a fixed-date holiday gives "", so the name matches only the exact date.
		assertEquals("", TaiwanFestivalDays.getDayName(2024, 10, 11));
	}

	@Test
	public void japanEquinoxesAndSubstituteHoliday() {
		assertEquals("春分の日@y", JapenFestivalDays.getDayName(2024, 3, 20));
		assertEquals("秋分の日@y", JapenFestivalDays.getDayName(2024, 9, 22));
		// 2024-02-11 is a Sunday: the Monday after it is a substitute holiday
		assertEquals("建国記念@y", JapenFestivalDays.getDayName(2024, 2, 11));
		assertEquals("振替休日@y", JapenFestivalDays.getDayName(2024, 2, 12));
		// Only the Monday is substituted; the Tuesday after it is an ordinary day.
		assertEquals("", JapenFestivalDays.getDayName(2024, 2, 13));
	}

	@Test
	public void chinaFixedAndMothersDay() {
		assertEquals("國慶節@n", ChinaFestivalDays.getDayName(2024, 10, 1));
		assertEquals("母親節@n", ChinaFestivalDays.getDayName(2024, 5, 12));
		assertEquals("", ChinaFestivalDays.getDayName(2024, 5, 13));
	}
}
