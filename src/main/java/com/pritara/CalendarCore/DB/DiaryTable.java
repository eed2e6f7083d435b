/*
 * Describes one table's schema as two parallel lists: the column names, and a definition fragment
 * for each column built from its name plus a type, such as a TEXT primary key first and a BOOLEAN
 * all_day column. The constructor fills both lists once. The getters then hand out the stored
 * lists, while the table name stays null until setName is called.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class DiaryTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public DiaryTable(){
        // Keys must be filled first, because setCreateTableCmd reads KEY_LIST by index and would
        // throw a NullPointerException if it ran while the list is still unset.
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
        // Returns the stored list itself, so a caller that edits it changes what every later
        // caller sees.
        return KEY_LIST;
    }

    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<>();
        String SPACE = " ";
        String COMMA = ",";
        // Fragment i uses KEY_LIST.get(i), so entry 0 becomes "_ID TEXT PRIMARY KEY,". Adding or
        // reordering a key needs a matching fragment here.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "TEXT PRIMARY KEY" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(10) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(11) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(12) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(13) + SPACE + "BOOLEAN" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(14) + SPACE + "TEXT");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("start_date");
        KEY_LIST.add("category");
        KEY_LIST.add("content");
        KEY_LIST.add("background");
        KEY_LIST.add("text_color");
        KEY_LIST.add("title");
        KEY_LIST.add("end_date");
        KEY_LIST.add("start_date_sum");
        KEY_LIST.add("end_date_sum");
        KEY_LIST.add("repeat");
        KEY_LIST.add("repeat_period");
        KEY_LIST.add("repeat_date_sum");
        KEY_LIST.add("all_day");
        KEY_LIST.add("start_time");

    }
}
