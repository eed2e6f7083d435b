/*
 * Orders events by start time encoded as hour*100+minute. For example, 9:30 (930) sorts before
 * 14:05 (1405), giving a negative result.
 */
package com.pritara.CalendarCore.DB;

import com.pritara.CalendarCore.event.EventFormat;

import java.util.Comparator;

class TimeComparator implements Comparator<EventFormat> {
    @Override
    public int compare(EventFormat eventA, EventFormat eventB) {
        int valueA = eventA.getStartTimeHr() * 100 + eventA.getStartTimeMin();
        int valueB = eventB.getStartTimeHr() * 100 + eventB.getStartTimeMin();
        return valueA - valueB;
    }
}
