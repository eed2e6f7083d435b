/*
 * Abstract contract for a table: a settable name, SQL column-definition fragments and column
 * names.
 */
package com.pritara.CalendarCore.DB;

import java.util.List;

public abstract class DBTable {
	public abstract void setName(String name);
	public abstract String getName();
    public abstract List<String> getCreateTableCmd();
    public abstract List<String> getTableKey();
}
