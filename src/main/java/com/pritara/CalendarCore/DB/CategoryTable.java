/*
 * Defines a four-column category table: the constructor builds the column names, then derives the
 * SQL column fragments from them by index, so that order is required; the name stays null until
 * setName.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class CategoryTable extends DBTable {
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	public String name;
	public CategoryTable(){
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
	/**
	 * Yields "_ID INTEGER PRIMARY KEY autoincrement,", "title TEXT,", "color INTEGER," and "path
	 * TEXT", the last without a comma so the joined list ends cleanly.
	 */
	public void setCreateTableCmd() {
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		final String SPACE = " ";
		final String COMMA = ",";
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT");
	}
	public void setTableKeyList() {
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("title");
		KEY_LIST.add("color");
		KEY_LIST.add("path");
	
	}
	
}
