/*
 * One historyday row; month is 0-based, date is day of month.
 */
package com.cynono.kenyacalendar.home2;

public class HistoryDay {
    public long id;
    public int year;
    public int month;
    public int date;
    public String event;
}
