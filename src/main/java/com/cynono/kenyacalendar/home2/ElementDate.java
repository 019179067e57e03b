/*
 * Holds what one grid cell shows: its row i, column j and 1-based grid index, the date, the
 * colouring flags, and the holiday and history note texts.
 */
package com.cynono.kenyacalendar.home2;

public class ElementDate {
    public int i;
    public int j;
    public int scalarIndex;
    public int dayOfMonth;
    public int month;
    public int year;

    public int prevMonth;
    public int nextMonth;

    public boolean isToday = false;
    public boolean isHoliday = false;
    public boolean isHistoryDay = false;
    public boolean isPrevMonthDay = false;
    public boolean isNextMonthDay = false;
    public String event;
    public String eventHistory;
}
