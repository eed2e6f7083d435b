/*
 * Draws a month as a grid of 42 cells, 7 columns by 6 rows, and turns touches on that grid into a
 * selected day or range of days. setDays fills the day number and visibility flag of every cell.
 * The setters supply per-cell lists for event titles, colors, counts, lunar text, festivals and
 * diary marks, and all of them use the same index as drawDate. Cell i sits at column i % 7 and row
 * i / 7, and its top-left corner is touchRect's origin plus (column * w, row * h). onTouchEvent
 * records the pressed cell and the dragged-to cell, then notifies the handler on release. onDraw
 * paints the selection first and then the day numbers, badges, diary icons, event titles and
 * festival text on top of it.
 */
package com.pritara.CalendarCore.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarControlView extends View
{
	/**
	 * Tag used for every Log.d call in this view.
	 */
	public final String DEBUG = "com.pritara.P714Calendar.calendar.CalendarControlView";
	public final int CHINESE_DAYS = 1, TAIWAN_DAYS = 2;
	// 列與行
	int col = 0, row = 0, w = 0, h = 0;
	/**
	 * One Paint shared by every drawing step. Each step sets the color, size and alignment it
	 * needs before drawing text, but bitmaps are drawn with whatever alpha the paint holds at that
	 * moment.
	 */
	Paint mPaint = new Paint();
	// 行事歷狀態
	public boolean isRunning, isClick;
	// 最大天數
	final int totalDays = 42;
	// 今天的底色
	int JuneColor = Color.argb(153, 51, 204, 100);
	/**
	 * drawDays uses this color and DecemberColor for today's background in October and December.
	 * Every month other than these two and June falls back to JuneColor.
	 */
	int OctoberColor = Color.argb(153, 255, 153, 153);
	int DecemberColor = Color.argb(153, 255, 153, 51);
	// 選取日顏色
	int selectColor = Color.argb(153, 204, 204, 204);
	int eventColor = Color.argb(153, 222, 238, 42);
	int event2Color = Color.argb(153, 57, 91, 200);
	int chineseColor = Color.argb(200, 16, 87, 16);
	int festivalColor = Color.BLUE;
	int eventcountColor = Color.WHITE;
	int eventcountBgColor = Color.argb(200, 139, 28, 98);
	/**
	 * drawDays uses this gray only for cells whose notDrawDate flag is still 0.
	 */
	int notThisMonthColor = Color.GRAY;
	// 第幾月
	int thisMonth = 1;
	// 事件數量
	ArrayList<Integer> eventCounts = null;
	// 農曆資料
	ArrayList<String> chineseDate = null;
	// 日記資料
	ArrayList<Boolean> hasDiary = null;
	// 節日資料
	ArrayList<String> festivalDate = null;
	// 事件的標題
	ArrayList<String> Event_title_1 = null;
	ArrayList<String> Event_title_2 = null;
	ArrayList<String> Event_title_3 = null;
	// 事件的顏色
	ArrayList<Integer> Event_color_1 = null;
	ArrayList<Integer> Event_color_2 = null;
	ArrayList<Integer> Event_color_3 = null;
	// 本月是否有今天
	boolean todayMonth = true;

	// 事件標題的位置
	// no festival
	int title_1_x = 4, title_1_y = 38;

	// with festival
	int title_1_new_x = 4, title_1_new_y = 38;

	// with festival
	int title_1_new_rx = 4, title_1_new_ry = 22, title_1_new_rw = -1, title_1_new_rh = 22;
	// with festival
	int title_2_new_x = 4, title_2_new_y = 38;
	/**
	 * These offsets replace the title_2 ones when the cell shows a festival. A title background
	 * spans left = cell left + rx, top = cell top + ry, right = cell left + w + rw and bottom =
	 * cell top + h / 4 + rh, so a negative rw pulls the right edge inward.
	 */
	int title_2_new_rx = 4, title_2_new_ry = 22, title_2_new_rw = -1, title_2_new_rh = 22;

	// 事件標題背景的偏移值
	// no festival
	int title_1_rx = 4, title_1_ry = 22, title_1_rw = -1, title_1_rh = 22;
	// no festival
	int title_2_x = 4, title_2_y = 62;
	/**
	 * These are the title 2 background offsets used when no festival is shown in the cell. They
	 * follow the same rectangle rule as the festival variant.
	 */
	int title_2_rx = 4, title_2_ry = 45, title_2_rw = -1, title_2_rh = 45;
	int title_3_x = 4, title_3_y = 62;
	int title_3_rx = 4, title_3_ry = 45, title_3_rw = -1, title_3_rh = 45;

	/**
	 * This is the baseline offset of the day number from the cell's top-left corner. drawShowMode
	 * reuses it when it redraws a day in red.
	 */
	int date_x = 5, date_y = 18;

	/**
	 * This is the offset of the diary bitmap's top-left corner inside a cell.
	 */
	int diary_x = 55, diary_y = 50;

	/**
	 * This is the anchor for lunar text, which is drawn right-aligned at this point.
	 */
	int showday_x = 65, showday_y = 17;
	/**
	 * This is the anchor for the event count number, which is drawn right-aligned over the badge
	 * bitmap.
	 */
	int showday_eventcount_x = 65, showday_eventcount_y = 17;
	/**
	 * This is the anchor for festival text, which is drawn centered on this point.
	 */
	int showday_new_x = 65, showday_new_y = 17;

	int textSize_small = 10;

	int textSize_normal = 16;

	int textSize_large = 20;

	// 日期字型大小
	int day_textSize = 16, title_1_textSize = 16, title_2_textSize = 16;
	int date_textSize = 16, diary_textSize = 16, showday_textSize = 16, eventcount_textSize = 16;

	int eventcount_bg_size = 15;

	// 各格子的顯示狀態，-1 為不顯示
	int[] notDrawDate = new int[42];

	/**
	 * checkW is the pixel width an event title may reach before drawEvent truncates it. It is
	 * computed only in setHandler, from the w in effect at that call.
	 */
	int checkW = 0;
	// 是否拖曳中
	boolean touchDown = false;
	// 陣列中的日期
	String[] drawDate = new String[42];
	// 按下的格子編號
	private int touchDownNum = 0;
	// 放開或移動到的格子編號
	private int touchUpNum = 0;
	// 上個月最後一格與下個月第一格的索引
	private int lastMonthIndex = 0, nextMonthIndex = 0;
	// 今天所在的格子
	private int today;
	// 可點選的最後一格
	private int endTouchNum = 42;
	// 移動
	int move_col, move_row;
	// 開始與點下
	int start_col, start_row;
	// 傳遞Main的Handler
	private Handler mHandler;
	// 圖片
	private Bitmap hasdiaryImage, eventCountImage;
	// 觸控範圍
	Rectangle touchRect;

	/**
	 * Builds the initial grid from the controlview_width and controlview_height dimensions, and
	 * setLayout can replace it later. Text sizes and offsets are read here from SystemSettings, so
	 * they reflect whatever values that class holds at construction.
	 */
	public CalendarControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int dimen_w = (int) context.getResources().getDimension(R.dimen.controlview_width);

		int dimen_h = (int) context.getResources().getDimension(R.dimen.controlview_height);
		touchRect = new Rectangle(0, 0, dimen_w, dimen_h);
		// 格子的寬
		w = touchRect.width / 7 + 1;
		// 格子的高
		h = touchRect.height / 6;
		setTextSize(context);

		setOffset(context);

		// Both bitmaps are decoded once and reused on every draw.
		hasdiaryImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.diary);
		eventCountImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.event_count);
		Log.d(DEBUG, "dimen_w =" + dimen_w);
		Log.d(DEBUG, "dimen_h =" + dimen_h);
		Log.d(DEBUG, "w =" + w);
		Log.d(DEBUG, "h =" + h);

		// The bold sans-serif face applies to every piece of text drawn with mPaint.
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		mPaint.setTypeface(font);

	}

	/**
	 * 設定寬與長的格式，寬為720時減3
	 * 
	 * @param W
	 *            寬
	 * @param H
	 *            長
	 */
	public void setLayout(float W, float H)
	{
		// On a 720-wide screen the grid is made 3 pixels narrower; for example W = 700 becomes
		// 697, which gives w = 697 / 7 + 1 = 100 instead of 101. checkW is not recomputed here, so
		// setHandler has to run after setLayout for title truncation to use the new w.
		float f = W;
		if (SystemSettings.getW() == 720)
			f = W - 3;

		touchRect = new Rectangle(0, 0, (int) f, (int) H);
		w = touchRect.width / 7 + 1;
		h = touchRect.height / 6;
	}

	/**
	 * 設定UI傳入Handler
	 * 
	 * @param handler
	 *            傳出取到的日期資訊
	 */
	public void setHandler(Handler handler)
	{
		// The handler receives message what = 1 each time a touch is released.
		mHandler = handler;
		// The truncation width is the cell width minus 5, and a 600-wide screen removes another
		// 20. For example, w = 101 gives 96, or 76 at width 600.
		checkW = w - 5;
		if(SystemSettings.getW()==600)
			checkW=checkW-20;
	}

	/**
	 * 文字的大小
	 * 
	 * @param context
	 *            Resource
	 */
	public void setTextSize(Context context)
	{
		// Both branches read the same six sizes. Only the else branch reads eventcount_textSize,
		// so on a 1080-wide screen the count text keeps its default of 16.
		if (SystemSettings.getW() == 1080)
		{
			day_textSize = (int) context.getResources().getDimension(R.dimen.day_textSize);
			title_1_textSize = (int) context.getResources().getDimension(R.dimen.title_1_textSize);
			title_2_textSize = (int) context.getResources().getDimension(R.dimen.title_2_textSize);
			date_textSize = (int) context.getResources().getDimension(R.dimen.date_textSize);
			diary_textSize = (int) context.getResources().getDimension(R.dimen.diary_textSize);
			showday_textSize = (int) context.getResources().getDimension(R.dimen.showday_textSize);
		} else
		{
			day_textSize = (int) context.getResources().getDimension(R.dimen.day_textSize);
			title_1_textSize = (int) context.getResources().getDimension(R.dimen.title_1_textSize);
			title_2_textSize = (int) context.getResources().getDimension(R.dimen.title_2_textSize);
			date_textSize = (int) context.getResources().getDimension(R.dimen.date_textSize);
			diary_textSize = (int) context.getResources().getDimension(R.dimen.diary_textSize);
			showday_textSize = (int) context.getResources().getDimension(R.dimen.showday_textSize);
			eventcount_textSize = (int) context.getResources().getDimension(R.dimen.eventcount_textSize);
		}
	}

	/**
	 * 設定內容的位移量
	 * 
	 * @param context
	 *            Resource
	 */
	public void setOffset(Context context)
	{
		// These zoom factors scale every dimension read below. A 320x480 screen forces both
		// factors to 1, so its dimensions are used unscaled.
		float zoom_x = SystemSettings.getZoomXSize();
		float zoom_y = SystemSettings.getZoomYSize();

		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480)
			zoom_x = zoom_y = 1f;

		// Each offset is the dimension in pixels times its axis zoom, truncated to an int.
		// Horizontal values (x, rx, rw) use zoom_x and vertical values (y, ry, rh) use zoom_y.
		title_1_x = (int) (context.getResources().getDimension(R.dimen.title_1_x) * zoom_x);
		title_1_y = (int) (context.getResources().getDimension(R.dimen.title_1_y) * zoom_y);
		title_1_new_x = (int) (context.getResources().getDimension(R.dimen.title_1_new_x) * zoom_x);
		title_1_new_y = (int) (context.getResources().getDimension(R.dimen.title_1_new_y) * zoom_y);
		title_1_rx = (int) (context.getResources().getDimension(R.dimen.title_1_rx) * zoom_x);
		title_1_ry = (int) (context.getResources().getDimension(R.dimen.title_1_ry) * zoom_y);
		title_1_new_rx = (int) (context.getResources().getDimension(R.dimen.title_1_new_rx) * zoom_x);
		title_1_new_ry = (int) (context.getResources().getDimension(R.dimen.title_1_new_ry) * zoom_y);
		title_1_new_rw = (int) (context.getResources().getDimension(R.dimen.title_1_new_rw) * zoom_x);
		title_1_new_rh = (int) (context.getResources().getDimension(R.dimen.title_1_new_rh) * zoom_y);
		title_1_rw = (int) (context.getResources().getDimension(R.dimen.title_1_rw) * zoom_x);
		title_1_rh = (int) (context.getResources().getDimension(R.dimen.title_1_rh) * zoom_y);
		title_2_x = (int) (context.getResources().getDimension(R.dimen.title_2_x) * zoom_x);
		title_2_y = (int) (context.getResources().getDimension(R.dimen.title_2_y) * zoom_y);
		title_2_new_x = (int) (context.getResources().getDimension(R.dimen.title_2_new_x) * zoom_x);
		title_2_new_y = (int) (context.getResources().getDimension(R.dimen.title_2_new_y) * zoom_y);
		title_2_rx = (int) (context.getResources().getDimension(R.dimen.title_2_rx) * zoom_x);
		title_2_ry = (int) (context.getResources().getDimension(R.dimen.title_2_ry) * zoom_y);
		title_2_new_rx = (int) (context.getResources().getDimension(R.dimen.title_2_new_rx) * zoom_x);
		title_2_new_ry = (int) (context.getResources().getDimension(R.dimen.title_2_new_ry) * zoom_y);
		title_2_rw = (int) (context.getResources().getDimension(R.dimen.title_2_rw) * zoom_x);
		title_2_rh = (int) (context.getResources().getDimension(R.dimen.title_2_rh) * zoom_y);
		title_2_new_rw = (int) (context.getResources().getDimension(R.dimen.title_2_new_rw) * zoom_x);
		title_2_new_rh = (int) (context.getResources().getDimension(R.dimen.title_2_new_rh) * zoom_y);
		title_3_x = (int) (context.getResources().getDimension(R.dimen.title_3_x) * zoom_x);
		title_3_y = (int) (context.getResources().getDimension(R.dimen.title_3_y) * zoom_y);
		title_3_rx = (int) (context.getResources().getDimension(R.dimen.title_3_rx) * zoom_x);
		title_3_ry = (int) (context.getResources().getDimension(R.dimen.title_3_ry) * zoom_y);
		title_3_rw = (int) (context.getResources().getDimension(R.dimen.title_3_rw) * zoom_x);
		title_3_rh = (int) (context.getResources().getDimension(R.dimen.title_3_rh) * zoom_y);

		date_x = (int) (context.getResources().getDimension(R.dimen.date_x) * zoom_x);
		date_y = (int) (context.getResources().getDimension(R.dimen.date_y) * zoom_y);

		diary_x = (int) (context.getResources().getDimension(R.dimen.diary_x) * zoom_x);
		diary_y = (int) (context.getResources().getDimension(R.dimen.diary_y) * zoom_y);
		showday_x = (int) (context.getResources().getDimension(R.dimen.showday_x) * zoom_x);
		showday_y = (int) (context.getResources().getDimension(R.dimen.showday_y) * zoom_y);
		showday_eventcount_x = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_x) * zoom_x);
		showday_eventcount_y = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_y) * zoom_y);
		showday_new_x = (int) (context.getResources().getDimension(R.dimen.showday_new_x) * zoom_x);
		showday_new_y = (int) (context.getResources().getDimension(R.dimen.showday_new_y) * zoom_y);
		eventcount_bg_size = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_bg) * zoom_x);
	}

	/**
	 * 設定本月是否有今天
	 * 
	 * @param _todayMonth
	 *            本月是否有今天
	 */
	public void setTodayMonth(boolean _todayMonth)
	{
		// drawDays highlights the cell at today whenever this flag is true. today changes only
		// when setDays finds the current day, so this flag should agree with the isToday passed to
		// setDays.
		todayMonth = _todayMonth;
	}

	/**
	 * 取代資料
	 * 
	 * @param _Event_title_1
	 *            事件標題1
	 * @param _Event_title_2
	 *            事件標題2
	 * @param _Event_title_3
	 *            事件標題3
	 * @param _Event_color_1
	 *            事件1顏色
	 * @param _Event_color_2
	 *            事件2顏色
	 * @param _Event_color_3
	 *            事件3顏色
	 */
	public void setEventTitle(ArrayList<String> _Event_title_1, ArrayList<String> _Event_title_2,
			ArrayList<String> _Event_title_3, ArrayList<Integer> _Event_color_1, ArrayList<Integer> _Event_color_2,
			ArrayList<Integer> _Event_color_3)
	{
		// The six lists run parallel, one entry per cell in the same order as drawDate. An empty
		// title string means that slot has no event. Each old list is emptied and dropped before
		// the new one is stored. drawEvent draws only when all three title lists are non-null.
		if (Event_title_1 != null)
		{
			Event_title_1.clear();
			Event_title_1 = null;
		}
		Event_title_1 = _Event_title_1;

		if (Event_color_1 != null)
		{
			Event_color_1.clear();
			Event_color_1 = null;
		}
		Event_color_1 = _Event_color_1;


		if (Event_title_2 != null)
		{
			Event_title_2.clear();
			Event_title_2 = null;
		}
		Event_title_2 = _Event_title_2;

		if (Event_color_2 != null)
		{
			Event_color_2.clear();
			Event_color_2 = null;
		}
		Event_color_2 = _Event_color_2;
		
		if (Event_title_3 != null){
			Event_title_3.clear();
			Event_title_3 = null;
		}
		Event_title_3 = _Event_title_3;

		if (Event_color_3 != null)
		{
			Event_color_3.clear();
			Event_color_3 = null;
		}
		Event_color_3 = _Event_color_3;
	}

	/**
	 * 取代節日日期
	 * 
	 * @param _festivalDate
	 *            節日日期
	 */
	public void setfestivalDate(ArrayList<String> _festivalDate)
	{
		// Each entry is empty when the cell has no festival; otherwise it holds the text,
		// optionally followed by "@y" to draw it in red. drawEvent reads this list by index
		// without a null check, so it must be set whenever event titles are set.
		if (festivalDate != null)
		{
			festivalDate.clear();
			festivalDate = null;
		}

		festivalDate = _festivalDate;
	}

	/**
	 * 取代事件數量
	 * 
	 * @param _eventCounts
	 *            事件數量
	 */
	public void setEventCounts(ArrayList<Integer> _eventCounts)
	{
		// Each entry is the number of events on that cell. drawEventCounts shows a badge only when
		// the count goes beyond what drawEvent can display.
		if (eventCounts != null)
		{
			eventCounts.clear();
			eventCounts = null;
		}
		eventCounts = _eventCounts;
	}

	/**
	 * 取代農曆日期
	 * 
	 * @param _chineseDate
	 *            農曆日期
	 */
	public void setChineseDate(ArrayList<String> _chineseDate)
	{
		// Each entry is the lunar date text drawn in the top-right of the matching cell.
		if (chineseDate != null)
		{
			chineseDate.clear();
			chineseDate = null;
		}

		chineseDate = _chineseDate;
	}

	/**
	 * 取代日記資料
	 * 
	 * @param _hasDiary
	 *            日記的資料
	 */
	public void sethasDiary(ArrayList<Boolean> _hasDiary)
	{
		// Each entry tells drawDiary whether to place the diary icon on that cell.
		if (hasDiary != null)
		{
			hasDiary.clear();
			hasDiary = null;
		}
		hasDiary = _hasDiary;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{

		// The result of super is ignored. Every path returns true, so this view keeps receiving
		// the rest of the gesture.
		super.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();
		// A touch outside the grid is consumed without changing the selection.
		if (touchRect.contains(x, y) == false)
			return true;
		// Cell position is the offset into the grid divided by the cell size; for example, with w
		// = 101, x = 250 gives col 2.
		col = (int) ((x - touchRect.x) / w);
		row = (int) ((y - touchRect.y) / h);
		// Because w is rounded up, this clamp keeps col within 0 to 6.
		if (col > 6)
			col = 6;
		// num is the 1-based cell number, e.g. the third column of the second row gives 2 + 1 + 7
		// = 10. row is not clamped, so a point on the bottom edge can give row 6 and num 43 or
		// more. The endTouchNum check (at most 42) rejects that and also keeps getDay's index
		// inside drawDate.
		int num = col + 1 + (row * 7);
		// This also ignores cells after the last touchable one. For example, when setDays hides
		// the sixth row it sets endTouchNum to 35, so touches in that row do nothing.
		if (num > endTouchNum)
			return true;

		Message m;
		switch (event.getAction())
		{
			// On press, the anchor and the moving end both become the touched cell, so the range
			// starts as one cell.
			case MotionEvent.ACTION_DOWN:
			{
				start_col = col;
				start_row = row;
				move_col = col;
				move_row = row;
				touchDownNum = num;
				touchUpNum = num;
				invalidate();
				break;
			}
			// On release, touchUpNum keeps the value from the press or from the last move event.
			// The start cell follows the release only when no move has been recorded.
			case MotionEvent.ACTION_UP:
			{
				if (touchDown == false)
				{
					touchDown = false;
					start_col = col;
					start_row = row;
				}
				m = new Message();
				m.what = 1;
				// mHandler is used without a null check, so setHandler must be called before the
				// user can release a touch.
				mHandler.sendMessage(m);
				invalidate();
				break;
			}
			// Move events update only the moving end. Setting touchDown makes onDraw paint a range
			// instead of a single cell.
			case MotionEvent.ACTION_MOVE:
			{
				touchUpNum = num;
				move_col = col;
				move_row = row;
				touchDown = true;
				invalidate();
				break;
			}
		}

		return true;
	}

	/**
	 * 日期
	 * 
	 * @return 日期
	 */
	public int getDay()
	{
		// touchUpNum is a 1-based cell number, so subtracting 1 gives the drawDate index. The
		// result is the number shown in that cell, which may belong to the previous or next month;
		// compare the cell with getlastMonthIndex and getnextMonthIndex to tell. Before any touch,
		// touchUpNum is 0 and the index would be -1.
		return Integer.valueOf(drawDate[touchUpNum - 1]);
	}

	/**
	 * 日期
	 * 
	 * @param index
	 *            選取第幾天
	 * @return 日期
	 */
	public int getDayNum(int index)
	{
		// A 1-based cell number is converted the same way, and any number of 0 or less returns day
		// 1.
		if (index <= 0)
			return 1;
		else
			return Integer.valueOf(drawDate[index - 1]);
	}

	/**
	 * 取得上個月
	 * 
	 * @return 上個月
	 */
	public int getlastMonthIndex()
	{
		// This is the 1-based number of the last leading cell from the previous month. When the
		// month starts in the first cell, lastMonthIndex stays -1 and this returns 0.
		return lastMonthIndex + 1;
	}

	/**
	 * 取得下個月
	 * 
	 * @return 下個月
	 */
	public int getnextMonthIndex()
	{
		// This is the 1-based number of the first trailing cell from the next month; for example,
		// index 33 returns 34.
		return nextMonthIndex + 1;
	}

	/**
	 * 取得開始日期
	 * 
	 * @return 開始日期
	 */
	public int getStartDayIndex()
	{
		// This returns the 1-based cell pressed at the start of the gesture.
		return touchDownNum;
	}

	/**
	 * 取得結束日期
	 * 
	 * @return 結束日期
	 */
	public int getEndDayIndex()
	{
		// This returns the 1-based cell where the gesture ended. It can be lower than
		// getStartDayIndex when the user drags backward.
		return touchUpNum;
	}

	/**
	 * 設定日期資訊
	 * 
	 * @param isToday
	 *            否有今天
	 * @param setMonth
	 *            選擇月份
	 * @param setToday
	 *            今天
	 * @param startWeek
	 *            本月第一天是星期幾
	 * @param Total
	 *            本月天數
	 * @param lmTotal
	 *            上個月天數
	 */
	public void setDays(boolean isToday, int setMonth, int setToday, int startWeek, int Total, int lmTotal)
	{
		// 歸零第一天與最後一天
		lastMonthIndex = -1;
		// Both are reset so a month with no leading cells leaves lastMonthIndex at -1.
		nextMonthIndex = -1;
		// 設定月份
		thisMonth = setMonth;
		int count = 0;
		// For a Monday-first layout, the Calendar constant (SUNDAY = 1 through SATURDAY = 7) is
		// shifted so that Monday becomes 1 and Sunday becomes 7. In both layouts the value is the
		// 1-based column of the first day.
		if (CalendarSettings.isStartBySunday == false)
		{
			if (startWeek == Calendar.SUNDAY)
				startWeek = 7;
			else
				startWeek = (startWeek - 1);
		}
		// startWeek - 1 leading cells show the end of the previous month. For example, startWeek 4
		// with lmTotal 31 gives i = 1, 2, 3 and the numbers 29, 30 and 31 in cells 0 to 2.
		for (int i = 1; i < startWeek; i++)
		{
			drawDate[count] = String.valueOf((lmTotal - startWeek + 1) + i);
			notDrawDate[count] = 1;
			lastMonthIndex = count;
			count++;
		}

		// The current month's days come next. endTouchNum moves forward so that every day of this
		// month can be touched.
		for (int i = 1; i <= Total; i++)
		{

			// today is recorded only when the caller says this month contains today.
			if (setToday == i && isToday)
			{
				today = count;
			}
			drawDate[count] = String.valueOf(i);
			notDrawDate[count] = 1;
			endTouchNum = count + 1;
			count++;
		}


				// The trailing count fills the grid to exactly 42 cells. For example, Total 30
				// with startWeek 4 uses 3 + 30 = 33 cells and leaves 42 - 30 - 4 + 1 = 9.
				int daysofnextMonth = 42 - Total - startWeek + 1;

				// nextMonthIndex is the 0-based index of the first trailing cell, e.g. 33 in the
				// example above.
				nextMonthIndex = count;
				Log.d(DEBUG, "daysofnextMonth=" + daysofnextMonth);

				for (int i = 1; i <= daysofnextMonth; i++)
				{
					// Cells 35 to 41 form the sixth row. They are shown and touchable only if the
					// current month already reaches that row, which is when nextMonthIndex is
					// above 35; otherwise they are hidden with -1. For example, nextMonthIndex 33
					// shows cells 33 and 34 and leaves endTouchNum at 35.
					if (count > 34)
					{
						if (nextMonthIndex > 35)
						{
							drawDate[count] = String.valueOf(i);
							notDrawDate[count] = 1;
							endTouchNum = count + 1;
						} else
						{
							drawDate[count] = String.valueOf(i);
							notDrawDate[count] = -1;
						}
					} else
					{
						// Trailing cells in the first five rows are always shown and touchable.
						drawDate[count] = String.valueOf(i);
						notDrawDate[count] = 1;
						endTouchNum = count + 1;
					}
					count++;
				}
	}

	/**
	 * 顯示事件數量
	 * 
	 * @param canvas
	 *            canvas
	 */
	public void drawEventCounts(Canvas canvas)
	{
		// Count badges are never drawn on a 320x480 screen.
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480)
			return;
		// The loop runs over eventCounts but also indexes notDrawDate and festivalDate. So
		// eventCounts must have at most 42 entries, and no badges appear while festivalDate is
		// null.
		if (eventCounts != null)
		{
			mPaint.setTextSize(eventcount_textSize);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i < eventCounts.size(); i++)
			{
				if (notDrawDate[i] != 0 && notDrawDate[i] != -1 && festivalDate != null)
				{
					// 有節日且超過兩件事
					if (festivalDate.get(i).equals("") == false && CalendarSettings.isHoliday == true
							&& eventCounts.get(i) > 2)
					{
						// The thresholds match drawEvent, which shows two titles when a festival
						// is in the cell and three otherwise. A badge therefore appears only when
						// some events have no visible title; for example, 3 events show a badge
						// with a festival but not without one. The bitmap's right edge is aligned
						// with the cell's right edge.
						canvas.drawBitmap(eventCountImage, w * (i % 7) + touchRect.x - eventCountImage.getWidth() + w,
								h * (i / 7) + touchRect.y, mPaint);
						mPaint.setColor(eventcountColor);
						canvas.drawText(eventCounts.get(i).toString(), w * (i % 7) + touchRect.x + showday_eventcount_x,
								h * (i / 7) + touchRect.y + showday_eventcount_y, mPaint);
					}
					// 其他情況下超過三件事
					else if (eventCounts.get(i) > 3)
					{
						canvas.drawBitmap(eventCountImage, w * (i % 7) + touchRect.x - eventCountImage.getWidth() + w,
								h * (i / 7) + touchRect.y, mPaint);
						mPaint.setColor(eventcountColor);
						canvas.drawText(eventCounts.get(i).toString(), w * (i % 7) + touchRect.x + showday_eventcount_x,
								h * (i / 7) + touchRect.y + showday_eventcount_y, mPaint);
					}
				}
			}
		}
	}

	/**
	 * 顯示農曆與節日
	 * 
	 * @param canvas
	 *            canvas
	 */
	public void drawShowMode(Canvas canvas)
	{
		// Lunar text is drawn only when the lunar setting is on, right-aligned at the showday
		// offsets.
		if (CalendarSettings.isLunar)
		{
			if (chineseDate != null)
			{
				mPaint.setTextSize(showday_textSize);
				mPaint.setColor(chineseColor);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				for (int i = 0; i < chineseDate.size(); i++)
				{
					// Hidden cells (-1) and unset cells (0) get no lunar text.
					if (notDrawDate[i] != 0 && notDrawDate[i] != -1)
						canvas.drawText(chineseDate.get(i), w * (i % 7) + touchRect.x + showday_x, h * (i / 7)
								+ touchRect.y + showday_y, mPaint);
					// 顯示農曆
				}
			}
		}

		// 顯示節日

		if (CalendarSettings.isHoliday)
		{
			if (festivalDate != null)
			{
				// Color and alignment are reset on every iteration because the red branch below
				// changes both.
				for (int i = 0; i < festivalDate.size(); i++)
				{
					mPaint.setColor(festivalColor);
					mPaint.setTextAlign(Paint.Align.CENTER);
					// Longer festival names use a smaller font: more than 4 characters takes 2 off
					// showday_textSize and more than 6 takes 4 off. For example, a 7-character
					// name with size 16 is drawn at 12.
					if (festivalDate.get(i).length() > 4)
					{
						mPaint.setTextSize(showday_textSize - 2);
						if (festivalDate.get(i).length() > 6)
							mPaint.setTextSize(showday_textSize - 4);
					} else
						mPaint.setTextSize(showday_textSize);
					if (notDrawDate[i] != 0 && notDrawDate[i] != -1)
					{
						// The text before "@" is what gets drawn. A second part equal to "y"
						// selects the red style.
						String[] splitStr = festivalDate.get(i).split("@");
						// 以 "@y" 標記的節日以紅色顯示，並以紅色重畫日期
						if (splitStr.length > 1 && splitStr[1].equals("y"))
						{
							// onDraw calls this method after drawDays, so the red day number drawn
							// here covers the number drawn earlier in the same cell.
							mPaint.setColor(Color.RED);
							canvas.drawText(splitStr[0], w * (i % 7) + touchRect.x + showday_new_x, h * (i / 7)
									+ touchRect.y + showday_new_y, mPaint);
							mPaint.setAlpha(255);

							mPaint.setTextAlign(Paint.Align.LEFT);
							mPaint.setAntiAlias(true);
							mPaint.setTextSize(day_textSize);
							canvas.drawText(drawDate[i], w * (i % 7) + touchRect.x + date_x, h * (i / 7)
									+ touchRect.y + date_y, mPaint);
						} else
							canvas.drawText(splitStr[0], w * (i % 7) + touchRect.x + showday_new_x, h * (i / 7)
									+ touchRect.y + showday_new_y, mPaint);
					}
				}
			}
		}
	}

	/**
	 * 顯示事件
	 * 
	 * @param canvas
	 *            canvas
	 */
	public void drawEvent(Canvas canvas)
	{
		// This is 1 only when all three title lists are non-null, because the bitwise AND drops it
		// to 0 as soon as any list is missing.
		int isnullcheck = 0;
		if (Event_title_1 != null)
			isnullcheck = 1;

		isnullcheck = isnullcheck & (Event_title_2 != null ? 1 : 0);

		isnullcheck = isnullcheck & (Event_title_3 != null ? 1 : 0);

		if (isnullcheck != 0)
		{
			// The loop runs over the first title list. The other title lists, the color lists,
			// festivalDate and notDrawDate are read at the same index, so they must be at least as
			// long.
			for (int index = 0; index < Event_title_1.size(); index++)
			{
				RectF rect;
				if (notDrawDate[index] != 0)
				{

					mPaint.setAntiAlias(true);
					mPaint.setTextSize(title_1_textSize);
					mPaint.setAlpha(0);
					mPaint.setTextAlign(Paint.Align.CENTER);

					// Titles 2 and 3 are checked only inside this branch, so a cell with an empty
					// first title shows no titles at all.
					if (!Event_title_1.get(index).equals(""))
					{
						// A visible festival (non-empty entry with holidays on) moves the
						// background to the title_1_new offsets. Otherwise the title_1 offsets are
						// used, and both follow the rectangle rule described with the offset
						// fields.
						if (festivalDate.get(index).equals("") == false && CalendarSettings.isHoliday == true)
						{
							rect = new RectF(w * (index % 7) + touchRect.x + title_1_new_rx, h * (index / 7)
									+ touchRect.y + title_1_new_ry, w * (index % 7) + touchRect.x + w
									+ title_1_new_rw, h * (index / 7) + touchRect.y + h / 4 + title_1_new_rh);
						} else
						{
							rect = new RectF(w * (index % 7) + touchRect.x + title_1_rx, h * (index / 7) + touchRect.y
									+ title_1_ry, w * (index % 7) + touchRect.x + w + title_1_rw, h * (index / 7)
									+ touchRect.y + h / 4 + title_1_rh);
						}
						mPaint.setColor(Event_color_1.get(index));

						if (index > notDrawDate.length - 1)
							return;
						if (notDrawDate[index] != -1)
							canvas.drawRoundRect(rect, 10, 10, mPaint);
						mPaint.setColor(Color.WHITE);
						Rect bounds = new Rect();
						int sum = 0;
						String showTitle = Event_title_1.get(index);
						// 標題超過格子寬度時截斷
						for (int i = 0; i < Event_title_1.get(index).length(); i++)
						{
							mPaint.getTextBounds(Event_title_1.get(index), i, i + 1, bounds);
							sum += bounds.width();
							if (sum > checkW)
							{
								// Stops at the first character whose running width passes checkW
								// and keeps the text before it. For example, an overflow at i = 5
								// shows the first five characters.
								showTitle = Event_title_1.get(index).substring(0, i);
								break;
							}
						}
						// Hidden cells still go through the truncation loop but get no text.
						if (notDrawDate[index] != -1)
							if (festivalDate.get(index).equals("") == false && CalendarSettings.isHoliday == true)
								canvas.drawText(showTitle, w * (index % 7) + touchRect.x + title_1_new_x, h
										* (index / 7) + touchRect.y + title_1_new_y, mPaint);
							else
								canvas.drawText(showTitle, w * (index % 7) + touchRect.x + title_1_x, h * (index / 7)
										+ touchRect.y + title_1_y, mPaint);

						// The second title uses its own festival and no-festival offsets and is
						// truncated by the same checkW rule.
						if (Event_title_2.get(index).equals("") == false)
						{

							if (festivalDate.get(index).equals("") == false && CalendarSettings.isHoliday == true)
								rect = new RectF(w * (index % 7) + touchRect.x + title_2_new_rx, h * (index / 7)
										+ touchRect.y + title_2_new_ry, w * (index % 7) + touchRect.x + w
										+ title_2_new_rw, h * (index / 7) + touchRect.y + h / 4 + title_2_new_rh);
							else
								rect = new RectF(w * (index % 7) + touchRect.x + title_2_rx, h * (index / 7)
										+ touchRect.y + title_2_ry, w * (index % 7) + touchRect.x + w + title_2_rw, h
										* (index / 7) + touchRect.y + h / 4 + title_2_rh);
							mPaint.setColor(Event_color_2.get(index));

							if (index > notDrawDate.length - 1)
								return;
							if (notDrawDate[index] != -1)
								canvas.drawRoundRect(rect, 10, 10, mPaint);

							mPaint.setColor(Color.WHITE);
							Rect bounds2 = new Rect();
							int sum2 = 0;
							String showTitle2 = Event_title_2.get(index);
							for (int i = 0; i < Event_title_2.get(index).length(); i++)
							{
								mPaint.getTextBounds(Event_title_2.get(index), i, i + 1, bounds2);
								sum2 += bounds2.width();
								if (sum2 > checkW)
								{
									showTitle2 = Event_title_2.get(index).substring(0, i);
									break;
								}
							}
							if (notDrawDate[index] != -1)
								if (festivalDate.get(index).equals("") == false && CalendarSettings.isHoliday == true)
									canvas.drawText(showTitle2, w * (index % 7) + touchRect.x + title_2_new_x, h
											* (index / 7) + touchRect.y + title_2_new_y, mPaint);
								else
									canvas.drawText(showTitle2, w * (index % 7) + touchRect.x + title_2_x, h * (index / 7)
											+ touchRect.y + title_2_y, mPaint);

						}

						// 有節日時不顯示第三個事件
						if (Event_title_3.get(index).equals("") == false
								&& (festivalDate.get(index).equals("") || CalendarSettings.isHoliday == false))
						{
							// The third slot has only one set of offsets, because it is never
							// drawn while a festival is shown.
							rect = new RectF(w * (index % 7) + touchRect.x + title_3_rx, h * (index / 7)
									+ touchRect.y + title_3_ry, w * (index % 7) + touchRect.x + w + title_3_rw, h
									* (index / 7) + touchRect.y + h / 4 + title_3_rh);
							mPaint.setColor(Event_color_3.get(index));

							if (index > notDrawDate.length - 1)
								return;
							if (notDrawDate[index] != -1)
								canvas.drawRoundRect(rect, 10, 10, mPaint);

							mPaint.setColor(Color.WHITE);
							Rect bounds3 = new Rect();
							int sum3 = 0;
							String showTitle3 = Event_title_3.get(index);
							for (int i = 0; i < Event_title_3.get(index).length(); i++)
							{
								mPaint.getTextBounds(Event_title_3.get(index), i, i + 1, bounds3);
								sum3 += bounds3.width();
								if (sum3 > checkW)
								{
									showTitle3 = Event_title_3.get(index).substring(0, i);
									break;
								}
							}
							if (notDrawDate[index] != -1)
								canvas.drawText(showTitle3, w * (index % 7) + touchRect.x + title_3_x, h
										* (index / 7) + touchRect.y + title_3_y, mPaint);
						}
					}
				}
			}
		}

	}

	/**
	 * Draws the diary bitmap on every visible cell whose hasDiary entry is true. The loop also
	 * indexes notDrawDate, so hasDiary must have at most 42 entries.
	 */
	public void drawDiary(Canvas canvas)
	{
		if (hasDiary != null)
		{
			for (int i = 0; i < hasDiary.size(); i++)
			{
				if (hasDiary.get(i) && notDrawDate[i] != -1)
				{
					canvas.drawBitmap(hasdiaryImage, w * (i % 7) + touchRect.x + diary_x, h * (i / 7) + touchRect.y
							+ diary_y, mPaint);
				}
			}
		}
	}

	/**
	 * 顯示今天的底色與日期
	 * 
	 * @param canvas
	 *            canvas
	 */
	public void drawDays(Canvas canvas)
	{

		// The color for today's background depends on the month being shown.
		if (thisMonth == 6)
		{
			mPaint.setColor(JuneColor);
		} else if (thisMonth == 10)
		{
			mPaint.setColor(OctoberColor);
		} else if (thisMonth == 12)
		{
			mPaint.setColor(DecemberColor);
		} else
			mPaint.setColor(JuneColor);
		if (todayMonth)
		{
			Rect selectRect_1 = new Rect();
			// The today index maps to a cell the same way as any other index; for example, today =
			// 10 gives column 3 and row 1.
			selectRect_1.left = touchRect.x + (today % 7) * w;
			selectRect_1.top = touchRect.y + (today / 7) * h;
			selectRect_1.right = touchRect.x + ((today % 7) + 1) * w;
			selectRect_1.bottom = touchRect.y + ((today / 7) + 1) * h;
			canvas.drawRect(selectRect_1, mPaint);
		}

		mPaint.setAlpha(255);
		for (int i = 0; i < 42; i++)
		{
			mPaint.setColor(Color.BLACK);
			// drawDate is null before the first setDays, in which case nothing is drawn.
			if (drawDate[i] == null)
				break;
			// Weekend numbers are red. In a Sunday-first layout that is columns 0 and 6, and in a
			// Monday-first layout columns 5 and 6, which are Saturday and Sunday in both cases.
			if (CalendarSettings.isStartBySunday == true)
			{
				if (i % 7 == 0 || i % 7 == 6)
				{
					mPaint.setColor(Color.RED);
				}
			} else
			{
				if (i % 7 == 5 || i % 7 == 6)
				{
					mPaint.setColor(Color.RED);
				}
			}

			// A flag of 0 means setDays has not filled the cell, because setDays writes only 1 or
			// -1.
			if (notDrawDate[i] == 0)
				mPaint.setColor(notThisMonthColor);

			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(day_textSize);
			// Cells flagged -1 keep their number in drawDate but are not drawn.
			if (notDrawDate[i] != -1)
				canvas.drawText(drawDate[i], w * (i % 7) + touchRect.x + date_x, h * (i / 7) + touchRect.y + date_y,
						mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The selection is painted first so that day numbers and event content are drawn over it.
		mPaint.setColor(selectColor);
		if (touchDown)
		{
			// Within one row, the range runs from the smaller column to the larger one, including
			// both ends.
			if (move_row == start_row)
			{
				if (move_col >= start_col)
				{
					Rect selectRect_1 = new Rect();
					selectRect_1.left = touchRect.x + (start_col) * w;
					selectRect_1.top = touchRect.y + (start_row) * h;
					selectRect_1.right = touchRect.x + ((move_col + 1)) * w;
					selectRect_1.bottom = touchRect.y + ((start_row + 1)) * h;
					canvas.drawRect(selectRect_1, mPaint);
				} else
				{
					Rect selectRect_1 = new Rect();
					selectRect_1.left = touchRect.x + (move_col) * w;
					selectRect_1.top = touchRect.y + (start_row) * h;
					selectRect_1.right = touchRect.x + ((start_col + 1)) * w;
					selectRect_1.bottom = touchRect.y + ((start_row + 1)) * h;
					canvas.drawRect(selectRect_1, mPaint);
				}
			} else if (move_row > start_row)
			{
				// Dragging downward fills the start cell to the end of its row, then the whole
				// rows in between, then the final row up to the move cell. For example, start_row
				// 1 and move_row 3 give one full row (row 2).
				int count = move_row - start_row;
				// 下拉此列
				// 拉到下一列

				Rect selectRect_1 = new Rect();
				selectRect_1.left = touchRect.x + (start_col) * w;
				selectRect_1.top = touchRect.y + (start_row) * h;
				selectRect_1.right = touchRect.x + (start_col) * w + (7 - start_col) * w;
				selectRect_1.bottom = touchRect.y + ((start_row + 1)) * h;
				canvas.drawRect(selectRect_1, mPaint);
				for (int i = 0; i < count - 1; i++)
				{
					Rect selectRect_ = new Rect();
					selectRect_.left = touchRect.x;
					selectRect_.top = touchRect.y + (start_row + i + 1) * h;
					selectRect_.right = touchRect.x + w * 7;
					selectRect_.bottom = touchRect.y + ((start_row + i + 1 + 1)) * h;
					canvas.drawRect(selectRect_, mPaint);
				}

				Rect selectRect_3 = new Rect();
				selectRect_3.left = touchRect.x;
				selectRect_3.top = touchRect.y + (move_row) * h;
				selectRect_3.right = touchRect.x + ((move_col + 1)) * w;
				selectRect_3.bottom = touchRect.y + ((move_row + 1)) * h;
				canvas.drawRect(selectRect_3, mPaint);
			} else
			{
				// Dragging upward fills the start row from the left edge through the start cell,
				// then every full row in between, then the move row from the move cell to the
				// right edge. For example, start_row 4 and move_row 2 give one full row (row 3).
				int count = start_row - move_row;
				// 上拉此列
				// 拉到上一列
				Rect selectRect_1 = new Rect();
				selectRect_1.left = touchRect.x;
				selectRect_1.top = touchRect.y + (start_row) * h;
				selectRect_1.right = touchRect.x + w + (start_col) * w;
				selectRect_1.bottom = touchRect.y + ((start_row + 1)) * h;
				canvas.drawRect(selectRect_1, mPaint);

				for (int i = 0; i < count - 1; i++)
				{
					Rect selectRect_ = new Rect();
					selectRect_.left = touchRect.x;
					selectRect_.top = touchRect.y + (move_row + i + 1) * h;
					selectRect_.right = touchRect.x + w * 7;
					selectRect_.bottom = touchRect.y + ((move_row + i + 1 + 1)) * h;
					canvas.drawRect(selectRect_, mPaint);
				}

				Rect selectRect_3 = new Rect();
				selectRect_3.left = touchRect.x + (move_col) * w;
				selectRect_3.top = touchRect.y + (move_row) * h;
				selectRect_3.right = touchRect.x + (move_col) * w + (7 - move_col) * w;
				selectRect_3.bottom = touchRect.y + ((move_row + 1)) * h;
				canvas.drawRect(selectRect_3, mPaint);

			}

		} else
		{
			// Without a drag, only the start cell is highlighted; before any touch that is cell 0,
			// since the fields start at 0.
			Rect selectRect_1 = new Rect();
			selectRect_1.left = touchRect.x + start_col * w;
			selectRect_1.top = touchRect.y + start_row * h;
			selectRect_1.right = touchRect.x + (start_col + 1) * w;
			selectRect_1.bottom = touchRect.y + (start_row + 1) * h;
			canvas.drawRect(selectRect_1, mPaint);
		}

		drawDays(canvas);
		// While isRunning or isClick is set, only the selection and the day numbers are drawn.
		if (isRunning == false && isClick == false)
		{
			drawEventCounts(canvas);
			drawDiary(canvas);
			drawEvent(canvas);
			drawShowMode(canvas);
		}
	}

}
