/*
 * Holds one calendar event's settings: dates as separate year, month and day ints, times as hour
 * and minute ints plus the display strings they come from, repeat and remind choices, and text
 * fields. The start and end time setters store the raw string and also parse it into the hour and
 * minute fields, so the two views match only when times are set through those setters. The
 * date-sum getters pack the int date fields into one sortable number.
 */
package com.pritara.CalendarCore.event;

public class EventFormat {
	private String ID;
	// 日期
	private int StartYear = 0;
	private int StartMonth = 0;
	private int StartDay = 0;
	private int EndYear = 0;
	private int EndMonth = 0;
	private int EndDay = 0;

	// 時間
	private int StartTimeHr = 9;
	private int StartTimeMin = 0;
	private int EndTimeHr = 9;
	private int EndTimeMin = 0;
	// 永遠重覆(日期)
	private int RepeatYear = 0;
	private int RepeatMonth = 0;
	private int RepeatDay = 0;

	// 全天事件
	private boolean isAllDay = true;
	// 標題
	private String title = "";
	// 類別
	private String category = "";
	// 內容
	private String content = "";
	// 開始日期
	private String startDate = "";
	// 結束日期
	private String endDate = "";
	// 開始時間
	private String startTime = "";
	// 結束時間
	private String EndTime = "";
	// 永遠重覆
	private boolean isAlwaysRepeat = true;
	// 重覆設定
	private int RepeatSelected = Repeat.NO;
	// 重覆到某日
	private String RepeatToOneDate = "";
	// 提醒
	private int RemindSelected = 0;

	/**
	 * Packs the start date as yyyymmdd after adding 1 to StartMonth, so the month field is
	 * zero-based: year Y, month 11, day 31 gives Y*10000 + 1231. Sums compare in date order while
	 * month stays 0–11 and day below 100.
	 */
	public int getStartDateSum() {
		return StartYear * 10000 + (StartMonth + 1) * 100 + StartDay;
	}

	/**
	 * Same packing for the end date, so an end sum below the start sum means the end fields come
	 * before the start fields.
	 */
	public int getEndDateSum() {
		return EndYear * 10000 + (EndMonth + 1) * 100 + EndDay;
	}

	/**
	 * Same zero-based-month packing, applied to the repeat date fields.
	 */
	public int getRepeatDateSum() {
		return RepeatYear * 10000 + (RepeatMonth + 1) * 100
				+ RepeatDay;
	}

	// 設定整天事件
	public void setAllDay(boolean aIsAllDay) {
		this.isAllDay = aIsAllDay;
	}

	public boolean isAllDay() {
		return isAllDay;
	}

	public void setTitle(String aTitle) {
		this.title = aTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setCategory(String aCategory) {
		this.category = aCategory;
	}

	public String getCategory() {
		return category;
	}

	public void setContent(String aContent) {
		this.content = aContent;
	}

	public String getContent() {
		return content;
	}

	public void setEndDate(String aEndDate) {
		this.endDate = aEndDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Stores the raw string, then parses "h:mm" or "h:mm Am"/"h:mm Pm". The text after the colon
	 * is split on a space, and any suffix other than exactly "Am" adds 12 hours, so "3:30 Pm"
	 * gives hour 15 and minute 30. Null or a string without a colon parses as "00:00", giving 0:00
	 * while the stored string keeps the raw value. Non-numeric parts throw NumberFormatException
	 * after the string is stored.
	 */
	public void setStartTime(String aStartTime) {
		this.startTime = aStartTime;
		if (aStartTime == null) {
			aStartTime = "00:00";
		}
		String st = aStartTime.contains(":") ? aStartTime : "00:00";
		// 去掉:符號，還有空格
		String[] ary = st.split(":");
		String[] aryy = ary[1].split(" ");
		int hr = Integer.parseInt(ary[0]);
		if (aryy.length >= 2) {
			hr += aryy[1].equals("Am") ? 0 : 12;
		}
		int min = Integer.parseInt(aryy[0]);
		setStartTimeHr(hr);
		setStartTimeMin(min);
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Same parsing as setStartTime, written into EndTimeHr and EndTimeMin; change both copies
	 * together so start and end times parse alike.
	 */
	public void setEndTime(String aEndTime) {
		this.EndTime = aEndTime;
		if (aEndTime == null) {
			aEndTime = "00:00";
		}
		String st = aEndTime.contains(":") ? aEndTime : "00:00";
		// 去掉:符號，還有空格
		String[] ary = st.split(":");
		String[] aryy = ary[1].split(" ");
		int hr = Integer.parseInt(ary[0]);
		if (aryy.length >= 2) {
			hr += aryy[1].equals("Am") ? 0 : 12;
		}
		int min = Integer.parseInt(aryy[0]);
		setEndTimeHr(hr);
		setEndTimeMin(min);
	}

	public String getEndTime() {
		return EndTime;
	}

	// 設定永遠重覆
	public void setAlwaysRepeat(boolean aIsAlwaysRepeat) {
		this.isAlwaysRepeat = aIsAlwaysRepeat;
	}

	public boolean isAlwaysRepeat() {
		return isAlwaysRepeat;
	}

	/**
	 * Takes one of the Repeat constants, NO through EVERYYEAR; the value is stored without a range
	 * check.
	 */
	public void setRepeatSelected(int aRepeatSelected) {
		this.RepeatSelected = aRepeatSelected;
	}

	public int getRepeatSelected() {
		return RepeatSelected;
	}

	public void setRepeatToOneDate(String aRepeatToOneDate) {
		this.RepeatToOneDate = aRepeatToOneDate;
	}

	public String getRepeatToOneDate() {
		return RepeatToOneDate;
	}

	public void setRemindSelected(int aRemindSelected) {
		this.RemindSelected = aRemindSelected;
	}

	public int getRemindSelected() {
		return RemindSelected;
	}

	public void setStartYear(int aStartYear) {
		this.StartYear = aStartYear;
	}

	public int getStartYear() {
		return StartYear;
	}

	public void setStartMonth(int aStartMonth) {
		this.StartMonth = aStartMonth;
	}

	public int getStartMonth() {
		return StartMonth;
	}

	public void setStartDay(int aStartDay) {
		this.StartDay = aStartDay;
	}

	public int getStartDay() {
		return StartDay;
	}

	public void setEndYear(int aEndYear) {
		this.EndYear = aEndYear;
	}

	public int getEndYear() {
		return EndYear;
	}

	public void setEndMonth(int aEndMonth) {
		this.EndMonth = aEndMonth;
	}

	public int getEndMonth() {
		return EndMonth;
	}

	public void setEndDay(int aEndDay) {
		this.EndDay = aEndDay;
	}

	public int getEndDay() {
		return EndDay;
	}

	public void setStartTimeHr(int aStartTimeHr) {
		this.StartTimeHr = aStartTimeHr;
	}

	public int getStartTimeHr() {
		return StartTimeHr;
	}

	public void setStartTimeMin(int aStartTimeMin) {
		this.StartTimeMin = aStartTimeMin;
	}

	public int getStartTimeMin() {
		return StartTimeMin;
	}

	public void setEndTimeHr(int aEndTimeHr) {
		this.EndTimeHr = aEndTimeHr;
	}

	public int getEndTimeHr() {
		return EndTimeHr;
	}

	public void setEndTimeMin(int aEndTimeMin) {
		this.EndTimeMin = aEndTimeMin;
	}

	public int getEndTimeMin() {
		return EndTimeMin;
	}

	public void setRepeatYear(int aRepeatYear) {
		this.RepeatYear = aRepeatYear;
	}

	public int getRepeatYear() {
		return RepeatYear;
	}

	public void setRepeatMonth(int aRepeatMonth) {
		this.RepeatMonth = aRepeatMonth;
	}

	public int getRepeatMonth() {
		return RepeatMonth;
	}

	public void setRepeatDay(int aRepeatDay) {
		this.RepeatDay = aRepeatDay;
	}

	public int getRepeatDay() {
		return RepeatDay;
	}

	public void setStartDate(String aStartDate) {
		this.startDate = aStartDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}

}
