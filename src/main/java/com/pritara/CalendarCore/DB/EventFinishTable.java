/*
 * Holds the column names and matching definition fragments for a five-column table. Its integer
 * _ID is autoincremented, and it stores event_id, finish_date, start_date and finish_date_sum.
 * Both lists are built once in the constructor, keys first.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventFinishTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventFinishTable(){
        setTableKeyList();
        setCreateTableCmd();
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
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
        CREATE_TABLE_CMD_LIST = new ArrayList<>();
        String SPACE = " ";
        String COMMA = ",";
        // Entry 0 becomes "_ID INTEGER PRIMARY KEY autoincrement,". Each fragment but the last
        // ends in a comma, so joining them in order yields a comma-separated column list.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + SPACE + "INTEGER");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("event_id");
        KEY_LIST.add("finish_date");
        KEY_LIST.add("start_date");
        KEY_LIST.add("finish_date_sum");
    }
}
