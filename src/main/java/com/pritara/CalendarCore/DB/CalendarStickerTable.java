/*
 * Describes a ten-column sticker table as two parallel lists: column names, and SQL column
 * definitions derived from them by position. The constructor must fill the name list first,
 * because the definition builder reads it by index, and the table name stays null until setName is
 * called.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class CalendarStickerTable  extends DBTable{
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	public String name;
	public CalendarStickerTable(){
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
	 * Pairs each name with a type, giving fragments such as "_ID INTEGER PRIMARY KEY
	 * autoincrement,"; only the last, "zoom INTEGER", lacks a comma, so joining all ten yields a
	 * complete column list.
	 */
	public void setCreateTableCmd() {
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		final String SPACE = " ";
		final String COMMA = ",";
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + SPACE + "INTEGER");
	}
	/**
	 * The index order here fixes which type each column gets in setCreateTableCmd.
	 */
	public void setTableKeyList() {
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("pasteTime");
		KEY_LIST.add("imgPath");
		KEY_LIST.add("text");
		KEY_LIST.add("text_color");
		KEY_LIST.add("text_size");
		KEY_LIST.add("x");
		KEY_LIST.add("y");
		KEY_LIST.add("degrees");
		KEY_LIST.add("zoom");
	}
}
