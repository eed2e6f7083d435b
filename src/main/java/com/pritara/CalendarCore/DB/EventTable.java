/*
 * Defines a 21-column event table: a TEXT _ID primary key, then title, location, dates and times,
 * timezone, repeat settings, two reminder slots, url, content, category, invitees, reply status,
 * an all_day flag and three *_sum integer columns. The constructor builds the ordered column-name
 * list, then derives an index-matched list of definition fragments from it. The getters return
 * these same lists, and name is null until setName assigns it.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventTable extends DBTable {
    public String name;
    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventTable(){
        // Keys come first because every fragment below looks up KEY_LIST by position.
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
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + SPACE + "TEXT PRIMARY KEY" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + SPACE + "TEXT" + COMMA);
        // Index 7 is timezone, stored as INTEGER. Index 8, repeat, is also INTEGER, and index 9,
        // repeat_period, is TEXT. The types follow positions, so inserting a key shifts every
        // later column onto the wrong type.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(10) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(11) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(12) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(13) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(14) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(15) + SPACE + "TEXT" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(16) + SPACE + "TEXT" + COMMA);
        // Index 17 is all_day, the only BOOLEAN column here.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(17) + SPACE + "BOOLEAN" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(18) + SPACE + "INTEGER" + COMMA);
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(19) + SPACE + "INTEGER" + COMMA);
        // Index 20, repeat_date_sum, closes the list without a comma.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(20) + SPACE + "INTEGER");

    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<>();
        // Positions 0 to 20 here must stay aligned with the fragments in setCreateTableCmd.
        KEY_LIST.add("_ID");
        KEY_LIST.add("title");
        KEY_LIST.add("location");
        KEY_LIST.add("start_date");
        KEY_LIST.add("end_date");
        KEY_LIST.add("start_time");
        KEY_LIST.add("end_time");
        KEY_LIST.add("timezone");
        KEY_LIST.add("repeat");
        KEY_LIST.add("repeat_period");
        KEY_LIST.add("remind_first");
        KEY_LIST.add("remind_second");
        KEY_LIST.add("url");
        KEY_LIST.add("content");
        KEY_LIST.add("category");
        KEY_LIST.add("invite_people");
        KEY_LIST.add("reply_status");
        KEY_LIST.add("all_day");
        KEY_LIST.add("start_date_sum");
        KEY_LIST.add("end_date_sum");
        KEY_LIST.add("repeat_date_sum");

    }
}
