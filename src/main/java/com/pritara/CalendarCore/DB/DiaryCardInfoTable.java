/*
 * Describes a ten-column table for DatabaseHelper: an ordered list of column names and a matching
 * list of create-table pieces, both built in the constructor. The order of KEY_LIST is the
 * contract DatabaseHelper relies on, since it addresses columns by index. The table name is
 * supplied later through setName.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class DiaryCardInfoTable extends DBTable{
	private List<String> KEY_LIST;
	private List<String> CREATE_TABLE_CMD_LIST;
	public String name;

	public DiaryCardInfoTable() {
		// Keys must be built first, because setCreateTableCmd reads KEY_LIST.
		setTableKeyList();
		setCreateTableCmd();
	}
	
	@Override
	public void setName(String tableName) {
		this.name = tableName;
	}
	
	@Override
	public String getName() {
		return this.name;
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
		String SPACE = " ";
		String COMMA = ",";
		
		// Every piece but the last ends with a comma, because createTable joins them with nothing
		// between.
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + SPACE + "TEXT" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + SPACE + "INTEGER" + COMMA);
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + SPACE + "BLOB");
	}
	
	public void setTableKeyList() {
		KEY_LIST = new ArrayList<String>();
		
    	// Index 0 is "_ID", which lets DatabaseHelper.insert skip it for an auto-assigned id.
    	KEY_LIST.add("_ID");
    	KEY_LIST.add("Diary_ID");
    	KEY_LIST.add("background");
    	KEY_LIST.add("card_index");
    	KEY_LIST.add("imgPath");
    	KEY_LIST.add("x");
    	KEY_LIST.add("y");
    	KEY_LIST.add("degrees");
    	KEY_LIST.add("zoom");
    	KEY_LIST.add("imgContent");
	}
}
