/*
 * Shows one day's events and diary entries in two stacked lists and lets the user step between
 * days, open or create items, tick events as done and delete them. Every date change calls
 * loadEventData, which passes the day's date string to queryRepeatEvent to expand stored events,
 * repeating ones included, into per-occurrence rows, and then loadDiaryData, which lists the
 * diaries stored for that day. Both fill an adapter with parallel lists and set their ListView's
 * height from the row count. The adapters report delete taps and checkbox changes through
 * MyHandler, which records the row index and either opens a confirmation dialog or writes to the
 * event_finish table. The shown date is kept in current_year, current_month (1-based) and
 * current_day, and on leaving it is returned in the result and copied into CalendarMainActivity's
 * static fields.
 */
package com.pritara.CalendarCore.listResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DayListShowActivity extends Activity {
	public final String DEBUG = "com.pritara.P714Calendar.listResult.DayListShowActivity";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult;
	 * CALL_EVENT_EDIT and CALL_DIARY_EDIT trigger a reload there, while the other two are accepted
	 * and ignored.
	 */
	public final int CALL_MONTH_LIST = 1;
	public final int CALL_DIARY_EDIT = 2;
	public final int CALL_EVENT_EDIT = 3;
	public final int CALL_FULL_AD = 4;

	/**
	 * The date on screen, with the month 1-based as in the "selectDate" extra; every load,
	 * navigation, intent and result in this class reads or writes these three fields.
	 */
	int current_year = 0, current_month = 0, current_day = 0;

	TextView selectDateText;
	ListView eventListView, diaryListView;
	ImageView addEventButton, addDiaryButton, goToNextDay, goToPreDay,
			diaryExpandButton, evnetExpandButton, backButton, monthListButton,
			goToday, editButton;
	ScrollView listScrollView;
	RelativeLayout mLayout;

	/**
	 * The [year, month, day] list received in the launching intent; after onCreate only the three
	 * current_* fields are updated, so this list keeps the starting date.
	 */
	ArrayList<Integer> dateInfo;
	Context mContext;

	/**
	 * Whether delete buttons are shown; it is re-applied to both adapters after every reload,
	 * because a reload calls init on the adapter and then setAdapter rebinds it.
	 */
	boolean editMode = false;
	/**
	 * Row index of the item the user asked to delete, set from msg.arg1 before the dialog opens
	 * and read by the dialog's button listeners when they are clicked.
	 */
	int deleteIndex = -1;
	/**
	 * The event's repeat value as read by isRepeatEvent when the delete dialog is built; the
	 * dialog's listeners pass it on to deleteEventData as the repeat kind.
	 */
	int isRepeatEvent = 0;

	EventListAdapter mEventListAdapter;
	DiaryListAdapter mDiaryListAdapter;
	MyHandler myHandler;

	/**
	 * Message codes the list adapters send to MyHandler; arg1 carries the row index and, for
	 * EVENT_LIST_CHECKED, arg2 carries 1 for ticked and any other value for unticked.
	 */
	public static final int EVENT_LIST_DELETE = 0;
	public static final int DIARY_LIST_DELETE = 1;
	public static final int EVENT_LIST_CHECKED = 2;
	public static final int DIARY_LIST_CHECKED = 3;

	/**
	 * Builds the full-screen layout, reads the starting date, wires every button to the shared
	 * click listener, adjusts spacing for the screen size and loads both lists. The launching
	 * intent must carry an integer list "selectDate" holding year, 1-based month and day, because
	 * the extras and the list are read without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// A screen width of exactly 1080 picks the larger layout; the same test picks the larger
		// row height and icons later in this class.
		if(SystemSettings.getW()==1080){
			setContentView(R.layout.daylist_show_big);
		}else{
			setContentView(R.layout.daylist_show);
		}

		Bundle bundle = getIntent().getExtras();
		dateInfo = bundle.getIntegerArrayList("selectDate");

		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);

		mContext = this;

		listScrollView = (ScrollView) findViewById(R.id.list_scrollview);
		selectDateText = (TextView) findViewById(R.id.daylist_select_date);
		selectDateText.setTextColor(Color.WHITE);
		selectDateText.setText(Constant.convertToYYYY_MM_DD(
				dateInfo.get(0),
				dateInfo.get(1),
				dateInfo.get(2)));
		eventListView = (ListView) findViewById(R.id.event_list_view);
		diaryListView = (ListView) findViewById(R.id.diary_list_view);
		editButton = (ImageView) findViewById(R.id.daylist_tool_edit);
		addEventButton = (ImageView) findViewById(R.id.daylist_add_event);
		addDiaryButton = (ImageView) findViewById(R.id.daylist_add_diary);
		evnetExpandButton = (ImageView) findViewById(R.id.daylist_event_expand);
		diaryExpandButton = (ImageView) findViewById(R.id.daylist_diary_expand);
		backButton = (ImageView) findViewById(R.id.daylist_back);
		monthListButton = (ImageView) findViewById(R.id.daylist_goto_month);
		goToNextDay = (ImageView) findViewById(R.id.daylist_goto_nextday);
		goToPreDay = (ImageView) findViewById(R.id.daylist_goto_preday);
		goToday = (ImageView) findViewById(R.id.daylist_tool_today);

		addEventButton.setOnClickListener(mOnClickListener);
		addDiaryButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		evnetExpandButton.setOnClickListener(mOnClickListener);
		diaryExpandButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		monthListButton.setOnClickListener(mOnClickListener);
		goToNextDay.setOnClickListener(mOnClickListener);
		goToPreDay.setOnClickListener(mOnClickListener);
		goToday.setOnClickListener(mOnClickListener);

		eventListView.setCacheColorHint(Color.TRANSPARENT);
		diaryListView.setCacheColorHint(Color.TRANSPARENT);
		
		// On a 320 by 480 screen the layout margins are used as they are; on any other size the
		// expand button's top margin and the scroll view's top margin and height are multiplied by
		// the vertical zoom factor, so the lists keep their place relative to the header art.
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480) {
			// Nothing to do
		} else {
			int expandMarginTop = 0; 
			if (SystemSettings.getW() == 1080) {
				expandMarginTop = (int) getResources().getDimension(
						R.dimen.daylist_event_expand_marginTop_big);
			} else {
				expandMarginTop = (int) getResources().getDimension(
						R.dimen.daylist_event_expand_marginTop);
			}
			RelativeLayout.LayoutParams expandParams = (RelativeLayout.LayoutParams) evnetExpandButton
					.getLayoutParams();
			expandParams.topMargin = (int) (expandMarginTop * SystemSettings.getZoomYSize());
			evnetExpandButton.setLayoutParams(expandParams);
			
			int scrollHeight = (int) getResources().getDimension(
					R.dimen.list_scrollview_height);
			int scrollMarginTop = (int) getResources().getDimension(
					R.dimen.list_scrollview_marginTop);
			
			RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) listScrollView
					.getLayoutParams();
			scrollParams.topMargin = (int) (scrollMarginTop * SystemSettings.getZoomYSize());
			scrollParams.height =  (int) (scrollHeight * SystemSettings.getZoomYSize());
			listScrollView.setLayoutParams(scrollParams);
		}

		// The handler must exist before the adapters are built, since each adapter is given it to
		// report delete and check actions back to this activity.
		myHandler = new MyHandler();
		mEventListAdapter = new EventListAdapter(this, myHandler);
		mDiaryListAdapter = new DiaryListAdapter(this, myHandler);

		// Events are loaded before diaries; each load replaces its adapter's content completely,
		// so calling them again after a date change is enough to refresh the screen.
		loadEventData();
		loadDiaryData();
	}

	/**
	 * Moves the shown date forward one day with Calendar arithmetic, so month and year ends roll
	 * over: day 31 of month 12 plus one becomes day 1 of month 1 in the next year. The header text
	 * and both lists are then refreshed.
	 */
	public void goNextDay() {
		Calendar myCalendar = Calendar.getInstance();
		// Calendar months are 0-based while current_month is 1-based, hence the minus one here and
		// the plus one when reading the month back.
		myCalendar.set(current_year, current_month - 1, current_day);
		myCalendar.add(Calendar.DAY_OF_MONTH, 1);

		current_year = myCalendar.get(Calendar.YEAR);
		current_month = myCalendar.get(Calendar.MONTH) + 1;
		current_day = myCalendar.get(Calendar.DAY_OF_MONTH);

		selectDateText.setText(Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day));

		loadEventData();
		loadDiaryData();
	}

	/**
	 * Same as goNextDay but one day back, so day 1 of month 3 becomes the last day of month 2, and
	 * day 1 of month 1 becomes day 31 of month 12 in the year before.
	 */
	public void goPreDay() {
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(current_year, current_month - 1, current_day);
		myCalendar.add(Calendar.DAY_OF_MONTH, -1);

		current_year = myCalendar.get(Calendar.YEAR);
		current_month = myCalendar.get(Calendar.MONTH) + 1;
		current_day = myCalendar.get(Calendar.DAY_OF_MONTH);

		selectDateText.setText(Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day));

		loadEventData();
		loadDiaryData();
	}

	/**
	 * Fills the event list for the day given as a year-month-day string split on "-". One database
	 * query gathers candidate events, then each is expanded by its repeat kind (0 none, 1 daily, 2
	 * weekly, 3 every two weeks, 4 monthly, 5 yearly) into zero or more rows. Each row records the
	 * occurrence's own start and end dates, which later drive check-off, viewing and deleting.
	 * Occurrences recorded in event_repeat_delete are left out.
	 */
	public void queryRepeatEvent(String todayInfo) {
		String[] todayResult = todayInfo.split("-");
		int this_day_year = Integer.parseInt(todayResult[0]);
		int this_day_month = Integer.parseInt(todayResult[1]);
		int this_day_day = Integer.parseInt(todayResult[2]);
		// Dates are compared as numbers year*10000 + month*100 + day, so month 3 day 5 contributes
		// 305 and day 31 of month 1 (131) sorts before day 1 of month 2 (201); ordering the sums
		// orders the dates.
		int this_day_sum = this_day_year * 10000 + this_day_month * 100
				+ this_day_day;

		// Selects repeating events that start on or before the shown day and whose repeat end,
		// repeat_date_sum, is 0 or not before the first start. An empty repeat_period skips the
		// repeat-end test; otherwise repeat_date_sum must be 0 or on or after the shown day.
		String queryKey = "(("
				+ " end_date_sum >= start_date_sum) AND "
				+ "( repeat > 0 ) AND "
				+ "( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND "
				+ "( "+this_day_sum+" >= start_date_sum ) AND "
				+ "( ( repeat_period == '' ) OR "
				+ "(( repeat_date_sum  >= "+this_day_sum+" ) OR (repeat_date_sum ==0)) ))";
		
		// Both window bounds are built from the shown day, so the non-repeating part of the query
		// below looks at a one-day window.
		String[] sstartDateResult = todayInfo.split("-");
		String[] eendDateResult = todayInfo.split("-");
		int this_start_year = Integer.parseInt(sstartDateResult[0]);
		int this_start_month = Integer.parseInt(sstartDateResult[1]);
		int this_start_day = Integer.parseInt(sstartDateResult[2]);
		int this_start_sum = this_start_year * 10000 + this_start_month * 100
				+ this_start_day;
		
		int this_end_year = Integer.parseInt(eendDateResult[0]);
		int this_end_month = Integer.parseInt(eendDateResult[1]);
		int this_end_day = Integer.parseInt(eendDateResult[2]);
		int this_end_sum = this_end_year * 10000 + this_end_month * 100
				+ this_end_day;
		// Adds non-repeating events that start in the window, end in it, or start before and end
		// after it; with a one-day window that means every event whose range covers the shown day.
		String queryKey2 = "OR (( repeat == 0 ) AND "
				+ "((start_date_sum >= " + this_start_sum
				+ " AND start_date_sum <= " + this_end_sum + ") OR "
				+ "(end_date_sum   >= "  + this_start_sum
				+ " AND end_date_sum <= " + this_end_sum   + ") OR "
				+ "(start_date_sum   < " + this_start_sum
				+ " AND end_date_sum > " + this_end_sum+ ")))";
		
		// Each database access in this class opens its own helper, selects a table, calls
		// createTable and closes again, so no connection is held between calls.
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();

		// Requests columns 0 through 20 of the event table so that queryEvent can fill every
		// EventFormat field read below.
		int[] queryShow = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
				12, 13, 14, 15, 16, 17, 18, 19, 20 };

		List<EventFormat> queryResult = iGameDB.queryEvent(queryShow, null, queryKey+queryKey2, null);
		iGameDB.close();

		// These ten lists are filled in lockstep, one entry per shown row, and handed to the
		// adapter; index i must mean the same row in all of them, because clicks, check-offs and
		// deletes look rows up by position.
		List<String> _IDArrayList = new ArrayList<String>();
		List<String> _timeArrayList = new ArrayList<String>();
		List<String> _titleArrayList = new ArrayList<String>();
		List<String> _contnetAarrayList = new ArrayList<String>();
		List<Integer> _doneCheckBoxArrayList = new ArrayList<Integer>();
		List<Integer> _CategoryColorArrayList = new ArrayList<Integer>();
		List<String> _dateArrayList = new ArrayList<String>();
		List<String> _showdateArrayList = new ArrayList<String>();
		List<String> _startdateArrayList = new ArrayList<String>();
		List<String> _enddateArrayList = new ArrayList<String>();
		for (int m = 0; m < queryResult.size(); m++) {
			EventFormat event = queryResult.get(m);
			String id = event.getID();
			String title = event.getTitle();
			String startTime = event.getStartTime();
			String content = event.getContent();
			String category = event.getCategory();
			boolean allday = event.isAllDay();
			String startDate = event.getStartDate();
			String endDate = event.getEndDate();

			int check_startSum = event.getStartDateSum();
			int check_endSum = event.getEndDateSum();

			int repeatSelect = event.getRepeatSelected();

			// The stored start and end dates of the first occurrence, split into numbers for the
			// Calendar objects below.
			String[] startDateResult = startDate.split("-");
			int repeat_start_year = Integer.parseInt(startDateResult[0]);
			int repeat_start_month = Integer.parseInt(startDateResult[1]);
			int repeat_start_day = Integer.parseInt(startDateResult[2]);

			String[] EndDateResult = endDate.split("-");
			int repeat_end_year = Integer.parseInt(EndDateResult[0]);
			int repeat_end_month = Integer.parseInt(EndDateResult[1]);
			int repeat_end_day = Integer.parseInt(EndDateResult[2]);

			// Each Calendar here is set to midnight of its date, so that millisecond values of
			// different days can be compared for equality and ordering.
			Calendar thisDaycalendar = Calendar.getInstance();
			thisDaycalendar.setTimeInMillis(System.currentTimeMillis());
			thisDaycalendar.set(Calendar.YEAR, this_day_year);
			thisDaycalendar.set(Calendar.MONTH, this_day_month - 1);
			thisDaycalendar.set(Calendar.DAY_OF_MONTH, this_day_day);
			thisDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
			thisDaycalendar.set(Calendar.MINUTE, 0);
			thisDaycalendar.set(Calendar.SECOND, 0);
			thisDaycalendar.set(Calendar.MILLISECOND, 0);
			long thisdayTimeInMillis = thisDaycalendar.getTimeInMillis();

			Calendar repeatStartDaycalendar = Calendar.getInstance();
			repeatStartDaycalendar.setTimeInMillis(System.currentTimeMillis());
			repeatStartDaycalendar.set(Calendar.YEAR, repeat_start_year);
			repeatStartDaycalendar.set(Calendar.MONTH, repeat_start_month - 1);
			repeatStartDaycalendar.set(Calendar.DAY_OF_MONTH, repeat_start_day);
			repeatStartDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
			repeatStartDaycalendar.set(Calendar.MINUTE, 0);
			repeatStartDaycalendar.set(Calendar.SECOND, 0);
			repeatStartDaycalendar.set(Calendar.MILLISECOND, 0);
			long repeat_startdayTimeInMillis = repeatStartDaycalendar
					.getTimeInMillis();

			Calendar repeatEndDaycalendar = Calendar.getInstance();
			repeatEndDaycalendar.setTimeInMillis(System.currentTimeMillis());
			repeatEndDaycalendar.set(Calendar.YEAR, repeat_end_year);
			repeatEndDaycalendar.set(Calendar.MONTH, repeat_end_month - 1);
			repeatEndDaycalendar.set(Calendar.DAY_OF_MONTH, repeat_end_day);
			repeatEndDaycalendar.set(Calendar.HOUR_OF_DAY, 0);
			repeatEndDaycalendar.set(Calendar.MINUTE, 0);
			repeatEndDaycalendar.set(Calendar.SECOND, 0);
			repeatEndDaycalendar.set(Calendar.MILLISECOND, 0);

			// The event's own start-to-end length, not the repeat length. The millisecond span is
			// rounded to whole days (absorbing a DST hour) and one is added, so a one-day event
			// gives diffDay 1 and a three-day event gives 3. So diffDay counts days inclusively.
			long interval = repeatEndDaycalendar.getTimeInMillis()
					- repeat_startdayTimeInMillis;
			int diffDay = (int) Math.round(interval / 86400000d) + 1;

			// The localized "all day" label replaces the start time in the time column for all-day
			// events.
			String alldayText = getResources().getString(R.string.all_day);
			switch (repeatSelect) {
			// A non-repeating event is listed when its start and end sums enclose the shown day,
			// which repeats the query's own test. Its occurrence start and end are both recorded
			// as the shown day.
			case 0:
				if (check_startSum <= this_day_sum
						&& check_endSum >= this_day_sum) {
					_IDArrayList.add(id);
					if (allday)
						_timeArrayList.add(alldayText);
					else
						_timeArrayList.add(startTime);
					_dateArrayList.add(startDate);
					_titleArrayList.add(title);
					if (content.equals(""))
						content = "";
					_contnetAarrayList.add(content);
					// For non-repeating events the done flag is looked up with the shown day as
					// both finish and start date, matching what addFinishEvent stores for such a
					// row.
					_doneCheckBoxArrayList.add(queryFinishEvent(id,
							todayInfo, todayInfo));
					_CategoryColorArrayList
							.add(queryCategoryColor(
									"event_category",
									category));
					_showdateArrayList.add(todayInfo);
					_startdateArrayList.add(todayInfo);
					_enddateArrayList.add(todayInfo);
				}
				break;
			// Daily repeat: an occurrence covers diffDay days, so up to diffDay occurrences
			// overlap the shown day, starting 0 to diffDay-1 days before it. The outer loop tries
			// each start offset i from the oldest to the newest and lists one row for each offset
			// whose start is not before the first occurrence. For a three-day event shown three
			// days after its first start, offsets 2, 1 and 0 all qualify, giving three rows.
			case 1:
				for (int i = diffDay - 1; i >= 0; i--) {
					thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
					thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i);
					long tmpStartDayTimeInMillis = thisDaycalendar
							.getTimeInMillis();
					// Since i never exceeds diffDay-1, the equality test below succeeds at j == i;
					// the remaining test is that the day i days before the shown day is not before
					// the first occurrence.
					for (int j = 0; j < diffDay; j++) {
						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
						thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i + j);
						if (thisDaycalendar.getTimeInMillis() == thisdayTimeInMillis
								&& tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
							thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i);
							String everyStartDate = Constant
									.convertToYYYY_MM_DD(
											thisDaycalendar.get(Calendar.YEAR),
											thisDaycalendar.get(Calendar.MONTH) + 1,
											thisDaycalendar
													.get(Calendar.DAY_OF_MONTH));
							// If this occurrence's start is recorded in event_repeat_delete, the
							// inner loop ends without adding anything, so no list gets an entry
							// and the lists stay aligned.
							if (isRepeatDeleteEvent(id, everyStartDate,
									todayInfo))
								break;
							else{
								_startdateArrayList
								.add(everyStartDate);

						// The occurrence's last day is its start plus diffDay-1: with i = 2 and
						// diffDay = 3, start is the shown day minus 2 and end is the shown day
						// itself.
						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
						thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i + diffDay - 1);
						String everyEndDate = Constant.convertToYYYY_MM_DD(
								thisDaycalendar.get(Calendar.YEAR),
								thisDaycalendar.get(Calendar.MONTH) + 1,
								thisDaycalendar
										.get(Calendar.DAY_OF_MONTH));
						_enddateArrayList.add(everyEndDate);
								_IDArrayList.add(id);
								if (allday)
									_timeArrayList.add(alldayText);
								else
									_timeArrayList.add(startTime);
								_dateArrayList.add(startDate);
								_titleArrayList.add(title);
								if (content.equals(""))
									content = "";
								_contnetAarrayList.add(content);
								_doneCheckBoxArrayList.add(queryFinishEvent(
										id, todayInfo,everyStartDate));
								_CategoryColorArrayList
										.add(queryCategoryColor(
												"event_category",
												category));
								_showdateArrayList.add(todayInfo);
								thisDaycalendar
								.setTimeInMillis(thisdayTimeInMillis);}
							// Once the matching j is handled the inner loop stops; the outer loop
							// still continues with the next start offset.
							break;
						}else {
							thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
						}
						
					}
				}
				break;
			// Weekly repeat: first find how many days into an occurrence the shown day falls by
			// matching weekdays. If the shown weekday equals the start weekday the offset diffDay2
			// is 0; otherwise the first i within the event length whose weekday matches becomes
			// diffDay2. If no day of the occurrence has the shown weekday, enter stays false and
			// no row is added. Example: a three-day event starting on a Monday, shown on a
			// Wednesday, gives diffDay2 = 2.
			case 2:
				// every week
				GregorianCalendar date = new GregorianCalendar(this_day_year,
						this_day_month - 1, this_day_day);
				int this_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
				date.set(repeat_start_year, repeat_start_month - 1,
						repeat_start_day);
				int repeat_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);

				boolean enter = false;
				int diffDay2 = 0;
				if (this_day_ofWeek != repeat_day_ofWeek) {
					for (int i = 0; i < diffDay; i++) {
						date.set(repeat_start_year, repeat_start_month - 1,
								repeat_start_day + i);
						int tmp_day_ofWeek = date.get(Calendar.DAY_OF_WEEK);
						if (tmp_day_ofWeek == this_day_ofWeek) {
							enter = true;
							diffDay2 = i;
							date.set(this_day_year, this_day_month - 1,
									this_day_day - i);
							break;
						}
					}
				} else {
					enter = true;
					date.set(this_day_year, this_day_month - 1, this_day_day);
				}
				
				if (enter) {
					int tmpDiffDay = diffDay - 1;
					// Outer offset i counts whole weeks back from the shown day; the test below
					// matches only when i*7 is at most tmpDiffDay, so i = 0 is the usual match and
					// larger i matter only for events eight days or longer. For the one-day
					// example, diffDay 1 and tmpDiffDay 0, i = 1 never matches and i = 0 lists the
					// shown day itself.
					for (int i = tmpDiffDay / 7 + 1; i >= 0; i--) {
						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
						thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i * 7);
						long tmpStartDayTimeInMillis = thisDaycalendar
								.getTimeInMillis();
						for (int j = 0; j < tmpDiffDay + 1; j++) {
							thisDaycalendar
									.setTimeInMillis(thisdayTimeInMillis);
							thisDaycalendar.add(Calendar.DAY_OF_MONTH,
									-i * 7 + j);
							if (thisDaycalendar.getTimeInMillis() == thisdayTimeInMillis
									&& tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
								thisDaycalendar
										.setTimeInMillis(thisdayTimeInMillis);
								// This day is computed as the shown day minus i weeks minus
								// diffDay2, plus diffDay, and is used only in the exclusion test
								// that follows.
								thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i
										* 7 - diffDay2 + diffDay);
								long tmpcheckTimeInMillis = thisDaycalendar
										.getTimeInMillis();
								// A candidate is dropped only when i is nonzero, equals
								// tmpDiffDay/7, diffDay2 is nonzero and the shown day is on or
								// after the day computed above. With i = 0, as in the three-day
								// Monday example, the row is always kept.
								if (!(i == tmpDiffDay / 7
										&& thisdayTimeInMillis >= tmpcheckTimeInMillis
										&& diffDay2 != 0 && i != 0)) {
									thisDaycalendar
											.setTimeInMillis(thisdayTimeInMillis);
									// The occurrence start is the shown day minus i weeks minus
									// diffDay2; in the Monday example that is 0 weeks and 2 days
									// back, giving the Monday.
									thisDaycalendar.add(Calendar.DAY_OF_MONTH,
											-i * 7 - diffDay2);
									String everyWeekStartDate = Constant
											.convertToYYYY_MM_DD(
													thisDaycalendar
															.get(Calendar.YEAR),
													thisDaycalendar
															.get(Calendar.MONTH) + 1,
													thisDaycalendar
															.get(Calendar.DAY_OF_MONTH));
									if (isRepeatDeleteEvent(id,
											everyWeekStartDate, todayInfo))
										break;
									_startdateArrayList
											.add(everyWeekStartDate);

									// The calendar still holds the start, so adding tmpDiffDay
									// gives the occurrence's last day: Monday plus 2 is Wednesday.
									thisDaycalendar.add(Calendar.DAY_OF_MONTH,
											tmpDiffDay);
									String everyEndDate = Constant
											.convertToYYYY_MM_DD(
													thisDaycalendar
															.get(Calendar.YEAR),
													thisDaycalendar
															.get(Calendar.MONTH) + 1,
													thisDaycalendar
															.get(Calendar.DAY_OF_MONTH));
									_enddateArrayList.add(everyEndDate);

									_IDArrayList.add(id);
									if (allday)
										_timeArrayList.add(alldayText);
									else
										_timeArrayList.add(startTime);
									_dateArrayList.add(startDate);
									_titleArrayList.add(title);
									if (content.equals(""))
										content = "";
									_contnetAarrayList.add(content);
									_doneCheckBoxArrayList.add(queryFinishEvent(
											id, todayInfo,everyWeekStartDate));
									_CategoryColorArrayList
											.add(queryCategoryColor(
													"event_category",
													category));
									_showdateArrayList.add(todayInfo);
									thisDaycalendar
											.setTimeInMillis(thisdayTimeInMillis);
									// One row per matching week offset; the inner loop ends here
									// and the outer loop tries the next i.
									break;
								}
							} else {
								thisDaycalendar
										.setTimeInMillis(thisdayTimeInMillis);
							}
						}
					}
				}
				break;
			// Every-two-weeks repeat: the weekday offset diffDay3 is found as in the weekly case,
			// then the number of week steps from the matching first-occurrence day until it
			// reaches or passes the shown day is counted into count. Even counts fall on an active
			// week. Example: a one-day event first held on day X, shown on X+7, counts 1 and is
			// skipped; shown on X+14 it counts 2 and is listed.
			case 3:
				// every two weeks
				GregorianCalendar date2 = new GregorianCalendar(this_day_year,
						this_day_month - 1, this_day_day);
				int this_day_ofWeek2 = date2.get(Calendar.DAY_OF_WEEK);
				date2.set(repeat_start_year, repeat_start_month - 1,
						repeat_start_day);
				int repeat_day_ofWeek2 = date2.get(Calendar.DAY_OF_WEEK);

				boolean enter2 = false;
				int diffDay3 = 0;
				int count = 0;
				int tmpDiffDay = diffDay - 1;
				if (this_day_ofWeek2 != repeat_day_ofWeek2) {
					for (int i = 0; i < diffDay; i++) {
						date2.set(repeat_start_year, repeat_start_month - 1,
								repeat_start_day + i);
						int tmp_day_ofWeek = date2.get(Calendar.DAY_OF_WEEK);
						if (tmp_day_ofWeek == this_day_ofWeek2) {
							diffDay3 = i;
							Calendar calendar2 = Calendar.getInstance();
							calendar2.setTimeInMillis(System.currentTimeMillis());
							calendar2.set(Calendar.YEAR, this_day_year);
							calendar2.set(Calendar.MONTH, this_day_month - 1);
							calendar2.set(Calendar.DAY_OF_MONTH, this_day_day);
							calendar2.set(Calendar.HOUR_OF_DAY, 0);
							calendar2.set(Calendar.MINUTE, 0);
							calendar2.set(Calendar.SECOND, 0);
							calendar2.set(Calendar.MILLISECOND, 0);
							long thisdayTimeInMillis2 = calendar2.getTimeInMillis();
							
							Calendar calendar3 = Calendar.getInstance();
							calendar3.setTimeInMillis(System.currentTimeMillis());
							calendar3.set(Calendar.YEAR, repeat_start_year);
							calendar3.set(Calendar.MONTH, repeat_start_month - 1);
							calendar3.set(Calendar.DAY_OF_MONTH, repeat_start_day+i);
							calendar3.set(Calendar.HOUR_OF_DAY, 0);
							calendar3.set(Calendar.MINUTE, 0);
							calendar3.set(Calendar.SECOND, 0);
							calendar3.set(Calendar.MILLISECOND, 0);
							long repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
							
							// Adds seven days per step until the stepped day is no longer before
							// the shown day; count then is the number of weeks from this first
							// matching day up to the shown day, rounded up.
							while(repeatstartdayTimeInMillis < thisdayTimeInMillis2){
								calendar3.add(Calendar.DAY_OF_MONTH, 7);
								repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
								count++;
							}
							
							// An odd count means the shown day lies in an off week. An event of
							// eight days or more (tmpDiffDay >= 7) can still cover it from the
							// previous week's occurrence, so diffDay3 is moved a week deeper into
							// the occurrence and the row is allowed only while that offset stays
							// within the event length.
							if(count%2==0){
								enter2 = true;
							}else{
								enter2 = false;
								if(tmpDiffDay>=7){
									diffDay3+=7;
									if(diffDay3>tmpDiffDay){
										enter2 = false;
									}else{
										enter2 = true;
									}	
								}
							}

							break;
						}
					}
				} else {
					// Same weekday as the first occurrence: the week counting starts from the
					// first start date itself, with diffDay3 left at 0.
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTimeInMillis(System.currentTimeMillis());
					calendar2.set(Calendar.YEAR, this_day_year);
					calendar2.set(Calendar.MONTH, this_day_month - 1);
					calendar2.set(Calendar.DAY_OF_MONTH, this_day_day);
					calendar2.set(Calendar.HOUR_OF_DAY, 0);
					calendar2.set(Calendar.MINUTE, 0);
					calendar2.set(Calendar.SECOND, 0);
					calendar2.set(Calendar.MILLISECOND, 0);
					long thisdayTimeInMillis2 = calendar2.getTimeInMillis();
					
					Calendar calendar3 = Calendar.getInstance();
					calendar3.setTimeInMillis(System.currentTimeMillis());
					calendar3.set(Calendar.YEAR, repeat_start_year);
					calendar3.set(Calendar.MONTH, repeat_start_month - 1);
					calendar3.set(Calendar.DAY_OF_MONTH, repeat_start_day);
					calendar3.set(Calendar.HOUR_OF_DAY, 0);
					calendar3.set(Calendar.MINUTE, 0);
					calendar3.set(Calendar.SECOND, 0);
					calendar3.set(Calendar.MILLISECOND, 0);
					long repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
					
					while(repeatstartdayTimeInMillis < thisdayTimeInMillis2){
						calendar3.add(Calendar.DAY_OF_MONTH, 7);
						repeatstartdayTimeInMillis = calendar3.getTimeInMillis();
						count++;
					}
					
					if(count%2==0){
						enter2 = true;
					}else{
						enter2 = false;
						if(tmpDiffDay>=7){
							diffDay3+=7;
							if(diffDay3>tmpDiffDay){
								enter2 = false;
							}else{
								enter2 = true;
							}	
						}
					}
					
				}
				
				if (enter2) {
					// Same row-building scheme as the weekly case, with fourteen-day steps and
					// diffDay3 as the offset into the occurrence.
					for (int i = tmpDiffDay / 14 + 1; i >= 0; i--) {
						thisDaycalendar.setTimeInMillis(thisdayTimeInMillis);
						thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i * 14);
						long tmpStartDayTimeInMillis = thisDaycalendar
								.getTimeInMillis();
						for (int j = 0; j < tmpDiffDay + 1; j++) {
							thisDaycalendar
									.setTimeInMillis(thisdayTimeInMillis);
							thisDaycalendar.add(Calendar.DAY_OF_MONTH,
									-i * 14 + j);
							if (thisDaycalendar.getTimeInMillis() == thisdayTimeInMillis
									&& tmpStartDayTimeInMillis >= repeat_startdayTimeInMillis) {
								thisDaycalendar
										.setTimeInMillis(thisdayTimeInMillis);
								thisDaycalendar.add(Calendar.DAY_OF_MONTH, -i
										* 14 - diffDay3 + diffDay);
								long tmpcheckTimeInMillis = thisDaycalendar
										.getTimeInMillis();
								if (!(i == tmpDiffDay / 14
										&& thisdayTimeInMillis >= tmpcheckTimeInMillis
										&& diffDay3 != 0 && i != 0)) {
									thisDaycalendar
											.setTimeInMillis(thisdayTimeInMillis);
									thisDaycalendar.add(Calendar.DAY_OF_MONTH,
											-i * 14 - diffDay3);
									String every2WeekStartDate = Constant
											.convertToYYYY_MM_DD(
													thisDaycalendar
															.get(Calendar.YEAR),
													thisDaycalendar
															.get(Calendar.MONTH) + 1,
													thisDaycalendar
															.get(Calendar.DAY_OF_MONTH));
									if (isRepeatDeleteEvent(id,
											every2WeekStartDate, todayInfo))
										break;
									_startdateArrayList
											.add(every2WeekStartDate);

									thisDaycalendar.add(Calendar.DAY_OF_MONTH,
											tmpDiffDay);
									String everyEndDate = Constant
											.convertToYYYY_MM_DD(
													thisDaycalendar
															.get(Calendar.YEAR),
													thisDaycalendar
															.get(Calendar.MONTH) + 1,
													thisDaycalendar
															.get(Calendar.DAY_OF_MONTH));
									_enddateArrayList.add(everyEndDate);
									
									_IDArrayList.add(id);
									if (allday)
										_timeArrayList.add(alldayText);
									else
										_timeArrayList.add(startTime);
									_dateArrayList.add(startDate);
									_titleArrayList.add(title);
									if (content.equals(""))
										content = "";
									_contnetAarrayList.add(content);
									_doneCheckBoxArrayList.add(queryFinishEvent(
											id, todayInfo,every2WeekStartDate));
									_CategoryColorArrayList
											.add(queryCategoryColor(
													"event_category",
													category));
									_showdateArrayList.add(todayInfo);
									thisDaycalendar
											.setTimeInMillis(thisdayTimeInMillis);
									break;
								}
							} else {
								thisDaycalendar
										.setTimeInMillis(thisdayTimeInMillis);
							}
						}
					}

				}
				break;
			// Monthly repeat: find which day of the occurrence carries the shown day-of-month. If
			// the first start's day equals the shown day, the occurrence starts on the shown day.
			// Otherwise offsets within the event length are tried, with lenient day overflow into
			// the next month. Example: a three-day event starting on the 10th, shown on the 12th,
			// matches at i = 2, so the row runs from the 10th to the 12th of the shown month.
			case 4:
				// every month
				GregorianCalendar date3 = new GregorianCalendar(this_day_year,
						this_day_month - 1, this_day_day);

				boolean enter3 = false;
				String everymonthStartDate = "";
				String everymonthEndDate = "";
				if (repeat_start_day != this_day_day) {
					for (int i = 0; i < diffDay; i++) {
						date3.set(repeat_start_year, repeat_start_month - 1,
								repeat_start_day + i);
						int tmp_day = date3.get(Calendar.DAY_OF_MONTH);
						if (tmp_day == this_day_day) {
							date3.set(this_day_year, this_day_month - 1,
									this_day_day - i);
							enter3 = true;
							everymonthStartDate = Constant
									.convertToYYYY_MM_DD(
											date3.get(Calendar.YEAR),
											date3.get(Calendar.MONTH) + 1,
											date3.get(Calendar.DAY_OF_MONTH));
							// The end date is the occurrence start plus diffDay-1, so it can fall
							// in the next month when the occurrence crosses a month end.
							date3.add(Calendar.DAY_OF_MONTH, diffDay - 1);
							everymonthEndDate = Constant
									.convertToYYYY_MM_DD(
											date3.get(Calendar.YEAR),
											date3.get(Calendar.MONTH) + 1,
											date3.get(Calendar.DAY_OF_MONTH));
							break;
						}
					}
				} else {
					enter3 = true;
					everymonthStartDate = Constant
							.convertToYYYY_MM_DD(
									date3.get(Calendar.YEAR),
									date3.get(Calendar.MONTH) + 1,
									date3.get(Calendar.DAY_OF_MONTH));
					date3.add(Calendar.DAY_OF_MONTH, diffDay - 1);
					everymonthEndDate = Constant
							.convertToYYYY_MM_DD(
									date3.get(Calendar.YEAR),
									date3.get(Calendar.MONTH) + 1,
									date3.get(Calendar.DAY_OF_MONTH));
				}
				// At most one monthly row per event; when no offset matched, or the occurrence was
				// deleted on its own, nothing is added.
				if (enter3) {
					if (isRepeatDeleteEvent(id, everymonthStartDate, todayInfo))
						break;
					_startdateArrayList
					.add(everymonthStartDate);
					_enddateArrayList.add(everymonthEndDate);
					_IDArrayList.add(id);
					if (allday)
						_timeArrayList.add(alldayText);
					else
						_timeArrayList.add(startTime);
					_dateArrayList.add(startDate);
					_titleArrayList.add(title);
					if (content.equals(""))
						content = "";
					_contnetAarrayList.add(content);
					_doneCheckBoxArrayList.add(queryFinishEvent(
							id, todayInfo,everymonthStartDate));
					_CategoryColorArrayList.add(queryCategoryColor(
							"event_category",
							category));
					_showdateArrayList.add(todayInfo);
				}
				break;
			// Yearly repeat: like the monthly case but month and day must both match, so the
			// occurrence that covers the shown day is found by offsetting back from the shown date
			// within the shown year.
			case 5:
				// every year
				GregorianCalendar date4 = new GregorianCalendar(this_day_year,
						this_day_month - 1, this_day_day);

				boolean enter4 = false;
				String everyyearStartDate = "";
				String everyyearEndDate = "";
				// Any difference in month or day means the shown day is not the occurrence's first
				// day; the loop then searches within the event length for the offset whose month
				// and day match the shown day.
				if (repeat_start_month != this_day_month
						|| repeat_start_day != this_day_day) {
					for (int i = 0; i < diffDay; i++) {
						date4.set(repeat_start_year, repeat_start_month - 1,
								repeat_start_day + i);
						int tmp_day = date4.get(Calendar.DAY_OF_MONTH);
						int tmp_month = date4.get(Calendar.MONTH) + 1;
						if (tmp_month == this_day_month && tmp_day == this_day_day) {
							date4.set(this_day_year, this_day_month - 1,
									this_day_day - i);
							enter4 = true;
							everyyearStartDate = Constant
									.convertToYYYY_MM_DD(
											date4.get(Calendar.YEAR),
											date4.get(Calendar.MONTH) + 1,
											date4.get(Calendar.DAY_OF_MONTH));
							date4.add(Calendar.DAY_OF_MONTH, diffDay - 1);
							everyyearEndDate = Constant
									.convertToYYYY_MM_DD(
											date4.get(Calendar.YEAR),
											date4.get(Calendar.MONTH) + 1,
											date4.get(Calendar.DAY_OF_MONTH));
							break;
						}
					}
				} else {
					enter4 = true;
					everyyearStartDate = Constant
							.convertToYYYY_MM_DD(
									date4.get(Calendar.YEAR),
									date4.get(Calendar.MONTH) + 1,
									date4.get(Calendar.DAY_OF_MONTH));
					date4.add(Calendar.DAY_OF_MONTH, diffDay - 1);
					everyyearEndDate = Constant
							.convertToYYYY_MM_DD(
									date4.get(Calendar.YEAR),
									date4.get(Calendar.MONTH) + 1,
									date4.get(Calendar.DAY_OF_MONTH));
				}
				// As in the monthly case, one row at most, skipped when the occurrence starting on
				// everyyearStartDate is recorded as deleted.
				if (enter4) {
					if (isRepeatDeleteEvent(id, everyyearStartDate, todayInfo))
						break;
					_startdateArrayList
					.add(everyyearStartDate);
					_enddateArrayList.add(everyyearEndDate);
					_IDArrayList.add(id);
					if (allday)
						_timeArrayList.add(alldayText);
					else
						_timeArrayList.add(startTime);
					_dateArrayList.add(startDate);
					_titleArrayList.add(title);
					if (content.equals(""))
						content = "";
					_contnetAarrayList.add(content);
					_doneCheckBoxArrayList.add(queryFinishEvent(
							id, todayInfo,everyyearStartDate));
					_CategoryColorArrayList.add(queryCategoryColor(
							"event_category",
							category));
					_showdateArrayList.add(todayInfo);
				}
				break;
			}
		}

		// build listView layout
		mEventListAdapter.init(_IDArrayList, _dateArrayList,
				_timeArrayList, _titleArrayList, _contnetAarrayList,
				_doneCheckBoxArrayList, _CategoryColorArrayList,
				_showdateArrayList, _startdateArrayList, _enddateArrayList);

		// Row height in pixels comes from a dimension resource, the big variant at width 1080, and
		// the same value is used for the diary list.
		int list_item_h;
		if (SystemSettings.getW() == 1080)
			list_item_h = (int) getResources().getDimension(
					R.dimen.listview_item_h_big);
		else
			list_item_h = (int) getResources().getDimension(
					R.dimen.listview_item_h);

		// The list is made exactly as tall as its rows, so all rows are laid out at once and the
		// surrounding ScrollView scrolls the whole day; zero rows give a height of 0.
		ViewGroup.LayoutParams tmp = eventListView.getLayoutParams();
		tmp.height = _IDArrayList.size() * list_item_h;
		eventListView.setLayoutParams(tmp);

		eventListView.setAdapter(mEventListAdapter);

		// A tap opens the tapped row in the event editor, passing its occurrence start and end
		// plus the full id and date lists so the editor can step through this day's rows.
		eventListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ViewEvent(mEventListAdapter.getIDArrayList().get(arg2),
								arg2,mEventListAdapter.getstartDateArrayList().get(arg2),mEventListAdapter.getendDateArrayList().get(arg2), 
								mEventListAdapter.getIDArrayList(),
								mEventListAdapter.getstartDateArrayList(),
								mEventListAdapter.getendDateArrayList());
					}
				});
	}
	
	/**
	 * Reads the colour of an event category by title. When exactly one row matches, the first
	 * split field is a palette index into CategoryColors.arrays; no match or several matches give
	 * 0. An index outside the palette throws.
	 */
	public int queryEventCategoryColor(String title) {
		int[] queryShow = new int[] { 2 };
		String queryKey = "title=?";
		String[] queryCondition = new String[] { title };

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_category");
		iGameDB.createTable();

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		int color = 0;
		if (queryResult.size() == 1) {
			String[] splitResult = ((String) queryResult.get(0))
					.split("pritara_split");
			color = Integer.parseInt(splitResult[0]);

			color = CategoryColors.arrays[color];
		}
		return color;
	}
	/**
	 * Rebuilds the event list for the current_* date by formatting it and passing it to
	 * queryRepeatEvent.
	 */
	public void loadEventData() {
		String selectDate = Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day);
		
		queryRepeatEvent(selectDate);
	}
	
	/**
	 * Same lookup as queryEventCategoryColor but the category table is chosen by the caller; this
	 * class uses it with "event_category" and "diary_category".
	 */
	public int queryCategoryColor(String dbName,String title){
		int[] queryShow = new int[] { 2 };
		String queryKey = "title=?";
		String[] queryCondition = new String[] { title};

		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable(dbName);
		iGameDB.createTable();

		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		int color = 0;
		if (queryResult.size() == 1) {
			String[] splitResult = ((String) queryResult.get(0))
					.split("pritara_split");
			color = Integer.parseInt(splitResult[0]);

			color = CategoryColors.arrays[color];
		}
		
		return color;
	}

	/**
	 * Lists diaries whose start_date equals the current day, looks up each one's category colour,
	 * rebinds the adapter and sizes the list by row count. Each row costs a separate colour query.
	 */
	public void loadDiaryData() {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();

		// Columns 0, 2 and 3 come back joined by "pritara_split" as id, category title and
		// content. Only diaries whose start_date equals the shown day are listed.
		int[] queryShow = new int[] { 0, 2, 3 };
		String queryDate = Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day);
		// The date is passed as a query argument, so the stored start_date must use the exact
		// formatted string to match.
		String[] queryCondition = new String[] { queryDate };
		String queryKey = "start_date=?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);

		List<String> _IDArrayList = new ArrayList<String>();
		List<String> _categoryTitleArrayList = new ArrayList<String>();
		List<String> _contnetAarrayList = new ArrayList<String>();
		List<Integer> _CategoryColorArrayList = new ArrayList<Integer>();
		for (int i = 0; i < queryResult.size(); i++) {
			String onResult = (String) queryResult.get(i);
			String[] splitResult = onResult.split("pritara_split");
			String id = splitResult[0];
			String categoryTitle = splitResult[1];
			String content = splitResult[2];
			// "pritara_null" is the stored marker for empty content and is shown as blank.
			if (content.equals("pritara_null"))
				content = "";

			_IDArrayList.add(id);
			_categoryTitleArrayList.add(categoryTitle);
			_contnetAarrayList.add(content);
			// The colour comes from the diary category table by the diary's category title, with 0
			// when the title is not found exactly once.
			int color = queryCategoryColor(
					"diary_category",
					categoryTitle);
			_CategoryColorArrayList.add(color);
		}

		int list_item_h;
		if (SystemSettings.getW() == 1080)
			list_item_h = (int) getResources().getDimension(
					R.dimen.listview_item_h_big);
		else
			list_item_h = (int) getResources().getDimension(
					R.dimen.listview_item_h);
		// build listView layout
		mDiaryListAdapter.init(_IDArrayList, _categoryTitleArrayList,
				_contnetAarrayList, _CategoryColorArrayList);

		// Sized the same way as the event list, so both lists expand fully inside the shared
		// ScrollView.
		ViewGroup.LayoutParams tmp2 = diaryListView.getLayoutParams();
		tmp2.height = _IDArrayList.size() * list_item_h;
		diaryListView.setLayoutParams(tmp2);

		diaryListView.setAdapter(mDiaryListAdapter);

		// Diary taps pass only ids; ViewDiary supplies the date list, since null is passed for it
		// here.
		diaryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ViewDiary(mDiaryListAdapter.getIDArrayList().get(arg2),
								arg2, mDiaryListAdapter.getIDArrayList(), null);
					}
				});
		// The helper opened at the top stays open until here, after the adapter is bound.
		iGameDB.close();
	}

	/**
	 * Jumps to the device's current date in the default time zone and refreshes the header and
	 * both lists.
	 */
	public void goToday() {
		Calendar myCalendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		myCalendar.setTimeInMillis(now);

		current_year = myCalendar.get(Calendar.YEAR);
		current_month = myCalendar.get(Calendar.MONTH) + 1;
		current_day = myCalendar.get(Calendar.DAY_OF_MONTH);

		selectDateText.setText(Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day));

		loadEventData();
		loadDiaryData();
	}

	/**
	 * Opens the multi-day list in month mode at the shown date; the click handler that calls this
	 * then finishes this activity.
	 */
	public void goToMonthListShow() {
		Intent intent = new Intent();
		intent.setClassName(
				"com.pritara.P714Calendar",
				"com.pritara.CalendarCore.listResult.MoreDaysListShowActivity");

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		extras.putInt("showMode", MoreDaysListShowActivity.MONTH_MODE);
		extras.putIntegerArrayList("selectDate", dateInfo);
		intent.putExtras(extras);

		startActivityForResult(intent, CALL_MONTH_LIST);
	}

	/**
	 * Opens the diary editor in create mode; the id "-1" and the "CREATE_DIARY" action both mark a
	 * new entry, and the shown day is passed as its date.
	 */
	public void createNewDiary() {
		Intent Diaryintent = new Intent();
		Diaryintent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.diary.DiaryEditActivity");
		Diaryintent.setAction("CREATE_DIARY");

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		extras.putString("diary_id", "-1");
		extras.putIntegerArrayList("selectDate", dateInfo);
		Diaryintent.putExtras(extras);

		startActivityForResult(Diaryintent, CALL_DIARY_EDIT);
	}

	/**
	 * Opens the diary editor on an existing entry. It sends the tapped index, all ids of the day
	 * and a date list with one copy of the shown day per id. The editor result comes back as
	 * CALL_DIARY_EDIT.
	 */
	public void ViewDiary(String diary_id, int index,
			List<String> IDArrayList, List<String> startdateArrayList) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.diary.DiaryEditActivity");

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		
		String startDate = Constant.convertToYYYY_MM_DD(
				current_year,
				current_month,
				current_day);
		
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		String[] IDArray = new String[IDArrayList.size()];
		// With no list given a new one is made; a given list is appended to, so it must be an
		// ArrayList, because it is cast when stored in the extras.
		if(startdateArrayList == null)
			startdateArrayList = new ArrayList<String>();
		for (int i = 0; i < IDArray.length; i++){
			IDArray[i] = IDArrayList.get(i);
			startdateArrayList.add(startDate);
		}
		extras.putInt("index", index);
		extras.putStringArray("ID_Array", IDArray);
		extras.putStringArrayList("startDateArray", (ArrayList<String>) startdateArrayList);
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("diary_id", diary_id);

		intent.putExtras(extras);

		startActivityForResult(intent, CALL_DIARY_EDIT);
	}

	/**
	 * Opens the event editor for a new event on the shown day; "-1" as event_id marks it as new.
	 */
	public void createNewEvent() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.event.EventEditActivity");

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("event_id", "-1");

		intent.putExtras(extras);
		startActivityForResult(intent, CALL_EVENT_EDIT);
	}

	/**
	 * Opens the event editor on one listed occurrence, passing its event id, its position, its own
	 * start and end dates, and the parallel id and date lists of all rows so the editor can
	 * identify the occurrence.
	 */
	public void ViewEvent(String event_id, int index, String startDate,String endDate,
			List<String> IDArrayList, List<String> startdateArrayList, List<String> enddateArrayList) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.event.EventEditActivity");

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		String[] IDArray = new String[IDArrayList.size()];
		for (int i = 0; i < IDArray.length; i++)
			IDArray[i] = IDArrayList.get(i);
		extras.putInt("index", index);
		extras.putStringArray("ID_Array", IDArray);
		// The date lists are cast to ArrayList for the extras; the adapter getters must therefore
		// return ArrayList instances.
		extras.putStringArrayList("startRepeatDateArray", (ArrayList<String>) startdateArrayList);
		extras.putStringArrayList("endRepeatDateArray", (ArrayList<String>) enddateArrayList);
		extras.putString("startRepeatDate", startDate);
		extras.putString("endRepeatDate", endDate);
		extras.putIntegerArrayList("selectDate", dateInfo);
		extras.putString("event_id", event_id);

		intent.putExtras(extras);
		startActivityForResult(intent, CALL_EVENT_EDIT);
	}

	
	/**
	 * Ends the activity with RESULT_OK and the shown date in "selectDate", and also writes the
	 * date into CalendarMainActivity's static fields so the calendar reopens on it.
	 */
	public void backToLastActivity() {
		Intent intent = new Intent();

		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);

		Bundle extras = new Bundle();
		extras.putIntegerArrayList("selectDate", dateInfo);

		intent.putExtras(extras);
		setResult(RESULT_OK, intent);

		// when back to the calendar, go to the currently selected date
		CalendarMainActivity.current_year = current_year;
		CalendarMainActivity.current_month = current_month;
		CalendarMainActivity.current_day = current_day;

		finish();
	}

	/**
	 * Opens the purchase screen for the diary-add item; used when the free diary limit is reached.
	 */
	public void goToInApp() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");

		Bundle extras = new Bundle();
		extras.putInt("show", 0);
		extras.putString("buyItem",BuySettings.DIARYADD_ITEM);

		intent.putExtras(extras);

		startActivity(intent);
	}

	/**
	 * Builds and shows the confirmation dialog for the row in deleteIndex. Events that repeat get
	 * two action buttons, type 1 and type 2 in deleteEventData; other events and diaries get a
	 * single OK. The buttons read deleteIndex and isRepeatEvent when clicked, not when the dialog
	 * is built.
	 */
	public void showDeleteAlertDialog(int Type) {
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);

		if (Type == EVENT_LIST_DELETE) {
			
			// Reads the event's repeat value now, so the button set matches the event and the
			// value is ready for deleteEventData.
			isRepeatEvent = isRepeatEvent(deleteIndex);
			
			deleteAlertDialog.setTitle(R.string.delete_title);
			
			// Any repeat value above 0 counts as repeating; the positive button runs delete type 1
			// and the neutral button delete type 2.
			if(isRepeatEvent > 0){
				deleteAlertDialog.setPositiveButton(R.string.eventdeletetype0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteEventData(deleteIndex,1,isRepeatEvent);
						}
						});
			
				deleteAlertDialog.setNeutralButton(R.string.eventdeletetype1, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int whichButton) {
				    	   deleteEventData(deleteIndex,2,isRepeatEvent);
				       }
				       });
			}else{
				deleteAlertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteEventData(deleteIndex,0,isRepeatEvent);
						}
						});
			}
		} else if (Type == DIARY_LIST_DELETE) {
			deleteAlertDialog.setTitle(R.string.delete_title);

			deleteAlertDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							deleteDiaryData(deleteIndex);
						}
					});
		}

		deleteAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				});

		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Deletes the diary at the given row by its id, then reloads the diary list and re-applies the
	 * delete-button state.
	 */
	public void deleteDiaryData(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();

		String delteID = mDiaryListAdapter.getIDArrayList().get(index);
		iGameDB.delete(delteID);

		iGameDB.close();

		// The reload rebuilds the adapter lists, so the index used above is no longer valid
		// afterwards.
		loadDiaryData();
		mDiaryListAdapter.showDeleteButton(editMode);
		diaryListView.setAdapter(mDiaryListAdapter);
	}
	
	/**
	 * Returns the repeat column of the event at the given row, or 0 when the id matches no row or
	 * more than one.
	 */
	private int isRepeatEvent(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event");
		iGameDB.createTable();

		String deleteID = mEventListAdapter.getIDArrayList().get(index);
		String eventID = String.valueOf(deleteID);
		int[] queryShow = new int[] { 0, 8 };
		String[] queryCondition = new String[] { eventID };
		String queryKey = "_ID=?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		int repeat = 0;
		if (queryResult.size() == 1) {
			String[] splitResult = ((String) queryResult.get(0))
					.split("pritara_split");
			// The query joins its columns with "pritara_split". Field 0 is the id and field 1 is
			// repeat.
			repeat = Integer.parseInt(splitResult[1]);
		}
		return repeat;
	}

	/**
	 * Returns 1 when exactly one event_finish row matches the event id, the shown day as
	 * finish_date and the occurrence start, otherwise 0; two matching rows also give 0. Keying on
	 * the start date keeps check marks of overlapping occurrences apart.
	 */
	private int queryFinishEvent(String ID,String finishDate,String startDate) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();

		int[] queryShow = new int[] { 1, 2 };
		String[] queryCondition = null;
		String queryKey = "( event_id == '" + ID + "'  AND finish_date == '"
				+ finishDate + "' AND start_date == '" + startDate +"' )";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		int checked = 0;
		if (queryResult.size() == 1)
			checked = 1;

		return checked;
	}

	/**
	 * Records the row as done on the shown day. The inserted values are a leading "null", the
	 * event id, the shown day, the occurrence start and the shown day's date sum, which
	 * deleteFinishEvent later compares against.
	 */
	private void addFinishEvent(int index) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();

		String finishID = mEventListAdapter.getIDArrayList().get(index);
		String event_id = String.valueOf(finishID);
		String finishDate = mEventListAdapter.getshowDateArrayList().get(index);
		String startDate = mEventListAdapter.getstartDateArrayList().get(index);
		ArrayList<String> insertValue = new ArrayList<String>();
		insertValue.add("null");
		insertValue.add(event_id);
		insertValue.add(finishDate);
		insertValue.add(startDate);

		String[] splitResult = finishDate.split("-");
		int finishYear = Integer.parseInt(splitResult[0]);
		int finishMonth = Integer.parseInt(splitResult[1]);
		int finishDay = Integer.parseInt(splitResult[2]);
		// Same year*10000 + month*100 + day sum as used for event dates, so finish rows can be cut
		// off by date.
		int finish_sum = finishYear * 10000 + finishMonth * 100 + finishDay;
		
		insertValue.add(String.valueOf(finish_sum));

		iGameDB.insert(insertValue);

		iGameDB.close();
	}

	/**
	 * Removes finish records. deleteAll removes every record of the event. Otherwise a
	 * repeatdateSum of 0 removes just the record for this row's shown day and occurrence start, as
	 * when unticking. A nonzero value removes records whose finish_date_sum is greater than it, as
	 * when a repeat is cut short.
	 */
	private void deleteFinishEvent(int index, boolean deleteAll,int repeatdateSum) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_finish");
		iGameDB.createTable();

		String delteID = mEventListAdapter.getIDArrayList().get(index);
		String deleteCommand;

		if (deleteAll) {
			deleteCommand = "( event_id == '" + delteID
					+ "' )";
			iGameDB.deleteUseCommand(deleteCommand);
		} else {
			String finishDate = mEventListAdapter.getshowDateArrayList().get(
					index);
			String startDate = mEventListAdapter.getstartDateArrayList().get(index);
			if(repeatdateSum == 0)
				deleteCommand = "( event_id == '" + delteID
					+ "' AND finish_date == '" + finishDate + "' AND start_date == '"+ startDate +"' )";
			else
				deleteCommand = "( event_id == '" + delteID + "' AND finish_date_sum > '" + repeatdateSum + "' )";
			iGameDB.deleteUseCommand(deleteCommand);
		}

		iGameDB.close();
	}

	/**
	 * Returns true when exactly one event_repeat_delete row has this event id with both start_date
	 * and delete_date equal to the occurrence start, which is how deleteEventData records a single
	 * deleted occurrence.
	 */
	private boolean isRepeatDeleteEvent(String ID,String startDate,String showDate) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("event_repeat_delete");
		iGameDB.createTable();

		int[] queryShow = new int[] { 0 };
		String[] queryCondition = null;
		
		String queryKey = "( event_id == '" + ID + "'  AND start_date == '"
				+ startDate + "' AND delete_date == '" + startDate + "' )";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		boolean isRepeatDeleteEvent = false;
		if (queryResult.size() == 1)
			isRepeatDeleteEvent = true;

		return isRepeatDeleteEvent;
	}
	
	/**
	 * Deletes the event behind the given row. Type 0 removes the event with its finish records,
	 * reminder and alarm. Type 1 hides just this occurrence. Type 2 ends the repeat before this
	 * occurrence, or removes the whole event when this is the first occurrence. One-day and
	 * multi-day occurrences take separate branches because the cut-off date is computed
	 * differently.
	 */
	private void deleteEventData(int index, int Type,int repeatSelect) {

		String delteID = mEventListAdapter.getIDArrayList().get(index);
		String startdate = mEventListAdapter.getstartDateArrayList().get(index);
		String enddate = mEventListAdapter.getendDateArrayList().get(index);
		String eventdate = mEventListAdapter.getDateArrayList().get(index);
		
		// Equal start and end mean a one-day occurrence.
		if(startdate.equals(enddate)){
			// Type 0 comes from the OK button shown for events whose repeat value is not above 0.
			if (Type == 0) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event");
				iGameDB.createTable();

				iGameDB.delete(delteID);
				iGameDB.close();

				deleteFinishEvent(index, true,0);

				RemindShowActivity.deleteRemind(delteID, mContext);
				RemindShowActivity.stopAlarmService(delteID, mContext);

				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			} else if (Type == 1) {
				// The row written has the occurrence start in both date fields, which is exactly
				// what isRepeatDeleteEvent looks for, so only this occurrence disappears.
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event_repeat_delete");
				iGameDB.createTable();
				
				String event_id = String.valueOf(delteID);
				String showdate = startdate;
				ArrayList<String> insertValue = new ArrayList<String>();
				insertValue.add("null");
				insertValue.add(event_id);
				insertValue.add(startdate);
				insertValue.add(showdate);
				
				iGameDB.insert(insertValue);
				iGameDB.close();
				
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			} else if (Type == 2) {

				// Type 2 on a one-day occurrence: repeatOneDay is the cut-off date that becomes
				// the new repeat end, left empty when this is the first occurrence.
				String event_id = String.valueOf(delteID);
				String repeatOneDay = "";

				String[] startDatesplitResult = startdate.split("-");
				int startYear = Integer.parseInt(startDatesplitResult[0]);
				int startMonth = Integer.parseInt(startDatesplitResult[1]);
				int startDay = Integer.parseInt(startDatesplitResult[2]);

				Calendar myCalendar = Calendar.getInstance();
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				myCalendar.set(Calendar.YEAR, startYear);
				myCalendar.set(Calendar.MONTH, startMonth - 1);
				myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
				myCalendar.set(Calendar.HOUR_OF_DAY, 0);
				myCalendar.set(Calendar.MINUTE, 0);
				myCalendar.set(Calendar.SECOND, 0);
				myCalendar.set(Calendar.MILLISECOND, 0);

				// If the stored event date differs from this occurrence's start, the cut-off is
				// one repeat period before it. For a weekly event whose occurrence starts on day D
				// the cut-off is D-7, so the query's repeat-end test drops every shown day after
				// D-7.
				if (!eventdate.equals(startdate)) {
					switch (repeatSelect) {
					case 1:
						myCalendar.add(Calendar.DAY_OF_MONTH, -1);
						break;
					case 2:
						myCalendar.add(Calendar.DAY_OF_MONTH, -7);
						break;
					case 3:
						myCalendar.add(Calendar.DAY_OF_MONTH, -14);
						break;
					case 4:
						myCalendar.add(Calendar.MONTH, -1);
						break;
					case 5:
						myCalendar.add(Calendar.YEAR, -1);
						break;
					}

					repeatOneDay = Constant
							.convertToYYYY_MM_DD(
									myCalendar.get(Calendar.YEAR),
									myCalendar.get(Calendar.MONTH) + 1,
									myCalendar.get(Calendar.DAY_OF_MONTH));
				}

				// An empty cut-off means this is the first occurrence, so the whole series goes:
				// the event, its single-occurrence deletions, its finish records, reminder and
				// alarm.
				if (repeatOneDay.equals("")) {
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();

					iGameDB.delete(delteID);

					iGameDB.setTable("event_repeat_delete");
					iGameDB.createTable();
					String deleteCommand = "( event_id == '" + delteID + "' )";
					iGameDB.deleteUseCommand(deleteCommand);

					iGameDB.close();

					deleteFinishEvent(index, true,0);

					RemindShowActivity.deleteRemind(delteID, mContext);
					RemindShowActivity.stopAlarmService(delteID, mContext);
				} else {
					String[] splitResult = repeatOneDay.split("-");
					int repeatYear = Integer.parseInt(splitResult[0]);
					int repeatMonth = Integer.parseInt(splitResult[1]);
					int repeatDay = Integer.parseInt(splitResult[2]);
					
					// Stored both as a date string and as a date sum, because the query in
					// queryRepeatEvent compares repeat_date_sum numerically.
					int repeat_sum = repeatYear * 10000 + repeatMonth * 100 + repeatDay;

					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("event");
					iGameDB.createTable();

					List<String> updateKey = new ArrayList<String>();
					updateKey.clear();
					updateKey.add("repeat_period");
					updateKey.add("repeat_date_sum");

					List<String> updateValue = new ArrayList<String>();
					updateValue.clear();
					updateValue.add(repeatOneDay);
					updateValue.add(String.valueOf(repeat_sum));

					iGameDB.update(event_id, updateKey, updateValue);

					iGameDB.close();
					// Finish records after the cut-off are removed so they cannot reappear if the
					// event later repeats again on those days.
					deleteFinishEvent(index, false,repeat_sum);
				}
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
		}else{
		
		// Multi-day occurrences: same three types, but the cut-off for type 2 must land on the end
		// of the previous occurrence so that its later days stay listed.
		if (Type == 0) {
			DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			iGameDB.setTable("event");
			iGameDB.createTable();

			iGameDB.delete(delteID);
			iGameDB.close();

			deleteFinishEvent(index, true,0);

			RemindShowActivity.deleteRemind(delteID, mContext);
			RemindShowActivity.stopAlarmService(delteID, mContext);

			loadEventData();
			mEventListAdapter.showDeleteButton(editMode);
			eventListView.setAdapter(mEventListAdapter);
		} else if (Type == 1) {
			DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			iGameDB.setTable("event_repeat_delete");
			iGameDB.createTable();
			
			String event_id = String.valueOf(delteID);
			String showdate = startdate;
			ArrayList<String> insertValue = new ArrayList<String>();
			insertValue.add("null");
			insertValue.add(event_id);
			insertValue.add(startdate);
			insertValue.add(showdate);
			
			iGameDB.insert(insertValue);
			iGameDB.close();
			
			loadEventData();
			mEventListAdapter.showDeleteButton(editMode);
			eventListView.setAdapter(mEventListAdapter);
		} else if (Type == 2) {

			// Type 2 on a multi-day occurrence: both its start and end dates are read to get its
			// length.
			String event_id = String.valueOf(delteID);
			String repeatOneDay = "";

			String[] startDatesplitResult = startdate.split("-");
			String[] endDatesplitResult = enddate.split("-");
			int startYear = Integer.parseInt(startDatesplitResult[0]);
			int startMonth = Integer.parseInt(startDatesplitResult[1]);
			int startDay = Integer.parseInt(startDatesplitResult[2]);
			int endYear = Integer.parseInt(endDatesplitResult[0]);
			int endMonth = Integer.parseInt(endDatesplitResult[1]);
			int endDay = Integer.parseInt(endDatesplitResult[2]);
			
			Calendar myCalendar = Calendar.getInstance();
			myCalendar.setTimeInMillis(System.currentTimeMillis());
			myCalendar.set(Calendar.YEAR, startYear);
			myCalendar.set(Calendar.MONTH, startMonth - 1);
			myCalendar.set(Calendar.DAY_OF_MONTH, startDay);
			myCalendar.set(Calendar.HOUR_OF_DAY, 0);
			myCalendar.set(Calendar.MINUTE, 0);
			myCalendar.set(Calendar.SECOND, 0);
			myCalendar.set(Calendar.MILLISECOND, 0);
			
			Calendar myCalendar2 = Calendar.getInstance();
			myCalendar2.setTimeInMillis(System.currentTimeMillis());
			myCalendar2.set(Calendar.YEAR, endYear);
			myCalendar2.set(Calendar.MONTH, endMonth - 1);
			myCalendar2.set(Calendar.DAY_OF_MONTH, endDay);
			myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
			myCalendar2.set(Calendar.MINUTE, 0);
			myCalendar2.set(Calendar.SECOND, 0);
			myCalendar2.set(Calendar.MILLISECOND, 0);
			
			long startTimeInMillis = myCalendar.getTimeInMillis();
			long endTimeInMillis = myCalendar2.getTimeInMillis();
			long interval = endTimeInMillis - startTimeInMillis;
			// Here diffDay is the occurrence length minus one, the span rounded to whole days. A
			// three-day occurrence gives 2, so start plus diffDay is the occurrence's last day.
			int diffDay = (int) Math.round(interval / 86400000d);
			int notshowDay = 0;
			// The cut-off is the previous occurrence's last day: start minus one period plus
			// diffDay. For a three-day weekly occurrence starting on D, diffDay is 2 and the
			// cut-off is D-5, the end of the occurrence that ran D-7 to D-5.
			if (!eventdate.equals(startdate)) {
				switch (repeatSelect) {
				case 1:
					// For daily repeats the cut-off is start plus diffDay-1, which is not before
					// this occurrence's start for events longer than one day, so occurrences
					// starting on those days would still be listed without the hiding step below.
					myCalendar.add(Calendar.DAY_OF_MONTH, diffDay - 1);
					break;
				case 2:
					myCalendar.add(Calendar.DAY_OF_MONTH, diffDay - 7);
					break;
				case 3:
					myCalendar.add(Calendar.DAY_OF_MONTH, diffDay - 14);
					break;
				case 4:
					myCalendar.add(Calendar.MONTH, -1);
					myCalendar.add(Calendar.DAY_OF_MONTH, diffDay);
					break;
				case 5:
					myCalendar.add(Calendar.YEAR, -1);
					myCalendar.add(Calendar.DAY_OF_YEAR, diffDay);
					break;
				}

				long repeatTimeInMillis = myCalendar.getTimeInMillis();
				
				repeatOneDay = Constant.convertToYYYY_MM_DD(
						myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH) + 1,
						myCalendar.get(Calendar.DAY_OF_MONTH));
				
				// notshowDay counts the days from this occurrence's start through the cut-off. A
				// three-day daily event cut at D gives cut-off D+1 and notshowDay 2.
				if(repeatTimeInMillis >= startTimeInMillis){
					long interval2 = repeatTimeInMillis - startTimeInMillis;
					notshowDay = (int) Math.round(interval2 / 86400000d) + 1;
				}
			}

			// As in the one-day branch, an empty cut-off means the first occurrence, so the whole
			// series is removed.
			if (repeatOneDay.equals("")) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event");
				iGameDB.createTable();

				iGameDB.delete(delteID);

				iGameDB.setTable("event_repeat_delete");
				iGameDB.createTable();
				String deleteCommand = "( event_id == '" + delteID + "' )";
				iGameDB.deleteUseCommand(deleteCommand);

				iGameDB.close();

				deleteFinishEvent(index, true,0);

				RemindShowActivity.deleteRemind(delteID, mContext);
				RemindShowActivity.stopAlarmService(delteID, mContext);
			} else {
				String[] splitResult = repeatOneDay.split("-");
				int repeatYear = Integer.parseInt(splitResult[0]);
				int repeatMonth = Integer.parseInt(splitResult[1]);
				int repeatDay = Integer.parseInt(splitResult[2]);
				
				int repeat_sum = repeatYear * 10000 + repeatMonth * 100 + repeatDay;

				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
				iGameDB.setTable("event");
				iGameDB.createTable();

				List<String> updateKey = new ArrayList<String>();
				updateKey.clear();
				updateKey.add("repeat_period");
				updateKey.add("repeat_date_sum");

				List<String> updateValue = new ArrayList<String>();
				updateValue.clear();
				updateValue.add(repeatOneDay);
				updateValue.add(String.valueOf(repeat_sum));

				iGameDB.update(event_id, updateKey, updateValue);

				iGameDB.close();
				deleteFinishEvent(index, false, repeat_sum);
				
				// Occurrences starting between this occurrence's start and the cut-off are hidden
				// one by one in event_repeat_delete, using the same start/delete date pair that
				// isRepeatDeleteEvent checks; in the D example, starts D and D+1 are hidden.
				DatabaseHelper iGameDB1 = new DatabaseHelper(mContext, null, null, 1);
				iGameDB1.setTable("event_repeat_delete");
				iGameDB1.createTable();
				for(int i=0; i< notshowDay; i++){
					myCalendar.setTimeInMillis(startTimeInMillis);
					myCalendar.add(Calendar.DAY_OF_MONTH, i);

					String notShowDate = Constant.convertToYYYY_MM_DD(
							myCalendar.get(Calendar.YEAR),
							myCalendar.get(Calendar.MONTH) + 1,
							myCalendar.get(Calendar.DAY_OF_MONTH));
					
					ArrayList<String> insertValue = new ArrayList<String>();
					insertValue.add("null");
					insertValue.add(event_id);
					insertValue.add(notShowDate);
					insertValue.add(notShowDate);
					iGameDB1.insert(insertValue);
				}
				iGameDB1.close();
				
			}
			loadEventData();
			mEventListAdapter.showDeleteButton(editMode);
			eventListView.setAdapter(mEventListAdapter);
		} 
		}
	}

	/**
	 * The back key returns the shown date through backToLastActivity and is consumed; other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToLastActivity();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * After the event or diary editor returns RESULT_OK, the shown date is taken from the result
	 * when one is attached, and both lists are reloaded and rebound with the current edit mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CALL_MONTH_LIST:
			break;
		case CALL_FULL_AD:
			break;
		case CALL_EVENT_EDIT:
			if (resultCode == RESULT_OK) {
				// A result without data keeps the current date but still reloads, so edits made in
				// the editor show up either way.
				if (data != null){
					Bundle bundle = data.getExtras();
					ArrayList<Integer> dateInfo = bundle.getIntegerArrayList("selectDate");
					current_year = dateInfo.get(0);
					current_month = dateInfo.get(1);
					current_day = dateInfo.get(2);
					
					selectDateText.setText(Constant.convertToYYYY_MM_DD(
							current_year,
							current_month,
							current_day));
				}
				loadEventData();
				loadDiaryData();
				// do refresh work
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				mDiaryListAdapter.showDeleteButton(editMode);
				diaryListView.setAdapter(mDiaryListAdapter);
			}
			break;
		case CALL_DIARY_EDIT:
			if (resultCode == RESULT_OK) {
				if (data != null){
					Bundle bundle = data.getExtras();
					ArrayList<Integer> dateInfo = bundle.getIntegerArrayList("selectDate");
					current_year = dateInfo.get(0);
					current_month = dateInfo.get(1);
					current_day = dateInfo.get(2);
					
					selectDateText.setText(Constant.convertToYYYY_MM_DD(
							current_year,
							current_month,
							current_day));
				}
				loadEventData();
				loadDiaryData();

				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				mDiaryListAdapter.showDeleteButton(editMode);
				diaryListView.setAdapter(mDiaryListAdapter);
			}
			break;
		}
	}

	/**
	 * One listener serves every toolbar and header button, choosing the action by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.daylist_add_event:
				createNewEvent();
				break;
			case R.id.daylist_add_diary:
				// check for IAP
				if (CalendarSettings.getCalendar(mContext)) {
					createNewDiary();
				} else {
					// When the setting check fails, the number of stored diaries decides: with
					// openDiaryAdd false, 1000 or more diaries send the user to the purchase
					// screen instead of the editor.
					DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
					iGameDB.setTable("diary");
					iGameDB.createTable();

					int diaryCount = iGameDB.getCount();
					iGameDB.close();

					if (!BuySettings.openDiaryAdd && diaryCount >= 1000) {
						goToInApp();
					} else {
						createNewDiary();
					}
				}
				break;
			case R.id.daylist_event_expand:
				// Each expand button toggles its list between VISIBLE and GONE, swaps the arrow
				// image and scrolls back to the top so the header stays in view.
				if (eventListView.isShown()) {
					listScrollView.scrollTo(0, 0);
					evnetExpandButton
							.setImageResource(R.drawable.daylist_s_2);
					eventListView.setVisibility(View.GONE);
				} else {
					listScrollView.scrollTo(0, 0);
					evnetExpandButton
							.setImageResource(R.drawable.daylist_s_1);
					eventListView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.daylist_diary_expand:
				if (diaryListView.isShown()) {
					listScrollView.scrollTo(0, 0);
					diaryExpandButton
							.setImageResource(R.drawable.daylist_d_2);
					diaryListView.setVisibility(View.GONE);
				} else {
					listScrollView.scrollTo(0, 0);
					diaryExpandButton
							.setImageResource(R.drawable.daylist_d_1);
					diaryListView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.daylist_goto_preday:
				goPreDay();
				break;
			case R.id.daylist_goto_nextday:
				goNextDay();
				break;
			case R.id.daylist_tool_today:
				goToday();
				break;
			case R.id.daylist_goto_month:
				// Finishing right after starting the month list means this activity does not stay
				// beneath it.
				goToMonthListShow();
				finish();
				break;
			case R.id.daylist_back:
				backToLastActivity();
				break;
			case R.id.daylist_tool_edit:
				// Toggles edit mode and swaps the edit icon; the adapters are then told to show or
				// hide delete buttons and rebound so the rows redraw.
				editMode = !editMode;
				if (editMode) {

					// When the app's package name equals the literal one here a different save
					// icon is used; otherwise the icon follows the screen-width rule.
					if (getApplicationContext().getPackageName().equals(
							"com.pritara.P714Calendar"))
						editButton.setImageResource(R.drawable.daylist_save_select);
					else {
						if (SystemSettings.getW() == 1080)
							editButton.setImageResource(R.drawable.daylist_save_big);
						else
							editButton.setImageResource(R.drawable.daylist_save);
					}
					
				} else {
					if (SystemSettings.getW() == 1080)
						editButton.setImageResource(R.drawable.daylist_tool_e_big);
					else
						editButton.setImageResource(R.drawable.daylist_tool_e);
				}
				mEventListAdapter.showDeleteButton(editMode);
				mDiaryListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				diaryListView.setAdapter(mDiaryListAdapter);
				break;
			}
		}
	};

	/**
	 * Receives row actions from both adapters on the main thread. Delete requests store the row in
	 * deleteIndex and open the dialog. Event check changes add or remove a finish record for the
	 * row's shown day and occurrence start. Diary check messages are accepted with no action.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_LIST_DELETE:
				/*
				 * will pop a confirm message and decide do delete or not here
				 */
				deleteIndex = msg.arg1;

				showDeleteAlertDialog(EVENT_LIST_DELETE);

				break;
			case DIARY_LIST_DELETE:
				/*
				 * will pop a confirm message and decide do delete or not here
				 */
				deleteIndex = msg.arg1;

				showDeleteAlertDialog(DIARY_LIST_DELETE);

				break;
			case EVENT_LIST_CHECKED:
				// arg1 is the row position in the event adapter's lists and arg2 the new check
				// state.
				int index = msg.arg1;
				int checked = msg.arg2;

				// A value of 1 records the row as done; any other value removes only this row's
				// record, since repeatdateSum 0 selects the single-row delete.
				if (checked == 1)
					addFinishEvent(index);
				else {
					deleteFinishEvent(index, false,0);
				}
				break;
			case DIARY_LIST_CHECKED:
				break;
			}
			// The base Handler's handleMessage is still called after every message.
			super.handleMessage(msg);
		}
	}
}
