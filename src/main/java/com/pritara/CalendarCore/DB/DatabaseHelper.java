/*
 * Wraps one SQLite database file and runs every data method against a single current table
 * description that setTable picks, so setTable must come first. Callers pass values and column
 * indexes in the order of that table's key list, and key 0 is the row id that update, delete and
 * insertEvent match on. The generic query and union methods flatten each row into one string
 * joined by SPLIT_STRING, while the event methods build EventFormat objects from fixed cursor
 * positions. onCreate makes no tables; createTable builds the current one from its command pieces
 * when called.
 */
package com.pritara.CalendarCore.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pritara.CalendarCore.event.EventFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Log tag, the fully qualified class name.
	 */
	public final String DEBUG = DatabaseHelper.class.getName();
	/**
	 * Opened writable in the constructor; query, loadImage and queryEvent replace it with
	 * getReadableDatabase(), and every later call uses whichever instance was stored last.
	 */
	private SQLiteDatabase db;
	/**
	 * Stays null until setTable runs; createTable checks for that, but the other methods
	 * dereference it directly and would throw.
	 */
	private DBTable actionTable  = null;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "iGameCalendar.db";
	/**
	 * Appended after every column, the last included, so a row of "a" and "b" becomes
	 * "apritara_splitbpritara_split".
	 */
	public static final String SPLIT_STRING = "pritara_split";
	/**
	 * Stands in for an empty string column; an SQL NULL instead becomes the text "null" through
	 * string concatenation.
	 */
	public static final String NULL_STRING = "pritara_null";

	/**
	 * The name and version arguments are ignored in favour of DATABASE_NAME and DATABASE_VERSION;
	 * opening the writable database here lets SQLiteOpenHelper run onCreate or onUpgrade before
	 * any query.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		db = this.getWritableDatabase();
	} 
	
	/**
	 * Replaces the table that all later calls on this helper act on; the name is set after
	 * DBFactory builds the description.
	 */
	public void setTable(String tableName){
		actionTable = DBFactory.createTable(tableName);
		actionTable.setName(tableName);
	}
		
	@Override
	public void onCreate(SQLiteDatabase database){
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.i(DEBUG, "onUpgrade");
		// Only the "config" table is dropped, and since onCreate makes nothing it returns only
		// when createTable is run for it again.
		database.execSQL("DROP TABLE IF EXISTS " + "config");
		onCreate(database);
	}
	
	/**
	 * queryShow holds indexes into the key list, queryCondition binds to the ? marks in queryKey,
	 * and orderKey is the ORDER BY text; each result row comes back as one joined string.
	 */
	public List<Object> query(int[] queryShow, String[] queryCondition, String queryKey, String orderKey){
		List<Object> queryResult;	
		this.db = getReadableDatabase();
		String[] columns = new String[queryShow.length];
		int i=0;
				
		for(i=0; i<queryShow.length; i++){
			columns[i] = actionTable.getTableKey().get(queryShow[i]);
		}
		Cursor result = null;
		
		String [] parms = null;
		// A null condition passes null selection arguments, so queryKey must then contain no ?
		// marks.
		if (queryCondition != null) {
			parms = new String [queryCondition.length];
			for (i=0; i < queryCondition.length; i++) {
				parms[i] = queryCondition[i];
			}
		}
		result = this.db.query(actionTable.getName(), columns, queryKey, parms, 
								null, null, orderKey);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		result.moveToFirst();
		queryResult = new ArrayList<Object>();
		while(!result.isAfterLast()){
			String oneResult = "";
			
			for(i=0; i<queryShow.length; i++){
				// Cursor position i matches columns[i], because the projection was built in
				// queryShow order.
				String addString = result.getString(i);
				if (addString != null) {
					if (addString.compareTo("") == 0) {
						addString = NULL_STRING;
					}
				}
				// Example: title "Run" and empty content give
				// "Runpritara_splitpritara_nullpritara_split".
				oneResult += addString + SPLIT_STRING;
			}
			
			queryResult.add(oneResult);
			result.moveToNext();
		}
		
		result.close();
		return queryResult;
	}
	
	/**
	 * Values are positional against the key list, and more values than keys throws; when key 0 is
	 * "_ID" and the first value is the text "null", that column is left out so SQLite assigns the
	 * id.
	 */
	public void insert(List<String> insertValue){
		boolean autoIncrement = false;
		ContentValues cv = new ContentValues();
		
		// The key is compared by reference, which matches the "_ID" string literal that the table
		// classes add.
		if (this.actionTable.getTableKey().get(0)=="_ID" && insertValue.get(0).equals("null") ) {
			autoIncrement = true;
		}
		
		for(int i=0; i<insertValue.size(); i++){
			if(i==0){
				//only first key with autoIncrement
				if (autoIncrement == false) {
					cv.put(actionTable.getTableKey().get(i), insertValue.get(i));
				}
			}else{
				cv.put(actionTable.getTableKey().get(i), insertValue.get(i));
			}
		}
		
		this.db.insert(actionTable.getName(), null, cv);
	}
	
	/**
	 * The first value is both written back and used as the row id in the WHERE text; it is
	 * concatenated unquoted, so it must be a number or already quoted SQL.
	 */
	public void update(List<String> updateValue){
		// Example: key "_ID" and first value "5" give the clause _ID=5.
		String updateCmd = actionTable.getTableKey().get(0) + "=" + updateValue.get(0);
		ContentValues cv = new ContentValues();
		
		for(int i=0; i<updateValue.size(); i++){
			cv.put(actionTable.getTableKey().get(i), updateValue.get(i));
		}
		this.db.update(actionTable.getName(), cv, updateCmd, null);
	}
	
	// for image insert
	public void insert(List<String> insertValue, byte[] inputByte){
		// Follows the same id rule as the text-only insert above, with column positions taken from
		// the current key list.
		boolean autoIncrement = false;
		ContentValues cv = new ContentValues();
			
		if (this.actionTable.getTableKey().get(0) == "_ID" 
			&& insertValue.get(0).equals("null") ) {
			autoIncrement = true;
		}
		for(int i=0; i<insertValue.size(); i++){
			if(i==0){
				if (autoIncrement == false) {
					cv.put(this.actionTable.getTableKey().get(i), insertValue.get(i));
				}
			}else{
				// The marker "PritaRa_Bitmap" at any position after the first is replaced by
				// inputByte, stored as a blob.
				if (insertValue.get(i).equals("PritaRa_Bitmap")) {
					cv.put(this.actionTable.getTableKey().get(i), inputByte);
				} else {
					cv.put(this.actionTable.getTableKey().get(i), insertValue.get(i));
				}
			}
		}
		db.insert(actionTable.getName(), null, cv);
	}
	
	/**
	 * Only the listed columns change, and updateKey must hold at least as many names as
	 * updateValue; ID is concatenated unquoted into the WHERE text.
	 */
	public void update(String ID, List<String> updateKey, List<String> updateValue){
		String updateCmd = actionTable.getTableKey().get(0) + "=" + ID;
		ContentValues cv = new ContentValues();
		
		for(int i=0; i<updateValue.size(); i++){
			cv.put(updateKey.get(i), updateValue.get(i));
		}
		this.db.update(actionTable.getName(), cv, updateCmd, null);
	}
	
	/**
	 * With a single subquery buildUnionQuery yields just that SELECT, and the cursor's row count
	 * is returned.
	 */
	public int getCount(){
		String[]subQueries = new String[1];
		subQueries[0] = "SELECT * FROM "+actionTable.getName();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sql = qb.buildUnionQuery(subQueries, null, null);		
		Cursor result = this.db.rawQuery(sql, null);
		
		int count = result.getCount();
		result.close();
		
		return count;
	}
	
	/**
	 * Returns true when at least one row with the given first-key value was removed.
	 */
	public boolean delete(String rowId){
	    return this.db.delete(actionTable.getName(), actionTable.getTableKey().get(0) + "=" + rowId, null) > 0;
	}
	
	/**
	 * deleteCommand is raw WHERE text; null removes every row of the table.
	 */
	public boolean deleteUseCommand(String deleteCommand){
	    return this.db.delete(actionTable.getName(), deleteCommand, null) > 0;
	}
	
	/**
	 * The pieces are joined with nothing between them, so each piece but the last must end with
	 * its own comma; "if not exists" leaves an existing table as it is, column changes included.
	 */
	public void createTable(){
		if (actionTable != null) {
			String cmd = "";
			for (int i=0; i < actionTable.getCreateTableCmd().size(); i++) {
				cmd += actionTable.getCreateTableCmd().get(i);
			}
			String DATABASE_CREATE_TABLE = " create table if not exists "
		        		+ actionTable.getName() + "(" + cmd + ");";
			
			db.execSQL(DATABASE_CREATE_TABLE);
		}
	}
	
	/**
	 * Column names come from the current table's key list but are selected from both tables, and
	 * likeKey is raw WHERE text placed in both; orderKey sorts the combined result, and UNION
	 * collapses rows that are identical across the two.
	 */
	public List<Object> union(String table1, String table2, int[] queryShow, String likeKey, String orderKey){
		List<Object> queryResult;
		
		int i=0;
		String[] columns = new String[queryShow.length];   
		String queryShowText = "";
		
	    // Example: indexes {1,3} on the sticker table give "Diary_ID,imgPath".
	    for(i=0; i<queryShow.length; i++){
	    	columns[i] = actionTable.getTableKey().get(queryShow[i]);
	    	if (i == queryShow.length-1){
	    		queryShowText +=columns[i];
	    	}
	    	else{
	    		queryShowText +=columns[i]+",";
	    	}
	    }
	    
	    String[]subQueries = new String[2];
	    subQueries[0] = "SELECT "+queryShowText+" FROM " + table1 + " WHERE "+likeKey;
	    subQueries[1] = "SELECT "+queryShowText+" FROM " + table2 + " WHERE "+likeKey; 
	          
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    String sql = qb.buildUnionQuery(subQueries, orderKey, null);
	
	    Cursor result = this.db.rawQuery(sql, null);
	    result.moveToFirst();
		queryResult = new ArrayList<Object>();
		
		// Rows are flattened exactly as in query, including the NULL_STRING substitution.
		while(!result.isAfterLast()){
			String oneResult = "";
			
			for(i=0; i<queryShow.length; i++){
				String addString = result.getString(i);
				if (addString != null && addString.compareTo("") == 0) {
					addString = NULL_STRING;
				}
				oneResult += addString + SPLIT_STRING;
			}
			queryResult.add(oneResult);
			result.moveToNext();
		}
		
		result.close();
		return queryResult;	    
	}	
	
	/**
	 * Writes fileName to the first key's column and the bytes to the second; other columns keep
	 * their defaults.
	 */
	public void saveImage(String fileName, byte[] insertByte){
		ContentValues cv = new ContentValues();
		
		cv.put(actionTable.getTableKey().get(0), fileName);
		cv.put(actionTable.getTableKey().get(1), insertByte);
		
		db.insert(actionTable.getName(), null, cv);
	}
	
	/**
	 * Builds the same query as query, but only cursor column 0 is read, so queryShow[0] must name
	 * the column that holds the image bytes.
	 */
	public Bitmap loadImage(int[] queryShow, String[] queryCondition, 
			String queryKey, String orderKey){
		this.db = getReadableDatabase();
		String[] columns = new String[queryShow.length];
		int i=0;
				
		for(i=0; i<queryShow.length; i++){
			columns[i] = actionTable.getTableKey().get(queryShow[i]);
		}
		Cursor result = null;
		
		String [] parms = null;
		if (queryCondition != null) {
			parms = new String [queryCondition.length]; 
			for (i=0; i < queryCondition.length; i++) {
				parms[i] = queryCondition[i];
			}
		}
		result = this.db.query(actionTable.getName(), columns, queryKey, parms, 
								null, null, orderKey);
		result.moveToFirst();
		
		// only the first row's first column is decoded
		Bitmap bmpout = null;
		if(!result.isAfterLast()){
			byte[] in = result.getBlob(0);
			
			if (in != null) {
				// BitmapFactory returns null for bytes it cannot decode, so callers get null for
				// no row, a NULL blob or unreadable data.
				bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
			}
		}
		
		result.close();
		return bmpout;
	}	
	
	// Event function
	public void insertEvent(EventFormat saveEvent, String ID, boolean update){
		// Reads keys by fixed positions 0 to 20, so the current table needs at least 21 keys;
		// positions 2, 7, 11, 12, 15 and 16 are always written as NULL.
		ContentValues cv = new ContentValues();
		
		cv.put(actionTable.getTableKey().get(0), ID);
		cv.put(actionTable.getTableKey().get(1), saveEvent.getTitle());
		cv.putNull(actionTable.getTableKey().get(2));
		cv.put(actionTable.getTableKey().get(3), saveEvent.getStartDate());
		cv.put(actionTable.getTableKey().get(4), saveEvent.getEndDate());
		cv.put(actionTable.getTableKey().get(5), saveEvent.getStartTime());
		cv.put(actionTable.getTableKey().get(6), saveEvent.getEndTime());
		cv.putNull(actionTable.getTableKey().get(7));
		cv.put(actionTable.getTableKey().get(8), saveEvent.getRepeatSelected());
		
		// An empty repeat-end date stores NULL and a sum of 0; a null value here would throw,
		// since equals is called on it.
		if (saveEvent.getRepeatToOneDate().equals("")) {
			cv.putNull(actionTable.getTableKey().get(9));
			cv.put(actionTable.getTableKey().get(20), 0);
		}
		else {
			cv.put(actionTable.getTableKey().get(9), saveEvent.getRepeatToOneDate());
			cv.put(actionTable.getTableKey().get(20), saveEvent.getRepeatDateSum());
		}
		
		cv.put(actionTable.getTableKey().get(10), saveEvent.getRemindSelected());
		cv.putNull(actionTable.getTableKey().get(11));
		cv.putNull(actionTable.getTableKey().get(12));
		cv.put(actionTable.getTableKey().get(13), saveEvent.getContent());
		cv.put(actionTable.getTableKey().get(14), saveEvent.getCategory());
		cv.putNull(actionTable.getTableKey().get(15));
		cv.putNull(actionTable.getTableKey().get(16));
		// The boolean is stored as 1 or 0, which queryEvent reads back with getInt.
		cv.put(actionTable.getTableKey().get(17), saveEvent.isAllDay());
		cv.put(actionTable.getTableKey().get(18), saveEvent.getStartDateSum());			//StartDateSum
		cv.put(actionTable.getTableKey().get(19), saveEvent.getEndDateSum());			//EndDateSum
		
		// With update set, every column of the row whose first key equals ID is replaced;
		// otherwise a new row is added carrying that ID.
		if (update) {
			String updateCmd = actionTable.getTableKey().get(0) + "=" + ID;
			this.db.update(actionTable.getName(), cv, updateCmd, null);
		} else {
			this.db.insert(actionTable.getName(), null, cv);
		}
	}
	
	// Event function
	public List<EventFormat> queryEvent(int[] queryShow, String[] queryCondition, String queryKey, String orderKey){
		// Values are read by fixed cursor positions 0 to 17 whatever queryShow says, so queryShow
		// must list at least the first 18 keys in key order.
		List<EventFormat> queryResult;	
		this.db = getReadableDatabase();
		String[] columns = new String[queryShow.length];
		int i=0;
				
		for(i=0; i<queryShow.length; i++){
			columns[i] = actionTable.getTableKey().get(queryShow[i]);
		}
		Cursor result = null;
		
		String [] parms = null;
		if (queryCondition != null) {
			parms = new String [queryCondition.length]; 
			for (i=0; i < queryCondition.length; i++) {
				parms[i] = queryCondition[i];
			}
		}
		result = this.db.query(actionTable.getName(), columns, queryKey, parms, 
								null, null, orderKey);
		result.moveToFirst();
		queryResult = new ArrayList<EventFormat>();
		
		while(!result.isAfterLast()){
			EventFormat event = new EventFormat();
			for(i=0; i<queryShow.length; i++){
				event.setID(result.getString(0));
				event.setTitle(result.getString(1));
				
				String startDate = result.getString(3);
				String endDate = result.getString(4);				
				
				event.setStartDate(startDate);
				event.setEndDate(endDate);
				
				// Dates are expected as year-month-day joined by '-'; fewer than three parts or a
				// non-numeric part throws, and a month of 3 is stored as 2.
				String[] startDatesplitResult = startDate.split("-");
				int startDateYear = Integer.parseInt(startDatesplitResult[0]);
				int startDateMonth = Integer.parseInt(startDatesplitResult[1]);
				int startDateDay = Integer.parseInt(startDatesplitResult[2]);
				
				event.setStartYear(startDateYear);
				event.setStartMonth(startDateMonth - 1);
				event.setStartDay(startDateDay);
				
				String[] endDatesplitResult = endDate.split("-");
				int endDateYear = Integer.parseInt(endDatesplitResult[0]);
				int endDateMonth = Integer.parseInt(endDatesplitResult[1]);
				int endDateDay = Integer.parseInt(endDatesplitResult[2]);
				
				event.setEndYear(endDateYear);
				event.setEndMonth(endDateMonth - 1);
				event.setEndDay(endDateDay);
				
				event.setStartTime(result.getString(5));
				event.setEndTime(result.getString(6));
				event.setRepeatSelected(result.getInt(8));
				// A NULL repeat-end date becomes "", matching what insertEvent treats as no end
				// date.
				if (result.getString(9) == null) {				
					event.setRepeatToOneDate("");
				}
				else {
					event.setRepeatToOneDate(result.getString(9));
				}
				event.setRemindSelected(result.getInt(10));
				event.setContent(result.getString(13));
				event.setCategory(result.getString(14));
				
				int isAllDay = result.getInt(17);
				// Only 1 counts as all-day; any other stored value gives false.
				if (isAllDay == 1) {
					event.setAllDay(true);
				}
				else {
					event.setAllDay(false);
				}
			}
			queryResult.add(event);
			result.moveToNext();
		}
		result.close();
		
		for (EventFormat e : queryResult) {
			// Logs each event's start day and time before sorting.
			Log.d("DatabaseHelper", 
					"dd hh mm : " + e.getStartDay() + " " + 
        			e.getStartTimeHr() + 
        			" " + e.getStartTimeMin() +
        			"- check : " + e.getStartTime());
			}
		
		// The comparator decides the final order. Because Collections.sort is stable, orderKey
		// only settles ties.
		Collections.sort(queryResult, new TimeComparator());
		
		return queryResult;
	}	
	
	/**
	 * Cursor positions are fixed: id, title, start date, end date, repeat, repeat end, content,
	 * category, start time, all-day, so queryShow must select ten such columns in that order; end
	 * time and reminder stay unset, and no TimeComparator sort is applied.
	 */
	public List<EventFormat> unionEvent(String table1, String table2, int[] queryShow, String likeKey, String orderKey){
		List<EventFormat> queryResult;
		
		int i=0;
		String[] columns = new String[queryShow.length];   
		String queryShowText = "";
		
	    for(i=0; i<queryShow.length; i++){
	    	columns[i] = actionTable.getTableKey().get(queryShow[i]);
	    	if (i == queryShow.length-1){
	    		queryShowText +=columns[i];
	    	}
	    	else{
	    		queryShowText +=columns[i]+",";
	    	}
	    }
	    
	    String[]subQueries = new String[2];
	    subQueries[0] = "SELECT "+queryShowText+" FROM " + table1 + " WHERE "+likeKey;
	    subQueries[1] = "SELECT "+queryShowText+" FROM " + table2 + " WHERE "+likeKey;
	          
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    String sql = qb.buildUnionQuery(subQueries, orderKey, null);
	
	    // Runs on the stored db without switching to a readable instance as queryEvent does.
	    Cursor result = this.db.rawQuery(sql, null);
	    result.moveToFirst();
		queryResult = new ArrayList<EventFormat>();
		
		while(!result.isAfterLast()){
			EventFormat event = new EventFormat();
			for(i=0; i<queryShow.length; i++){
				event.setID(result.getString(0));
				event.setTitle(result.getString(1));
				
				String startDate = result.getString(2);
				String endDate = result.getString(3);
				
				event.setRepeatSelected(result.getInt(4));
				if (result.getString(5) == null) {				
					event.setRepeatToOneDate("");
				}
				else {
					event.setRepeatToOneDate(result.getString(5));
				}
								
				event.setStartDate(startDate);
				event.setEndDate(endDate);
				event.setContent(result.getString(6));
				event.setCategory(result.getString(7));
				
				String[] startDatesplitResult = startDate.split("-");
				int startDateYear = Integer.parseInt(startDatesplitResult[0]);
				int startDateMonth = Integer.parseInt(startDatesplitResult[1]);
				int startDateDay = Integer.parseInt(startDatesplitResult[2]);
				
				event.setStartYear(startDateYear);
				event.setStartMonth(startDateMonth - 1);
				event.setStartDay(startDateDay);
				
				String[] endDatesplitResult = endDate.split("-");
				int endDateYear = Integer.parseInt(endDatesplitResult[0]);
				int endDateMonth = Integer.parseInt(endDatesplitResult[1]);
				int endDateDay = Integer.parseInt(endDatesplitResult[2]);
				
				event.setEndYear(endDateYear);
				event.setEndMonth(endDateMonth - 1);
				event.setEndDay(endDateDay);
				
				event.setStartTime(result.getString(8));
				
				int isAllDay = result.getInt(9);
				if (isAllDay == 1) {
					event.setAllDay(true);
				}
				else {
					event.setAllDay(false);
				}
			}
			queryResult.add(event);
			result.moveToNext();
		}
		
		result.close();
		return queryResult;	    
	}
}
