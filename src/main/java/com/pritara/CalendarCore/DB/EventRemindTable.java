/*
 * Defines a two-column table keyed by _ID with an integer repeat_count. The column names and their
 * definition fragments are kept in index-matched lists built by the constructor.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventRemindTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventRemindTable(){
        // setTableKeyList runs first because the fragments read keys by index.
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
        // Produces "_ID LONG PRIMARY KEY,". The second fragment has no trailing comma because it
        // is the last column.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "LONG PRIMARY KEY" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "INTEGER");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("repeat_count");
    }
}
