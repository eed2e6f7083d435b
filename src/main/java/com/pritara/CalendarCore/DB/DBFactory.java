/*
 * Maps a table name string to a new DBTable instance through a chain of equals checks, creating
 * one fresh object per call. The returned table's name is not set here, so callers must call
 * setName themselves.
 */
package com.pritara.CalendarCore.DB;

public class DBFactory {

	public static final String EVENT_TABLE = "event";

	public static final String DIARY_TABLE = "diary";
	
	public static final String CALENDAR_STICKER_TABLE = "calendarSticker";
	
	public static final String DIARY_STICKER_TABLE = "diarySticker";
	
	public static final String EVENT_FINISH_TABLE = "event_finish";
	
	public static final String EVENT_REMIND_TABLE = "event_remind";
	
	public static final String EVENT_CATEGORY_TABLE = "event_category";
	
	public static final String DIARY_CATEGORY_TABLE = "diary_category";
		
	public static final String EVENT_REPEAT_DELETE_TABLE = "event_repeat_delete";
	
	public static final String CHINESEDAY_REMIND_TABLE = "chineseday_remind";
	
	public static final String PASSWORD_TABLE = "password";
	
	public static final String DIARY_CARDINFO_TABLE = "diary_cardinfo";
	
	public static final String STORE_IMAGE_TABLE = "store_image";
	
	public static final String BABY_TABLE = "Baby";

	public static final String BABY_VACCINE_TABLE = "Vaccine";

	public static final String BABY_RECORD_TABLE = "Record";
	
	public static final String BABY_MONTHBG_TABLE = "MonthBg";


	/**
	 * Throws NullPointerException when tableName is null, since equals is called on it. Any name
	 * without a branch, such as BABY_TABLE, BABY_VACCINE_TABLE or BABY_RECORD_TABLE, returns null,
	 * so callers must check the result.
	 */
	public static DBTable createTable(String tableName){
		DBTable table = null;
		if(tableName.equals(EVENT_TABLE)){
			table = new EventTable();
		}
		else if(tableName.equals(DIARY_TABLE)){
			table = new DiaryTable();
		}
		else if(tableName.equals(CALENDAR_STICKER_TABLE)){
			table = new CalendarStickerTable();
		}
		else if(tableName.equals(DIARY_STICKER_TABLE)){
			table = new DiaryStickerTable();
		}
		else if(tableName.equals(EVENT_FINISH_TABLE)){
			table = new EventFinishTable();
		}
		else if(tableName.equals(EVENT_REMIND_TABLE)){
			table = new EventRemindTable();
		}
		else if(tableName.equals(EVENT_CATEGORY_TABLE) || tableName.equals(DIARY_CATEGORY_TABLE)){
			table = new CategoryTable();
		}
		else if(tableName.equals(EVENT_REPEAT_DELETE_TABLE)){
			table = new EventRepeatDeleteTable();
		}
		else if(tableName.equals(CHINESEDAY_REMIND_TABLE)){
			table = new ChineseDayRemindTable();
		}
		else if(tableName.equals(PASSWORD_TABLE)){
			table = new PasswordTable();
		}
		else if(tableName.equals(DIARY_CARDINFO_TABLE)){
			table = new DiaryCardInfoTable();
		}
		else if(tableName.equals(STORE_IMAGE_TABLE)){
			table = new StoreImageTable();
		}
		else if(tableName.equals(BABY_MONTHBG_TABLE)){
			table = new MonthBgTable();
		}
		return table;
	}	

}
