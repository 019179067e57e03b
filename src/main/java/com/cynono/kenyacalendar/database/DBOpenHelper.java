/*
 * Creates and opens the app's SQLite database, and on first creation runs the holiday and
 * history-day CREATE statements. getInstance hands all callers one shared helper.
 */
package com.cynono.kenyacalendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "INDONESIA_CALENDAR_DB";
    public static final int DATABASE_VERSION = 1;

    private static DBOpenHelper sInstance;

    public static DBOpenHelper getInstance(Context context) {
        if(sInstance == null) {
            // Built on the application context so the shared helper does not keep an activity
            // alive.
            sInstance = new DBOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // called when there is no database
        db.execSQL(HolidayTable.CREATE);
        db.execSQL(HistoryDayTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
