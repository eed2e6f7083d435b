/*
 * Shows one month as a 42-cell grid in CalendarControlView, and lets the user paste stickers on
 * that month. onResume reloads purchases and calls showMonth. showMonth first computes cellDates
 * for show_year/show_month, and every loader that feeds the grid (events, diaries, lunar labels,
 * festivals) reads those cells. The static current_* fields and myHandler are shared with other
 * screens. List screens move current_*, and a what=1 message posted on release of the grid reaches
 * onDaysSelected, which opens the day list or the multi-day list. Sticker views live in
 * stickerLayout and are stored in table calendarSticker, keyed by month. saveSticker always
 * reloads afterwards, so new rows get their ids.
 */
package com.pritara.CalendarCore.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvoria.AdMobPlugin;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.festival.ChinaFestivalDays;
import com.pritara.CalendarCore.festival.JapenFestivalDays;
import com.pritara.CalendarCore.festival.TaiwanFestivalDays;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.ImageCategory;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.CalendarCore.sticker.StickerTouchController;
import com.pritara.CalendarCore.sticker.TextSticker;
import com.pritara.P714Calendar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The month screen: hosts CalendarControlView and feeds it the shown month's events, diary marks,
 * lunar dates and festivals. A tap opens the day list, a drag the list of the dragged days.
 */
public class CalendarMainActivity extends Activity
{
	/**
	 * Log tag used by MyHandler.
	 */
	public final String DEBUG = "com.pritara.P714Calendar.calendar.CalendarMainActivity";
	/**
	 * Request codes.
	 */
	public final int CALL_DAY_LIST = 1;
	/**
	 * Only CALL_STICKER_BOOK has a result handled in onActivityResult. The other screens take
	 * effect through the reload in onResume.
	 */
	public final int CALL_MORE_DAYS = 2;
	public final int CALL_SETTINGS = 3;
	public final int CALL_SEARCH = 4;
	public final int CALL_QUICK_MEMO = 5;
	public final int CALL_STICKER_BOOK = 6;

	/**
	 * The date to show (month 1-12). The list screens set it before they finish.
	 */
	public static int current_year, current_month, current_day;
	/**
	 * what=1: the grid was released (from CalendarControlView); what=2: the day changed (daily
	 * alarm).
	 */
	public static Handler myHandler;

	// 月曆背景，"Preference" 的月份鍵存此陣列的索引
	private static final int[] monthBackgrounds = { R.drawable.month_bg_01, R.drawable.month_bg_02,
			R.drawable.month_bg_03, R.drawable.month_bg_04, R.drawable.month_bg_05, R.drawable.month_bg_06,
			R.drawable.month_bg_07, R.drawable.month_bg_08, R.drawable.month_bg_09, R.drawable.month_bg_10,
			R.drawable.month_bg_11, R.drawable.month_bg_12, R.drawable.month_bg_13, R.drawable.month_bg_14,
			R.drawable.month_bg_15, R.drawable.month_bg_16, R.drawable.month_bg_17, R.drawable.month_bg_18,
			R.drawable.month_bg_19 };

	Context mContext;
	ViewGroup mLayout;
	CalendarControlView calendarView;
	TextView titleText;
	/**
	 * Week header labels for the seven columns, filled by showMonth in week-start order.
	 */
	TextView[] weekText = new TextView[7];
	ImageView preMonthButton, nextMonthButton, todayButton, settingsButton, searchButton, quickMemoButton,
			stickerButton;
	AdMobPlugin mAdMobPlugin;
	/**
	 * Also published as the static myHandler, so other code can post what=1 and what=2 to this
	 * instance.
	 */
	MyHandler mHandler;

	// 顯示中的年月
	int show_year, show_month;
	// 今天
	int today_year, today_month, today_day;
	// 42 格的日期 [年, 月, 日]
	int[][] cellDates = new int[42][3];

	// 月曆貼圖: the month whose stickers are shown ("yyyy-MM"), their views and the sticker bar
	String stickerMonth;
	AbsoluteLayout stickerLayout;
	StickerImageView stickerRectView;
	StickerImageView selectedSticker;
	ImageView deleteImage, textImage, stickerSaveButton;
	/**
	 * The four recent-sticker buttons, backed by the "sticker_calendar_1" to "_4" preference keys.
	 */
	ImageView[] UseSticker = new ImageView[4];
	ViewGroup stickerBarView;
	EditText myText;
	/**
	 * stickerID and stickerLastTime are parallel lists. Index i belongs to the i-th view made by
	 * newStickerView since the last loadSticker, and the touch listener finds that index with
	 * indexOf.
	 */
	ArrayList<Integer> stickerID = new ArrayList<Integer>();
	ArrayList<Long> stickerLastTime = new ArrayList<Long>();
	/**
	 * True while the sticker bar is open. Touches on stickers are ignored otherwise, and showMonth
	 * saves the stickers before it leaves a month while this is true.
	 */
	boolean stickerTouch = false;
	/**
	 * One controller serves every sticker; the listener passes it the touched view's index.
	 */
	StickerTouchController mStickerTouchController = new StickerTouchController();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;

		// A process restored straight into this screen has not run the splash screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		// Loads purchases before the ad check at the end of onCreate, so removeAds is current.
		BuySettings.loadDB(this);

		setContentView(R.layout.calendar_main);
		initSticker();
		mLayout = (ViewGroup) findViewById(R.id.calendar_main_layout);
		titleText = (TextView) findViewById(R.id.calendar_title);
		int[] weekIds = { R.id.calendar_week_0, R.id.calendar_week_1, R.id.calendar_week_2, R.id.calendar_week_3,
				R.id.calendar_week_4, R.id.calendar_week_5, R.id.calendar_week_6 };
		for (int i = 0; i < 7; i++)
			weekText[i] = (TextView) findViewById(weekIds[i]);
		preMonthButton = (ImageView) findViewById(R.id.calendar_pre_month);
		nextMonthButton = (ImageView) findViewById(R.id.calendar_next_month);
		todayButton = (ImageView) findViewById(R.id.calendar_today);
		settingsButton = (ImageView) findViewById(R.id.calendar_settings);
		searchButton = (ImageView) findViewById(R.id.calendar_search);
		quickMemoButton = (ImageView) findViewById(R.id.calendar_quick_memo);
		stickerButton = (ImageView) findViewById(R.id.calendar_sticker_book);
		preMonthButton.setOnClickListener(mOnClickListener);
		nextMonthButton.setOnClickListener(mOnClickListener);
		todayButton.setOnClickListener(mOnClickListener);
		settingsButton.setOnClickListener(mOnClickListener);
		searchButton.setOnClickListener(mOnClickListener);
		quickMemoButton.setOnClickListener(mOnClickListener);
		stickerButton.setOnClickListener(mOnClickListener);

		// The grid keeps the 480x800 proportions of its dimensions on every screen.
		int gridW = (int) (getResources().getDimension(R.dimen.controlview_width) * SystemSettings.getZoomXSize());
		int gridH = (int) (getResources().getDimension(R.dimen.controlview_height) * SystemSettings.getZoomYSize());
		calendarView = (CalendarControlView) findViewById(R.id.calendar_control_view);
		ViewGroup.LayoutParams params = calendarView.getLayoutParams();
		params.width = gridW;
		params.height = gridH;
		calendarView.setLayoutParams(params);
		// setLayout must come before setHandler, which takes the title width from the cell width.
		calendarView.setLayout(gridW, gridH);
		mHandler = new MyHandler();
		// myHandler must be set before setHandler and before any posting, or messages from the
		// grid or the day-change alarm have nowhere to go.
		myHandler = mHandler;
		// the daily alarm (what=2) is otherwise set only on boot, time or time-zone change
		RemindShowActivity.setEveryDayAlarm(this);
		calendarView.setHandler(mHandler);

		// The first screen shows today. onResume copies current_* into show_* right after
		// onCreate.
		setToday();
		current_year = today_year;
		current_month = today_month;
		current_day = today_day;

		// Gives each category table its default row on a first launch.
		addDefaultCategory("event_category", R.string.category_event_00);
		addDefaultCategory("diary_category", R.string.category_diary_00);

		// A banner is created only here. onResume can close it after a purchase but never creates
		// one.
		if (CalendarSettings.getCalendar(this) == false && BuySettings.removeAds == false)
		{
			mAdMobPlugin = new AdMobPlugin(this);
			mAdMobPlugin.initLayout(0);
			mAdMobPlugin.showBanner(Constant.AdMob_ID, "", "", "SB", "bc", 0, 0);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Settings may have changed the purchases, the week start, lunar dates, holidays and the
		// month backgrounds; the list screens may have moved current_*.
		BuySettings.loadDB(this);
		// Once the full version or remove-ads is owned, the banner is closed and the reference
		// cleared, so it is not closed again.
		if ((CalendarSettings.getCalendar(this) || BuySettings.removeAds) && mAdMobPlugin != null)
		{
			mAdMobPlugin.closeAd();
			mAdMobPlugin = null;
		}
		// Whatever date another screen left in current_* becomes the shown month.
		show_year = current_year;
		show_month = current_month;
		showMonth();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The static handler is cleared only if it is still this instance's. A newer instance's
		// onCreate may already have replaced it, and clearing that one would cut its messages off.
		if (myHandler == mHandler)
			myHandler = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALL_STICKER_BOOK)
		{
			if (resultCode == RESULT_OK)
			{
				// the stickers so far are saved, so the new one is the only one without a row
				saveSticker();
				stickerTouch = true;
				// The sticker book returns the sticker key as an extra and its image URI as the
				// intent data.
				String stickerIndex = data.getStringExtra("stickerIndex");
				addSticker(data.getData(), stickerIndex);
				// The new key goes to the front of the recent list, and the bar is redrawn from
				// the preferences.
				saveCurrentUseSticker(stickerIndex);
				loadCurrentUseSticker();
			} else if (resultCode == StickerBookActivity.RESULT_BACK)
			{
				// Back from the sticker book without a pick: the stickers are saved and the
				// selection frame and delete icon are hidden.
				saveSticker();
				deleteImage.setVisibility(View.GONE);
				stickerRectView.setVisibility(View.GONE);
				loadCurrentUseSticker();
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.calendar_pre_month:
					goMonth(-1);
					break;
				case R.id.calendar_next_month:
					goMonth(1);
					break;
				case R.id.calendar_today:
					setToday();
					// Moves both the shown month and the selected day back to today.
					current_year = show_year = today_year;
					current_month = show_month = today_month;
					current_day = today_day;
					showMonth();
					break;
				case R.id.calendar_settings:
					startForResult("com.pritara.CalendarCore.settings.SettingsActivity", true, CALL_SETTINGS);
					break;
				case R.id.calendar_search:
					startForResult("com.pritara.CalendarCore.search.SearchActivity", true, CALL_SEARCH);
					break;
				case R.id.calendar_quick_memo:
					startForResult("com.pritara.CalendarCore.quickmemo.QuickMemoActivity", false, CALL_QUICK_MEMO);
					break;
				case R.id.calendar_sticker_book:
					// The bar opens first, so sticker mode is already on when the sticker book's
					// result arrives.
					showStickerMode();
					startForResult("com.pritara.CalendarCore.sticker.StickerBookActivity", false, CALL_STICKER_BOOK);
					break;
			}
		}
	};

	private void startForResult(String className, boolean withToday, int requestCode)
	{
		Intent intent = new Intent();
		intent.setClassName(Constant.pkgname, className);
		// When withToday is set, today is recomputed and passed as [year, month, day] under
		// "today".
		if (withToday)
		{
			setToday();
			ArrayList<Integer> today = new ArrayList<Integer>();
			today.add(today_year);
			today.add(today_month);
			today.add(today_day);
			intent.putIntegerArrayListExtra("today", today);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Moves the shown month by delta months; the first day of that month is selected.
	 */
	public void goMonth(int delta)
	{
		// For example, show_month 12 with delta 1 sets month index 11 and adds one month, so
		// Calendar rolls to January of the next year and show_month becomes 1.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(show_year, show_month - 1, 1);
		c.add(Calendar.MONTH, delta);
		current_year = show_year = c.get(Calendar.YEAR);
		current_month = show_month = c.get(Calendar.MONTH) + 1;
		current_day = 1;
		// Landing on the current month selects today rather than day 1.
		if (show_year == today_year && show_month == today_month)
			current_day = today_day;
		showMonth();
	}

	private void setToday()
	{
		Calendar c = Calendar.getInstance();
		today_year = c.get(Calendar.YEAR);
		today_month = c.get(Calendar.MONTH) + 1;
		today_day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Lays out show_year/show_month in the grid and feeds it that month's data.
	 */
	public void showMonth()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(show_year, show_month - 1, 1);
		// DAY_OF_WEEK of the 1st, where Calendar.SUNDAY is 1. It tells the view how many leading
		// cells come from the month before.
		int startWeek = c.get(Calendar.DAY_OF_WEEK);
		int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back one month from the 1st. January therefore yields December of the year before,
		// for daysInLastMonth.
		c.add(Calendar.MONTH, -1);
		int daysInLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		boolean isToday = show_year == today_year && show_month == today_month;
		calendarView.setTodayMonth(isToday);
		calendarView.setDays(isToday, show_month, today_day, startWeek, daysInMonth, daysInLastMonth);

		// 第一格的日期
		c.clear();
		c.set(show_year, show_month - 1, 1);
		// getlastMonthIndex is the number of leading cells that setDays just gave to the previous
		// month. Stepping back that many days from the 1st gives cell 0. For example, 3 leading
		// cells make cell 0 three days before the 1st.
		c.add(Calendar.DAY_OF_MONTH, -calendarView.getlastMonthIndex());
		// 42 consecutive days (six rows of seven), rolling across month and year ends.
		for (int i = 0; i < 42; i++)
		{
			cellDates[i][0] = c.get(Calendar.YEAR);
			cellDates[i][1] = c.get(Calendar.MONTH) + 1;
			cellDates[i][2] = c.get(Calendar.DAY_OF_MONTH);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		// 選取 current_day
		if (current_year == show_year && current_month == show_month)
		{
			// For example, 3 leading cells and current_day 10 give index 12, which is column 5,
			// row 1.
			int index = calendarView.getlastMonthIndex() + current_day - 1;
			calendarView.start_col = index % 7;
			calendarView.start_row = index / 7;
		}

		titleText.setText(show_year + " / " + show_month);
		String[] weekNames = getResources().getStringArray(R.array.calendar_weekdays);
		for (int i = 0; i < 7; i++)
			weekText[i].setText(weekNames[CalendarSettings.isStartBySunday ? i : (i + 1) % 7]);

		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// The key is the month number as text, "1" to "12". The stored value must be 0 to 18 to
		// index monthBackgrounds.
		int bgIndex = settings.getInt(String.valueOf(show_month), 0);
		mLayout.setBackgroundResource(monthBackgrounds[bgIndex]);

		// All four loaders read cellDates, so they must run after it is filled above.
		loadEvents();
		loadDiaries();
		loadChineseDates();
		loadFestivals();

		// stickers of the shown month; those of the month left are saved first
		String month = Constant.convertToYYYY_MM(show_year, show_month);
		// stickerMonth starts null, so the first showMonth always loads stickers.
		if (!month.equals(stickerMonth))
		{
			// hideStickerMode saves the views, which carry the old month, and reloads them before
			// stickerMonth moves on.
			if (stickerTouch)
				hideStickerMode();
			stickerMonth = month;
			loadSticker();
		}
		calendarView.invalidate();
	}

	private static int dateSum(int[] date)
	{
		// For example, year Y, month 3, day 5 gives Y*10000 + 305. Because month and day stay
		// below 100, these sums sort in date order.
		return date[0] * 10000 + date[1] * 100 + date[2];
	}

	/** Days since 1970-01-01 of a "YYYY-MM-DD" date, so that dates can be stepped as numbers. */
	private static int dayNumber(int year, int month, int day)
	{
		// UTC has no daylight-saving shifts, so every day is exactly 86400000 ms. Two dates' day
		// numbers then differ by whole days.
		Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return (int) (c.getTimeInMillis() / 86400000L);
	}

	private static int[] splitDate(String date)
	{
		// Expects three numeric parts separated by "-". Anything else throws.
		String[] s = date.split("-");
		return new int[] { Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]) };
	}

	/**
	 * Titles, colours and counts of the events of the 42 cells. Repeating events are expanded as
	 * the day list does: an occurrence starts on a day of the repeat (every day, week, two weeks,
	 * month or year from the first start), lasts as long as the first one, and counts on each day
	 * it covers up to the repeat-until date; occurrences deleted alone (event_repeat_delete) are
	 * left out.
	 */
	public void loadEvents()
	{
		// Three title/colour columns carry the first three events found for each cell.
		ArrayList<String> title1 = new ArrayList<String>(), title2 = new ArrayList<String>(),
				title3 = new ArrayList<String>();
		ArrayList<Integer> color1 = new ArrayList<Integer>(), color2 = new ArrayList<Integer>(),
				color3 = new ArrayList<Integer>(), counts = new ArrayList<Integer>();

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();
		// Asks for columns 0 to 20, every event field that EventFormat is built from.
		int[] queryShow = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
		// The first ? is the last cell's sum and the second the first cell's. The query drops
		// events that start after the grid, and non-repeating events that end before it. Repeating
		// events are kept whatever their end date.
		String[] queryCondition = new String[] { String.valueOf(dateSum(cellDates[41])),
				String.valueOf(dateSum(cellDates[0])) };
		List<EventFormat> events = iGameDB.queryEvent(queryShow, queryCondition,
				"start_date_sum <= ? AND ( repeat > 0 OR end_date_sum >= ? )", null);
		iGameDB.close();

		HashSet<String> deleted = new HashSet<String>();
		iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_repeat_delete");
		iGameDB.createTable();
		// Only rows whose start_date equals delete_date. Their two queried columns, joined with
		// "@", must equal event id + "@" + occurrence date to hide that occurrence.
		List<Object> deleteRows = iGameDB.query(new int[] { 1, 2 }, null, "start_date = delete_date", null);
		iGameDB.close();
		for (Object row : deleteRows)
		{
			String[] split = ((String) row).split(DatabaseHelper.SPLIT_STRING);
			deleted.add(split[0] + "@" + split[1]);
		}

		// Caches colours per category title, so each distinct category is queried once per call
		// instead of once per cell.
		HashMap<String, Integer> categoryColors = new HashMap<String, Integer>();
		// The cells are consecutive days, so cell i's day number is firstDay + i.
		int firstDay = dayNumber(cellDates[0][0], cellDates[0][1], cellDates[0][2]);
		for (int i = 0; i < 42; i++)
		{
			int day = firstDay + i;
			int daySum = dateSum(cellDates[i]);
			ArrayList<EventFormat> found = new ArrayList<EventFormat>();
			for (EventFormat event : events)
			{
				int[] start = splitDate(event.getStartDate());
				int[] end = splitDate(event.getEndDate());
				int startDay = dayNumber(start[0], start[1], start[2]);
				// Inclusive length: an event whose start equals its end has span 1.
				int span = dayNumber(end[0], end[1], end[2]) - startDay + 1;
				int repeat = event.getRepeatSelected();
				if (repeat == 0)
				{
					// A one-off event covers days startDay to startDay + span - 1.
					if (day >= startDay && day < startDay + span)
						found.add(event);
					continue;
				}
				// No occurrence of a repeating event starts before its first start.
				if (day < startDay)
					continue;
				// The repeat-until date is compared with the cell's own date, not the occurrence
				// start, so cells after that date show nothing. An empty value means no end.
				if (!event.getRepeatToOneDate().equals("") && daySum > dateSum(splitDate(event.getRepeatToOneDate())))
					continue;
				// every occurrence start that covers this day
				for (int s = Math.max(startDay, day - span + 1); s <= day; s++)
				{
					Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
					// Turns day number s back into a UTC date for the day-of-month and month
					// checks.
					c.setTimeInMillis(s * 86400000L);
					boolean onRepeat = false;
					// Repeat codes other than 1 to 5 leave onRepeat false, so those events never
					// appear on their repeat days.
					switch (repeat)
					{
						case 1:
							onRepeat = true;
							break;
						case 2:
							// Weekly means a multiple of 7 days after the first start; case 3
							// below uses 14.
							onRepeat = (s - startDay) % 7 == 0;
							break;
						case 3:
							onRepeat = (s - startDay) % 14 == 0;
							break;
						case 4:
							// Monthly matches the first start's day of month. Months without that
							// day, such as a 31st, get no occurrence.
							onRepeat = c.get(Calendar.DAY_OF_MONTH) == start[2];
							break;
						case 5:
							// Yearly needs both the day and the month of the first start.
							onRepeat = c.get(Calendar.DAY_OF_MONTH) == start[2] && c.get(Calendar.MONTH) + 1 == start[1];
							break;
					}
					String occurrence = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
							c.get(Calendar.DAY_OF_MONTH));
					// The occurrence is counted unless that date was deleted alone for this event.
					if (onRepeat && !deleted.contains(event.getID() + "@" + occurrence))
						found.add(event);
				}
			}
			// The count includes every event found, even beyond the three titles shown.
			counts.add(found.size());
			ArrayList<String>[] titles = new ArrayList[] { title1, title2, title3 };
			ArrayList<Integer>[] colors = new ArrayList[] { color1, color2, color3 };
			// Cells with fewer than three events get "" and colour 0, so all six lists stay at 42
			// entries.
			for (int k = 0; k < 3; k++)
			{
				if (k < found.size())
				{
					titles[k].add(found.get(k).getTitle());
					String category = found.get(k).getCategory();
					if (!categoryColors.containsKey(category))
						categoryColors.put(category, queryCategoryColor("event_category", category));
					colors[k].add(categoryColors.get(category));
				} else
				{
					titles[k].add("");
					colors[k].add(0);
				}
			}
		}
		calendarView.setEventTitle(title1, title2, title3, color1, color2, color3);
		calendarView.setEventCounts(counts);
	}

	/**
	 * Column 2 of the category row titled title is an index into CategoryColors.arrays; 0 when
	 * the title does not match exactly one row.
	 */
	public int queryCategoryColor(String dbName, String title)
	{
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(dbName);
		iGameDB.createTable();
		// Fetches column 2 of the rows whose title equals the category name.
		List<Object> queryResult = iGameDB.query(new int[] { 2 }, new String[] { title }, "title=?", null);
		iGameDB.close();
		int color = 0;
		if (queryResult.size() == 1)
			color = CategoryColors.arrays[Integer.parseInt(((String) queryResult.get(0)).split(DatabaseHelper.SPLIT_STRING)[0])];
		return color;
	}

	public void loadDiaries()
	{
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		// Compared as text between the first and last cell dates.
		String[] queryCondition = new String[] {
				Constant.convertToYYYY_MM_DD(cellDates[0][0], cellDates[0][1], cellDates[0][2]),
				Constant.convertToYYYY_MM_DD(cellDates[41][0], cellDates[41][1], cellDates[41][2]) };
		List<Object> queryResult = iGameDB.query(new int[] { 1 }, queryCondition, "start_date >= ? AND start_date <= ?",
				null);
		iGameDB.close();
		HashSet<String> dates = new HashSet<String>();
		for (Object row : queryResult)
			dates.add(((String) row).split(DatabaseHelper.SPLIT_STRING)[0]);
		ArrayList<Boolean> hasDiary = new ArrayList<Boolean>();
		for (int i = 0; i < 42; i++)
			hasDiary.add(dates.contains(Constant.convertToYYYY_MM_DD(cellDates[i][0], cellDates[i][1], cellDates[i][2])));
		calendarView.sethasDiary(hasDiary);
	}

	/**
	 * Lunar label per cell: the solar term on a term day, the month (閏 for a leap month) on the
	 * first day of a lunar month, else the day.
	 */
	public void loadChineseDates()
	{
		ArrayList<String> chineseDate = new ArrayList<String>();
		// One object is reused for all 42 cells: each cell sets its Gregorian date and recomputes.
		ChineseCalendarGB lunar = new ChineseCalendarGB();
		for (int i = 0; i < 42; i++)
		{
			lunar.setGregorian(cellDates[i][0], cellDates[i][1], cellDates[i][2]);
			lunar.computeChineseFields();
			lunar.computeSolarTerms();
			String day = lunar.getChineseDateString(false);
			// Keeps only the text after the first space. A string with no space that equals
			// dayTermNames[0] becomes the month string plus 月, and any other string with no space
			// is kept whole.
			int space = day.indexOf(' ');
			if (space >= 0)
				day = day.substring(space + 1);
			else if (day.equals(ChineseCalendarGB.dayTermNames[0]))
				day = lunar.getChineseDateMonthString() + "月";
			chineseDate.add(day);
		}
		calendarView.setChineseDate(chineseDate);
	}

	/**
	 * Festival names of the cells from the table of the "festival" setting (radio 0 China, 1
	 * Japan, 2 Taiwan, the default); "" for every cell while holidays are off.
	 */
	public void loadFestivals()
	{
		ArrayList<String> festivalDate = new ArrayList<String>();
		// The preference holds a radio button id; 0 means it was never set.
		int festival = getSharedPreferences("Preference", MODE_PRIVATE).getInt("festival", 0);
		if (festival == 0)
			festival = R.id.fest_radio2;
		// the Japanese table carries its substitute holiday from one call to the next, so the
		// cells are asked in date order
		for (int i = 0; i < 42; i++)
		{
			String name = "";
			// Checked per cell, so with holidays off every cell gets "" and the list still has 42
			// entries.
			if (CalendarSettings.isHoliday)
			{
				if (festival == R.id.fest_radio0)
					name = ChinaFestivalDays.getDayName(cellDates[i][0], cellDates[i][1], cellDates[i][2]);
				else if (festival == R.id.fest_radio1)
					name = JapenFestivalDays.getDayName(cellDates[i][0], cellDates[i][1], cellDates[i][2]);
				else
					name = TaiwanFestivalDays.getDayName(cellDates[i][0], cellDates[i][1], cellDates[i][2]);
			}
			festivalDate.add(name);
		}
		calendarView.setfestivalDate(festivalDate);
	}

	/**
	 * On the first launch the default category (the row the category screens keep) is added.
	 */
	private void addDefaultCategory(String table, int titleId)
	{
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(table);
		iGameDB.createTable();
		// Runs only on an empty table. A table with any row at all, even without this default, is
		// left alone.
		if (iGameDB.getCount() == 0)
		{
			ArrayList<String> insertValue = new ArrayList<String>();
			insertValue.add("null");
			insertValue.add(getResources().getString(titleId));
			insertValue.add("1");
			insertValue.add("");
			iGameDB.insert(insertValue);
		}
		iGameDB.close();
	}

	/**
	 * The grid was released: a single cell opens the day list, a dragged range the list of those
	 * days.
	 */
	private void onDaysSelected()
	{
		// Cell positions are 1-based; a value below 1 means no cell was hit.
		int start = calendarView.getStartDayIndex();
		int end = calendarView.getEndDayIndex();
		// the view keeps its drag state after a drag; clear it so the next tap is a tap
		calendarView.touchDown = false;
		if (start < 1 || end < 1)
			return;
		// For example, start 12 and end 9 give first 8 and last 11: four days in grid order.
		// current_* still follows the start cell, where the drag began.
		int first = Math.min(start, end) - 1, last = Math.max(start, end) - 1;
		current_year = cellDates[start - 1][0];
		current_month = cellDates[start - 1][1];
		current_day = cellDates[start - 1][2];

		Intent intent = new Intent();
		if (first == last)
		{
			ArrayList<Integer> dateInfo = new ArrayList<Integer>();
			dateInfo.add(current_year);
			dateInfo.add(current_month);
			dateInfo.add(current_day);
			// A single cell opens the day list with [year, month, day] under "selectDate".
			intent.setClassName(Constant.pkgname, "com.pritara.CalendarCore.listResult.DayListShowActivity");
			intent.putIntegerArrayListExtra("selectDate", dateInfo);
			startActivityForResult(intent, CALL_DAY_LIST);
		} else
		{
			ArrayList<String> selectDays = new ArrayList<String>();
			for (int i = first; i <= last; i++)
				selectDays.add(Constant.convertToYYYY_MM_DD(cellDates[i][0], cellDates[i][1], cellDates[i][2]));
			intent.setClassName(Constant.pkgname, "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity");
			// A range opens the multi-day list in mode 0, with the dates of cells first to last
			// under "selectDays".
			intent.putExtra("showMode", 0);
			intent.putStringArrayListExtra("selectDays", selectDays);
			startActivityForResult(intent, CALL_MORE_DAYS);
		}
	}

	// ---- 月曆貼圖 (stickers on the month page; mirrors the diary's sticker code) ----

	public static void setStickerFunction(int x, int y, int w, int h,
			ImageView deleteImage, ImageView textImage, int delete_offset)
	{
		// Same placement as DiaryEditActivity.setStickerFunction: the delete icon at the top
		// right, the text icon offset by the height as well.
		AbsoluteLayout.LayoutParams deleteParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				x + w - delete_offset, y - deleteImage.getDrawable().getIntrinsicHeight() + delete_offset);
		// The delete icon's left edge sits delete_offset inside the right edge, with its bottom
		// delete_offset below y. The text icon goes h further left and h lower.
		deleteImage.setLayoutParams(deleteParams);
		AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				x + w - (delete_offset + h), y - textImage.getDrawable().getIntrinsicHeight() + delete_offset + h);
		textImage.setLayoutParams(textParams);
		deleteImage.postInvalidate();
		textImage.postInvalidate();
	}

	private void initSticker()
	{
		stickerLayout = (AbsoluteLayout) findViewById(R.id.calendar_sticker_layout);
		stickerRectView = (StickerImageView) findViewById(R.id.sticker_rect);
		// The selection frame drawn around the chosen sticker; addSticker resizes it to each new
		// sticker.
		stickerRectView.setRect(true);
		stickerRectView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search_bg2));
		deleteImage = (ImageView) findViewById(R.id.button_calendar_sticker_delete);
		textImage = (ImageView) findViewById(R.id.button_text);
		myText = (EditText) findViewById(R.id.my_edit_text);
		stickerBarView = (ViewGroup) findViewById(R.id.stickerbar_layout);
		stickerSaveButton = (ImageView) findViewById(R.id.button_sticker_save);
		int[] useIds = { R.id.button_sticker_use_1, R.id.button_sticker_use_2, R.id.button_sticker_use_3,
				R.id.button_sticker_use_4 };
		for (int i = 0; i < 4; i++)
		{
			UseSticker[i] = (ImageView) findViewById(useIds[i]);
			UseSticker[i].setOnClickListener(mStickerOnClickListener);
		}
		deleteImage.setOnClickListener(mStickerOnClickListener);
		textImage.setOnClickListener(mStickerOnClickListener);
		stickerSaveButton.setOnClickListener(mStickerOnClickListener);
		findViewById(R.id.button_sticker_more).setOnClickListener(mStickerOnClickListener);
		myText.setSingleLine();
		myText.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (selectedSticker == null)
					return;
				// The length limit is taken from the selected sticker at each change, so switching
				// stickers applies the new limit on the next edit.
				myText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(selectedSticker.getMaxLength()) });
				selectedSticker.setText(myText.getText().toString());
			}
		});
		// The text box starts detached. closeStickerText detaches it again whenever it is shown.
		stickerLayout.removeView(myText);
	}

	/** The sticker bar with the recent stickers; stickers can be moved until it is closed. */
	private void showStickerMode()
	{
		stickerTouch = true;
		stickerBarView.setVisibility(View.VISIBLE);
		// The recent bar is re-read from the preferences each time sticker mode opens.
		loadCurrentUseSticker();
	}

	/** Closes the sticker bar and saves the stickers of the month. */
	private void hideStickerMode()
	{
		stickerRectView.setVisibility(View.INVISIBLE);
		deleteImage.setVisibility(View.INVISIBLE);
		textImage.setVisibility(View.INVISIBLE);
		closeStickerText();
		stickerTouch = false;
		// Every sticker's last-touch time goes back to -1; these values are the ones handed to
		// StickerTouchController.
		for (int i = 0; i < stickerLastTime.size(); i++)
			stickerLastTime.set(i, -1L);
		// saveSticker also reloads the views, which drops selectedSticker.
		saveSticker();
		stickerBarView.setVisibility(View.GONE);
	}

	private void closeStickerText()
	{
		// Only while the box is shown: edit mode is turned off on the selected sticker, then the
		// box is detached and hidden.
		if (myText.isShown())
		{
			if (selectedSticker != null)
				selectedSticker.setEditMode(false);
			stickerLayout.removeView(myText);
			myText.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mStickerOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.button_sticker_save:
				// The save button closes sticker mode, and closing saves the month's stickers.
				hideStickerMode();
				break;
			case R.id.button_sticker_more:
				Intent intent = new Intent();
				intent.setClassName(Constant.pkgname, "com.pritara.CalendarCore.sticker.StickerBookActivity");
				// Opens the sticker book; the pick comes back through onActivityResult with
				// CALL_STICKER_BOOK.
				startActivityForResult(intent, CALL_STICKER_BOOK);
				break;
			case R.id.button_calendar_sticker_delete:
				if (selectedSticker == null)
					return;
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("calendarSticker");
				iGameDB.createTable();
				// Removes the row keyed by the sticker's ID, then the view. Its entry in stickerID
				// stays until loadSticker clears the lists.
				iGameDB.delete(String.valueOf(selectedSticker.getID()));
				iGameDB.close();
				stickerRectView.setVisibility(View.INVISIBLE);
				deleteImage.setVisibility(View.INVISIBLE);
				textImage.setVisibility(View.INVISIBLE);
				closeStickerText();
				stickerLayout.removeView(selectedSticker);
				selectedSticker = null;
				break;
			case R.id.button_text:
				stickerColorPickerShow();
				break;
			default:
				// A tap on one of the four recent buttons pastes its stored key. An empty slot
				// does nothing.
				for (int i = 0; i < 4; i++)
				{
					if (v == UseSticker[i])
					{
						String key = getSharedPreferences("Preference", MODE_PRIVATE).getString(
								"sticker_calendar_" + (i + 1), "");
						if (key.compareTo("") != 0)
							addSticker(conver2ImgUri(key), key);
					}
				}
				break;
			}
		}
	};

	public void stickerColorPickerShow()
	{
		// The picker starts from the text box's current colour. A chosen colour goes to both the
		// text box and the selected sticker.
		ColorPickerDialog colorPickerDlg = new ColorPickerDialog(this,
				new ColorPickerDialog.OnColorChangedListener()
				{
					public void colorChanged(int color)
					{
						myText.setTextColor(color);
						selectedSticker.setTextColor(color);
						selectedSticker.postInvalidate();
					}

					public void ShapeChanged(int id, int visible)
					{
					}

					public void ShapeColorChanged(int color)
					{
					}
				}, myText.getCurrentTextColor());
		colorPickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorPickerDlg.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
		// Screens 1080 wide get the big picker layout.
		if (SystemSettings.getW() == 1080.0f)
			colorPickerDlg.setContentView(R.layout.color_picker_big);
		else
			colorPickerDlg.setContentView(R.layout.color_picker);
		colorPickerDlg.setColorPickView();
		colorPickerDlg.show();
	}

	/** Touches on a sticker move, zoom and turn it while the sticker bar is open. */
	private View.OnTouchListener mStickerOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			// While sticker mode is off, false lets the touch go on to other handlers.
			if (!stickerTouch)
				return false;
			// Views not made by newStickerView are not in stickerID and are ignored.
			int index = stickerID.indexOf(v.getId());
			if (index < 0)
				return false;
			mStickerTouchController.onTouch(v, stickerRectView, event, index, deleteImage, textImage,
					myText, stickerLayout, stickerLastTime, stickerTouch);
			// The touched sticker becomes the target of delete, text and colour.
			selectedSticker = (StickerImageView) v;
			return true;
		}
	};

	/** "appsticker_N" is a bundled drawable, "usersticker_X" the user's own PNG; else null. */
	public Uri conver2ImgUri(String stickerIndex)
	{
		Uri imgURI = null;
		// For example, the head followed by "3" gives index 2 and the URI URI_ROOT +
		// (stickerStartIndex + 2). If the rest is not a number, the result is null.
		if (stickerIndex.contains(ImageCategory.APP_STICKER_HEAD))
		{
			try
			{
				int index = Integer.parseInt(stickerIndex.replace(ImageCategory.APP_STICKER_HEAD, "")) - 1;
				imgURI = Uri.parse(Constant.URI_ROOT + (ImageCategory.stickerStartIndex + index));
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		else if (stickerIndex.contains(ImageCategory.USER_STICKER_HEAD))
		{
			// A user sticker is read from PRITARA_ROOT plus its key plus ".png".
			imgURI = Uri.parse(Constant.PRITARA_ROOT + stickerIndex + ".png");
		}
		return imgURI;
	}

	private StickerImageView newStickerView(Uri imgURI, String stickerIndex, int id, Bitmap bitmap,
			String text, int text_color, int text_size, float degrees, float zoom, int x, int y)
			{
		StickerImageView myImage = new StickerImageView(mContext);
		// A sticker is a text sticker when its URI equals one of TextSticker.items.
		for (int i = 0; i < TextSticker.items.length; i++)
		{
			if (imgURI.equals(Uri.parse(TextSticker.items[i])))
			{
				myImage.setTextSticker(true);
				break;
			}
		}
		myImage.setStickerIndex(stickerIndex);
		// id is the calendarSticker row id, or -1 for a sticker not yet saved.
		myImage.setID(id);
		myImage.setImageBitmap(bitmap);
		myImage.setUri(imgURI);
		myImage.setDegrees(degrees);
		myImage.setZoom(zoom);
		myImage.setTextColor(text_color);
		myImage.setTextSize(text_size);
		myImage.setText(text);
		// Stamped with stickerMonth, so saveSticker writes the sticker under the month it was made
		// in.
		myImage.setSelectYear(stickerMonth);
		myImage.setLayoutParams(new AbsoluteLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(), x, y));
		myImage.setOnTouchListener(mStickerOnTouchListener);
		// A fresh view id, so the touch listener can find this view in stickerID.
		int nowID = View.generateViewId();
		myImage.setId(nowID);
		// The tag marks the views saveSticker writes. The frame, icons and text box lack it.
		myImage.setTag("tmpSticker");
		stickerID.add(nowID);
		stickerLastTime.add(-1L);
		// under the frame and the icons
		stickerLayout.addView(myImage, stickerLayout.indexOfChild(stickerRectView));
		return myImage;
	}

	/** A new sticker in the middle of the screen, selected. Nothing when its image can't be read. */
	public void addSticker(Uri imgURI, String stickerIndex)
	{
		Bitmap bitmap;
		try
		{
			// An unreadable image returns before any view is added.
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgURI);
		}
		catch (IOException e)
		{
			return;
		}
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		// Centred on the screen: for example, a width of 480 and an image 100 wide give x 190.
		int x = (int) (SystemSettings.getW() - imgWidth) / 2;
		int y = (int) (SystemSettings.getH() - imgHeight) / 2;
		// A new sticker has id -1, no text, black text of size 20, and no rotation or zoom.
		selectedSticker = newStickerView(imgURI, stickerIndex, -1, bitmap, "", Color.BLACK, 20, 0, 0, x, y);

		// The frame is rect_space larger than the image and shifted by half of it, so it surrounds
		// the image evenly.
		Bitmap rectScaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.search_bg2), imgWidth + Constant.rect_space, imgHeight + Constant.rect_space, true);
		stickerRectView.setImageBitmap(rectScaled);
		stickerRectView.setLayoutParams(new AbsoluteLayout.LayoutParams(rectScaled.getWidth(),
				rectScaled.getHeight(), x - Constant.rect_space / 2, y - Constant.rect_space / 2));
		stickerRectView.setDegrees(0);
		stickerRectView.setZoom(0);
		stickerRectView.setVisibility(View.VISIBLE);
		deleteImage.setVisibility(View.VISIBLE);
		// The text icon shows only for text stickers.
		textImage.setVisibility(selectedSticker.isTextSticker() ? View.VISIBLE : View.GONE);
		setStickerFunction(x - Constant.rect_space / 2, y - Constant.rect_space / 2, rectScaled.getWidth(),
				rectScaled.getHeight(), deleteImage, textImage, Constant.delete_offset);
	}

	/** The stickers of the shown month from table calendarSticker; unreadable ones are dropped. */
	public void loadSticker()
	{
		// Old views are removed, both lists cleared and the selection dropped before the reload.
		for (int i = 0; i < stickerID.size(); i++)
			stickerLayout.removeView(findViewById(stickerID.get(i)));
		stickerID.clear();
		stickerLastTime.clear();
		selectedSticker = null;
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("calendarSticker");
		iGameDB.createTable();
		// Column 1 is skipped; rows are picked instead by pasteTime equal to stickerMonth.
		int[] queryShow = { 0, 2, 3, 4, 5, 6, 7, 8, 9 };
		List<Object> queryResult = iGameDB.query(queryShow, new String[] { stickerMonth }, "pasteTime=?", null);
		for (int i = 0; i < queryResult.size(); i++)
		{
			String[] splitResult = ((String) queryResult.get(i)).split(DatabaseHelper.SPLIT_STRING);
			int id = Integer.parseInt(splitResult[0]);
			String iconRes = splitResult[1];
			String text = splitResult[2];
			if (text.equals("pritara_null"))
				text = "";
			int text_color = Integer.parseInt(splitResult[3]);
			int text_size = Integer.parseInt(splitResult[4]);
			// Stored positions are in sticker-space units. For example, 240 with a sticker width
			// of 480 on a screen 1080 wide becomes 540.
			int icon_x = (int) (Float.parseFloat(splitResult[5]) * (SystemSettings.getW() / SystemSettings.getstickerW()));
			int icon_y = (int) (Float.parseFloat(splitResult[6]) * (SystemSettings.getH() / SystemSettings.getstickerH()));
			float icon_d = Float.parseFloat(splitResult[7]);
			float icon_zoom = Float.parseFloat(splitResult[8]);
			if (iconRes.contains(ImageCategory.USER_STICKER_HEAD))
			{
				// the PNG comes back from store_image when it is missing
				File vSDCard = Environment.getExternalStorageDirectory();
				Bitmap myBitmap = StickerBookActivity.loadImage(iconRes, mContext);
				if (myBitmap != null)
					StickerBookActivity.saveDBImage(myBitmap, vSDCard.getPath() + "/pritara/" + iconRes + ".png");
			}
			Uri imgURI = conver2ImgUri(iconRes);
			Bitmap bitmap = null;
			try
			{
				if (imgURI != null)
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgURI);
			}
			catch (IOException e)
			{
			}
			if (bitmap == null)
			{
				// A row whose image can't be read is deleted from the table and not shown.
				iGameDB.delete(String.valueOf(id));
				continue;
			}
			if (icon_zoom > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * icon_zoom),
						(int) (bitmap.getHeight() * icon_zoom), true);
			Matrix matrix = new Matrix();
			matrix.setRotate(icon_d);
			// Rotated by the stored degrees. The view is then laid out with the rotated bitmap's
			// size.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			newStickerView(imgURI, iconRes, id, bitmap, text, text_color, text_size, icon_d, icon_zoom, icon_x,
					icon_y);
		}
		iGameDB.close();
	}

	/** Writes every sticker view of the month (insert new ones, update loaded ones), then reloads. */
	public void saveSticker()
	{
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("calendarSticker");
		iGameDB.createTable();
		for (int i = 0; i < stickerLayout.getChildCount(); i++)
		{
			View child = stickerLayout.getChildAt(i);
			// Compares references with the tag string that newStickerView sets, skipping every
			// child without it.
			if (child.getTag() != "tmpSticker")
				continue;
			StickerImageView myImage = (StickerImageView) child;
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) myImage.getLayoutParams();
			ArrayList<String> values = new ArrayList<String>();
			// ID -1 becomes "null" and takes the insert branch; any other ID updates its row.
			values.add(myImage.getID() != -1 ? String.valueOf(myImage.getID()) : "null");
			values.add(myImage.getSelectYear());
			values.add(myImage.getStickerIndex());
			values.add(myImage.getText());
			values.add(String.valueOf(myImage.getTextColor()));
			values.add(String.valueOf(myImage.getTextSize()));
			// The inverse of loadSticker's scaling: x 540 on a screen 1080 wide with a sticker
			// width of 480 is stored as 240.
			values.add(String.valueOf(params.x * (SystemSettings.getstickerW() / SystemSettings.getW())));
			values.add(String.valueOf(params.y * (SystemSettings.getstickerH() / SystemSettings.getH())));
			values.add(String.valueOf(myImage.getDegrees()));
			values.add(String.valueOf(myImage.getZoom()));
			if (myImage.getID() != -1)
				iGameDB.update(values);
			else
				iGameDB.insert(values);
		}
		iGameDB.close();
		// Reloading gives inserted rows their ids, so no view keeps -1 after a save.
		loadSticker();
	}

	/** The recent-sticker bar from "sticker_calendar_1".."_4" (the diary keeps its own keys). */
	private void loadCurrentUseSticker()
	{
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		for (int i = 0; i < 4; i++)
		{
			String key = settings.getString("sticker_calendar_" + (i + 1), "");
			// An empty key clears the button's image.
			UseSticker[i].setImageURI(key.compareTo("") != 0 ? conver2ImgUri(key) : null);
		}
		stickerSaveButton.setImageResource(SystemSettings.getW() == 1080.0f ? R.drawable.save_big : R.drawable.save);
	}

	/** Puts a sticker key first in the recent list: [A, B, C, D] plus E gives [E, A, B, C]. */
	private void saveCurrentUseSticker(String setUri)
	{
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		String[] keys = new String[4];
		for (int i = 0; i < 4; i++)
		{
			keys[i] = settings.getString("sticker_calendar_" + (i + 1), "");
			// A key already in the list leaves the order unchanged and writes nothing.
			if (setUri.compareTo(keys[i]) == 0)
				return;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sticker_calendar_1", setUri);
		// Slot i+1 takes old slot i, and the old fourth key is dropped.
		for (int i = 1; i < 4; i++)
			editor.putString("sticker_calendar_" + (i + 1), keys[i - 1]);
		editor.commit();
	}


	class MyHandler extends Handler
	{
		MyHandler()
		{
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// posts.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// what=1: the grid was released.
					onDaysSelected();
					break;
				case 2:
					Log.d(DEBUG, "day changed");
					// Today is recomputed before the redraw, so the today mark moves to the new
					// day.
					setToday();
					showMonth();
					break;
			}
		}
	}
}
