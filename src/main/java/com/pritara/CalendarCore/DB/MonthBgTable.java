/*
 * Defines a two-column table holding a BLOB image for each integer Month key. The column names and
 * definition fragments are kept as index-matched lists filled once by the constructor.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class MonthBgTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public MonthBgTable(){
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
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "INTEGER PRIMARY KEY" + COMMA);   // month
        // The Image fragment is last, so it has no trailing comma. Concatenated directly after the
        // first fragment, it reads "Month INTEGER PRIMARY KEY,Image BLOB".
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "BLOB");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("Month");
        KEY_LIST.add("Image");
    }
}
