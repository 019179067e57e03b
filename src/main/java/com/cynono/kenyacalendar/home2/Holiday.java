/*
 * One holiday row; month counts from 0, date is day of month.
 */
package com.cynono.kenyacalendar.home2;

public class Holiday {
    public long id;
    public int year;
    public int month;
    public int date;
    public String event;
}
