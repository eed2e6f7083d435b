/*
 * Defines a three-column table of named dates, building the names first because the SQL fragments
 * are derived from them by index; only the last fragment, "date TEXT", has no trailing comma.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class ChineseDayRemindTable extends DBTable{
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	public String name;
	public ChineseDayRemindTable(){
		this.setTableKeyList();
		setCreateTableCmd();
	}
	@Override
	public void setName(String tableName){
		name = tableName;
	}
	@Override
	public String getName(){
		return name;
	}
	@Override
	public List<String> getCreateTableCmd() {
		return CREATE_TABLE_CMD_LIST;
	}
	@Override
	public List<String> getTableKey() {
		return KEY_LIST;
	}
	public void setCreateTableCmd() {
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		final String SPACE = " ";
		final String COMMA = ",";
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT");
	}
	/**
	 * Calling this again swaps in a new list; references returned earlier by getTableKey still
	 * point at the old one.
	 */
	public void setTableKeyList() {
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("date_name");
		KEY_LIST.add("date");
	}

}
