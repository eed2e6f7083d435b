/*
 * Defines a four-column table of event_id, start_date and delete_date rows under an
 * autoincremented integer _ID. The names and their definition fragments are stored as parallel
 * lists that the constructor fills in a fixed order.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventRepeatDeleteTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventRepeatDeleteTable(){
        // Order matters: setCreateTableCmd indexes into KEY_LIST, which is null until this call
        // creates it.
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
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY autoincrement" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT" + COMMA);
        // Index 3 is the last key, so this fragment ends without a comma.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT");

    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("event_id");
        KEY_LIST.add("start_date");
        KEY_LIST.add("delete_date");
    }
}
