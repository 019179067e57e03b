/*
 * Reads and writes the historyday table, one row per day with year, 0-based month, day of month
 * and event text. A caller builds it on the shared helper and calls open to get a writable
 * database. It then checks, inserts or lists rows by year and month.
 */
package com.cynono.kenyacalendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cynono.kenyacalendar.home2.HistoryDay;

import java.util.ArrayList;

public class HistoryDayTable {
    public static final String TABLE_NAME = "historyday";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_YEAR = "YEAR";
    public static final String COLUMN_MONTH = "MONTH";
    public static final String COLUMN_DATE = "DATE";
    public static final String COLUMN_EVENT = "EVENT";

    /**
     * Column order here fixes the indexes that getAllByYearAndMonth reads: 0 ID, 1 YEAR, 2 MONTH,
     * 3 DATE, 4 EVENT.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + HistoryDayTable.TABLE_NAME
            + "(ID integer primary key autoincrement," +
            HistoryDayTable.COLUMN_YEAR + " integer not null, " +
            HistoryDayTable.COLUMN_MONTH + " integer not null, " +
            HistoryDayTable.COLUMN_DATE + " integer not null, " +
            HistoryDayTable.COLUMN_EVENT + " text" +
            ");";

    private SQLiteDatabase database;
    private DBOpenHelper dbHelper;

    public HistoryDayTable(DBOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Must run before any query or insert, since database stays null until then.
     */
    public void open() throws SQLiteException {
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper itself, which closes the database shared with every other table object
     * built on the same helper.
     */
    public void close() {
        dbHelper.close();
    }

    public boolean isThisYearExist(int year) {
        String query = "SELECT * FROM historyday WHERE YEAR="+year;

        Cursor cursor = database.rawQuery(query, null);
        // True once at least one row for the year exists; any stored day counts.
        boolean exist = cursor != null && cursor.moveToFirst();
        if(cursor != null) {
            cursor.close();
        }
        return exist;
    }

    public long insertHistoryDay(int date, int month, int year, String event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_MONTH, month);
        values.put(COLUMN_YEAR, year);
        values.put(COLUMN_EVENT, event);
        // Returns the new row ID, or -1 when SQLite refuses the row.
        return database.insert(TABLE_NAME, null, values);
    }

    public ArrayList<HistoryDay> getAllByYearAndMonth(int year, int month) {
        ArrayList<HistoryDay> historyDays = new ArrayList<>();
        String query = "SELECT * FROM historyday WHERE YEAR="+year+" AND MONTH="+month;

        Cursor cursor = database.rawQuery(query, null);
        if(cursor != null) {
            // An empty result gives an empty list, never null.
            while(cursor.moveToNext()) {
                HistoryDay historyDay = new HistoryDay();
                historyDay.id  = cursor.getLong(0);
                historyDay.year  = cursor.getInt(1);
                historyDay.month = cursor.getInt(2);
                historyDay.date  = cursor.getInt(3);
                historyDay.event = cursor.getString(4);
                historyDays.add(historyDay);
            }
            cursor.close();
        }
        return historyDays;
    }
}
