/*
 * Hosts a pager of month pages for the current year, with a header for the month name and year and
 * Prev/Next buttons that step through months 0 to 11. At start it opens both tables on the shared
 * helper and seeds the year's data if it is missing. For 2016 the data comes from built-in lists
 * of holidays and history days; for any other year, holidays are fetched from a server on a
 * background thread. Page changes and button taps both update month and then call populateHeader,
 * which keeps the header and button visibility in step with the page.
 */
package com.cynono.kenyacalendar.home2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynono.kenyacalendar.R;
import com.cynono.kenyacalendar.database.DBOpenHelper;
import com.cynono.kenyacalendar.database.HistoryDayTable;
import com.cynono.kenyacalendar.database.HolidayTable;
import com.cynono.kenyacalendar.ui.DepthPageTransformer;
import com.cynono.kenyacalendar.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class Home2Activity extends FragmentActivity {
    private ViewPager viewPager;
    private CalendarPageAdapter adapter;
    private ImageView btnNext;
    private ImageView btnPrev;
    private TextView textHeader;

    /**
     * 0-based month of the shown page; starts as today's month and follows the pager.
     */
    private int month;
    /**
     * Set once from the clock at launch; nothing here changes it.
     */
    private int year;

    private DBOpenHelper dbOpenHelper;
    private HolidayTable holidayTable;
    private HistoryDayTable historyDayTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        initLayout();
        initData();
    }

    private void initLayout() {
        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        year  = calendar.get(Calendar.YEAR);

        dbOpenHelper = DBOpenHelper.getInstance(this);
        holidayTable = new HolidayTable(dbOpenHelper);
        holidayTable.open();

        historyDayTable = new HistoryDayTable(dbOpenHelper);
        historyDayTable.open();

        // 2016 has built-in lists for both tables. Other years get only holidays, from the server,
        // and no history days.
        if(year == 2016) {
            // Each table is seeded only when it holds no row for the year, so restarts don't
            // insert duplicates.
            if(!holidayTable.isThisYearExist(year)) {
                initHolidaysFromStatic();
            }

            if(!historyDayTable.isThisYearExist(year)) {
                initHistoryDayFromStatic();
            }
        }
        else {
            if(!holidayTable.isThisYearExist(year)) {
                initHolidaysFromServer();
            }
        }

        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        textHeader = findViewById(R.id.textHeader);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // The adapter gets the year; page position is used as the month index throughout this
        // class.
        adapter   = new CalendarPageAdapter(getSupportFragmentManager(), year);
        viewPager.setAdapter(adapter);
        // Both the scroll and select callbacks set month to the current page. While scrolling,
        // position is the left-most visible page, not the current one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                month = viewPager.getCurrentItem();
                populateHeader();
            }

            @Override
            public void onPageSelected(int position) {
                month = position;
                populateHeader();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // populateHeader hides Prev at month 0 and Next at 11, so these taps stay within 0
                // to 11.
                viewPager.setCurrentItem(month - 1);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(month + 1);
            }
        });
    }

    private void initData() {
        populateHeader();
        // Moves to today's month page; the header is filled first so it is right before any page
        // callback.
        viewPager.setCurrentItem(month);
    }

    /**
     * Buttons are hidden at the ends so stepping stays inside the year.
     */
    private void populateHeader() {
        String monthName = DateUtils.getMonthName(month);
        textHeader.setText(monthName+" "+year);
        if(month == 11) {
            btnNext.setVisibility(View.GONE);
        }
        else {
            btnNext.setVisibility(View.VISIBLE);
        }

        if(month == 0) {
            btnPrev.setVisibility(View.GONE);
        }
        else {
            btnPrev.setVisibility(View.VISIBLE);
        }
    }

    private void initHolidaysFromStatic() {
        // Arguments are day, 0-based month, year and name, so 11 is December and 5 is June.
        holidayTable.insertHoliday(1 , 0, 2016, "New Year's Day");
        holidayTable.insertHoliday(25, 2, 2016, "Good Friday");
        holidayTable.insertHoliday(28, 2, 2016, "Easter Monday");
        holidayTable.insertHoliday(1 , 4, 2016, "Labour Day/May Day");
        holidayTable.insertHoliday(2 , 4, 2016, "Labour Day/May Day observed");
        holidayTable.insertHoliday(1 , 5, 2016, "Madaraka Day");
        holidayTable.insertHoliday(1 , 6, 2016, "Eid al-Fitr");
        holidayTable.insertHoliday(20, 9, 2016, "Mashujaa Day");
        holidayTable.insertHoliday(12,11, 2016, "Jamhuri Day");
        holidayTable.insertHoliday(25,11, 2016, "Christmas Day");
        holidayTable.insertHoliday(26,11, 2016, "Boxing Day");
    }

    /**
     * Asks the holiday server (R.string.holiday_server_url) for this year's holidays, off the main
     * thread. Back on it, stores them and shows them on fresh pages. When the server can't be
     * reached or answers badly nothing is stored, so the next launch asks again.
     */
    private void initHolidaysFromServer() {
        // The year goes in as a query parameter on the configured server address.
        final String address = getString(R.string.holiday_server_url) + "?year=" + year;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread, keeping the network call off the main thread as
                // Android requires.
                final ArrayList<Holiday> holidays = fetchHolidays(address);
                if(holidays == null) {
                    return;
                }
                // Inserts and pager changes happen on the main thread, which owns the views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(Holiday holiday:holidays) {
                            // Stored under the activity's year, not any year the server sends.
                            holidayTable.insertHoliday(holiday.date, holiday.month, year, holiday.event);
                        }
                        // the pages read the table when they are made, so make them again
                        int shown = viewPager.getCurrentItem();
                        adapter = new CalendarPageAdapter(getSupportFragmentManager(), year);
                        viewPager.setAdapter(adapter);
                        // Puts the user back on the page shown before the adapter was replaced.
                        viewPager.setCurrentItem(shown);
                    }
                });
            }
        }).start();
    }

    /**
     * The server answers a JSON array of {"date":1,"month":0,"event":"New Year's Day"}, month
     * 0-based. Returns null when it can't be reached or the answer can't be read.
     */
    private ArrayList<Holiday> fetchHolidays(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten seconds each for connecting and for reading; a timeout is an IOException and
            // yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Anything but 200 counts as failure, so nothing is stored.
                if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                // Lines are joined without newlines, which JSON parsing doesn't need.
                for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                    body.append(line);
                }
                JSONArray array = new JSONArray(body.toString());
                ArrayList<Holiday> holidays = new ArrayList<>();
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Holiday holiday = new Holiday();
                    // A missing or non-numeric field throws JSONException, so one bad entry
                    // discards the whole answer.
                    holiday.date  = object.getInt("date");
                    holiday.month = object.getInt("month");
                    holiday.event = object.getString("event");
                    holidays.add(holiday);
                }
                return holidays;
            }
            finally {
                // Runs on every path out of the inner try, including the early returns.
                connection.disconnect();
            }
        }
        catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * History days exist only for 2016. They use the same argument order as insertHoliday: day,
     * 0-based month, year, text.
     */
    private void initHistoryDayFromStatic() {
        historyDayTable.insertHistoryDay(27 , 2, 2016, "Easter Sunday");
        historyDayTable.insertHistoryDay( 8 , 4, 2016, "Mother's Day");
        historyDayTable.insertHistoryDay(24 ,11, 2016, "Christmas Eve");
        historyDayTable.insertHistoryDay(31 ,11, 2016, "New Year's Eve");
    }
}
