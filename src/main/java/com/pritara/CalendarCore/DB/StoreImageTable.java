/*
 * Defines a two-column table that maps a TEXT imgPath primary key to BLOB imgContent. Column names
 * and definition fragments are kept in index-matched lists built by the constructor.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class StoreImageTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public StoreImageTable(){
        // Keys are set before fragments because setCreateTableCmd reads KEY_LIST.get(0) and
        // get(1), which would fail on the null list.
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
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "TEXT PRIMARY KEY" + COMMA);   // image Path
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "BLOB");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        KEY_LIST.add("imgPath");
        KEY_LIST.add("imgContent");
    }
}
