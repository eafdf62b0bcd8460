/*
 * Plain data for one calendar cell: a 1-based date and four display flags.
 */
package com.priveria.wisenetlife.android.common.calendar;

public class CalendarItem {
    public int year;
    public int month;
    public int day;

    public boolean isEnable;
    public boolean isRecord;
    public boolean isToday;
    public boolean isSelected;
}
