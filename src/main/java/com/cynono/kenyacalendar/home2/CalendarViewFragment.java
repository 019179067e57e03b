/*
 * Draws one month as a grid of day cells indexed 1 to 42, filling the leading and trailing cells
 * with days of the neighbouring months. Each cell is coloured as today, history day, holiday,
 * neighbouring-month or ordinary day. onCreateView reads month and year from the arguments and
 * fills the grid-index map. initLayout then loads that month's holidays and history days and asks
 * getElementDate, cell by cell, for the date and flags to show. Each cell keeps its ElementDate as
 * its tag, which the click listener reads to highlight the tapped cell and restore the others.
 */
package com.cynono.kenyacalendar.home2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cynono.kenyacalendar.R;
import com.cynono.kenyacalendar.database.DBOpenHelper;
import com.cynono.kenyacalendar.database.HistoryDayTable;
import com.cynono.kenyacalendar.database.HolidayTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CalendarViewFragment extends Fragment {
    private TableLayout tableLayout;
    private LinearLayout layoutNote;
    // declaration and initialization of constants and variables
    private final int[] daysOfMonth = { 31, 28, 31, 30, // Jan to April
            31, 30, 31, 31, // May to Aug
            30, 31, 30, 31 }; // Sept to Dec
    /**
     * 0-based month of this page, counted as Calendar.MONTH counts.
     */
    private int month;
    private int year;
    /**
     * Month before this page's month, wrapping January back to 11.
     */
    private int prevMonth;
    private final HashMap<String, String> elements = new HashMap<>();
    /**
     * Taken when the fragment is made; every cell's isToday is compared against it.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private DBOpenHelper dbOpenHelper;
    private HolidayTable holidayTable;
    /**
     * initLayout replaces this list with only this month's rows.
     */
    private ArrayList<Holiday> holidays = new ArrayList<>();

    private HistoryDayTable historyDayTable;
    private ArrayList<HistoryDay> historyDays = new ArrayList<>();

	/*
     * Override Methods
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        Bundle bundle = getArguments();
        // Needs an arguments bundle holding "position", used as the 0-based month, and "year";
        // with no bundle getArguments returns null and this line throws.
        month = bundle.getInt("position");
        year = bundle.getInt("year");

        // initElements must run before initLayout, since getElementDate looks up each cell in
        // elements.
        initElements();
        initLayout(view);
        return view;
    }

    /*
     * Private Methods
     */

    // maps each "row,column" grid cell to its 1-based position in the 6x7 grid
    private void initElements() {
        elements.put("0,0", "1");
        elements.put("0,1", "2");
        elements.put("0,2", "3");
        elements.put("0,3", "4");
        elements.put("0,4", "5");
        elements.put("0,5", "6");
        elements.put("0,6", "7");

        elements.put("1,0", "8");
        elements.put("1,1", "9");
        elements.put("1,2", "10");
        elements.put("1,3", "11");
        elements.put("1,4", "12");
        elements.put("1,5", "13");
        elements.put("1,6", "14");

        elements.put("2,0", "15");
        elements.put("2,1", "16");
        elements.put("2,2", "17");
        elements.put("2,3", "18");
        elements.put("2,4", "19");
        elements.put("2,5", "20");
        elements.put("2,6", "21");

        elements.put("3,0", "22");
        elements.put("3,1", "23");
        elements.put("3,2", "24");
        elements.put("3,3", "25");
        elements.put("3,4", "26");
        elements.put("3,5", "27");
        elements.put("3,6", "28");

        elements.put("4,0", "29");
        elements.put("4,1", "30");
        elements.put("4,2", "31");
        elements.put("4,3", "32");
        elements.put("4,4", "33");
        elements.put("4,5", "34");
        elements.put("4,6", "35");

        elements.put("5,0", "36");
        elements.put("5,1", "37");
        elements.put("5,2", "38");
        elements.put("5,3", "39");
        elements.put("5,4", "40");
        elements.put("5,5", "41");
        elements.put("5,6", "42");
    }

    private void initLayout(View view) {
        // init database
        dbOpenHelper = DBOpenHelper.getInstance(getActivity());

        holidayTable = new HolidayTable(dbOpenHelper);
        holidayTable.open();

        historyDayTable = new HistoryDayTable(dbOpenHelper);
        historyDayTable.open();

        // populate events for certain month
        holidays.clear();
        // Only this month's holidays are loaded, so cells from the neighbouring months never match
        // one.
        holidays = holidayTable.getAllByYearAndMonth(year, month);

        historyDays.clear();
        historyDays = historyDayTable.getAllByYearAndMonth(year, month);
        // init tablelayout and linear layout
        tableLayout = view.findViewById(R.id.tableLayout);
        layoutNote = view.findViewById(R.id.layoutNote);

        // init calendar instance
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);

        // For January the previous month is December, whose 31 days don't depend on the year.
        if(month == 0) {
            prevMonth = 11;
        }
        else {
            prevMonth = month-1;
        }

        int numberOfDaysInMonth = daysOfMonth[month];
        int numberOfDaysInPrevMonth = daysOfMonth[prevMonth];

        // February has 29 days in a leap year
        if (calendar.isLeapYear(calendar.get(Calendar.YEAR)))
        {
            if (month == 1) {
                numberOfDaysInMonth++;
            }
            else if(month == 2) {
                numberOfDaysInPrevMonth++;
            }
        }
        // create and initialize the calendar except for the week days.
        int rowCount = tableLayout.getChildCount() - 2;
        for (int i = 0; i < rowCount; i++) {
            // the first child of the table is the week days header
            TableRow row = (TableRow) tableLayout.getChildAt(i + 1);
            // number of cells in this row
            int childCount = row.getChildCount();

            for (int j = 0; j < childCount; j++) {
                ElementDate elementDate = getElementDate(i, j, month, year, calendar, numberOfDaysInMonth, numberOfDaysInPrevMonth);
                TextView textView = (TextView) row.getChildAt(j);
                textView.setTag(elementDate);
                textView.setText("" + elementDate.dayOfMonth);
                textView.setOnClickListener(onDateClicked);
                // The first matching case wins, in the order today, history day, holiday,
                // neighbouring-month day, plain day. A today cell that is also a holiday therefore
                // gets no note.
                if(elementDate.isToday) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundResource(R.drawable.selector_violet);
                }
                else if(elementDate.isHistoryDay) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundResource(R.drawable.selector_green);
                    layoutNote.addView(createTextView(elementDate.dayOfMonth + " : " + elementDate.eventHistory, ContextCompat.getColor(getActivity(), R.color.green)));
                }
                else if(elementDate.isHoliday) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundResource(R.drawable.selector_red);
                    layoutNote.addView(createTextView(elementDate.dayOfMonth + " : " + elementDate.event, ContextCompat.getColor(getActivity(), R.color.orrange)));
                }
                else if(elementDate.isPrevMonthDay || elementDate.isNextMonthDay) {
                    textView.setBackgroundResource(R.drawable.selector_grey);
                    textView.setTextColor(Color.parseColor("#444444"));
                }
                else {
                    textView.setBackgroundResource(R.drawable.selector_white);
                    textView.setTextColor(Color.parseColor("#444444"));
                }
            }
        }
    }

    /**
     * Resolves cell (i, j) to the day, month and year it shows, plus its flags, from the grid
     * index, the weekday of the 1st and the two month lengths.
     */
    private ElementDate getElementDate(final int i, final int j, final int month, final int year, final GregorianCalendar calendar, final int numOfDaysInMonth, final int numOfDaysInPrevMonth) {
        // resolve the date shown in grid cell (i, j)
        ElementDate elementDate = new ElementDate();
        elementDate.i = i;
        elementDate.j = j;

        String scalar = elements.get(i+","+j);
        int scalarIndex = Integer.parseInt(scalar);
        elementDate.scalarIndex = scalarIndex;
        // 0 for Sunday through 6 for Saturday. It is the number of leading cells taken by the
        // previous month, which puts the 1st at grid index startDay + 1.
        int startDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Neighbour months wrap: for December nextMonth is 0, for January prevMonth is 11.
        if(month == 11) {
            elementDate.nextMonth = 0;
            elementDate.prevMonth = month - 1;
        }
        else if(month == 0) {
            elementDate.prevMonth = 11;
            elementDate.nextMonth = month + 1;
        }
        else {
            elementDate.prevMonth = month - 1;
            elementDate.nextMonth = month + 1;
        }

        // Worked case: if the 1st is a Tuesday, startDay is 2. With a 29-day previous month, cell
        // 1 shows 29 - 2 + 1 = 28 and cell 2 shows 29.
        if(j < startDay && i == 0) {
            elementDate.isPrevMonthDay = true;
            elementDate.dayOfMonth = numOfDaysInPrevMonth - startDay + scalarIndex;
            if(month == 0) {
                elementDate.month = 11;
                elementDate.year  = year-1;
            }
            else {
                elementDate.month = month - 1;
                elementDate.year  = year;
            }
        }
        else if (startDay + numOfDaysInMonth < scalarIndex) {
            elementDate.isNextMonthDay = true;
            elementDate.dayOfMonth = scalarIndex - (startDay + numOfDaysInMonth);
            if(month == 11) {
                elementDate.month = 0;
                elementDate.year  = year+1;
            }
            else {
                elementDate.month = month + 1;
                elementDate.year  = year;
            }
        }
        else {
            // Inside the month: cell 3 with startDay 2 shows 3 - 2 = 1.
            elementDate.dayOfMonth = scalarIndex - startDay;
            elementDate.month = month;
            elementDate.year  = year;
        }

        // calculate if todays date
        elementDate.isToday = (mCalendar.get(Calendar.DATE) == elementDate.dayOfMonth && mCalendar.get(Calendar.MONTH) == elementDate.month && mCalendar.get(Calendar.YEAR) == elementDate.year);

        // calculate, is it holiday
        for(Holiday holiday:holidays) {
            // Matches on day and month only. With several holidays on one day, the last one in the
            // list supplies the event text.
            if(elementDate.dayOfMonth == holiday.date && elementDate.month == holiday.month) {
                elementDate.isHoliday = true;
                elementDate.event     = holiday.event;
            }
        }

        for(HistoryDay historyDay:historyDays) {
            // The same rule applies to history days. A cell can be both a holiday and a history
            // day, and initLayout then shows it only as a history day.
            if(elementDate.dayOfMonth == historyDay.date && elementDate.month == historyDay.month) {
                elementDate.isHistoryDay = true;
                elementDate.eventHistory    = historyDay.event;
            }
        }
        // isToday was set against mCalendar, taken when the fragment was created, not at each
        // call.
        return elementDate;
    }

    /**
     * Builds one note chip; padding and margins are given in pixels, not dp.
     */
    private TextView createTextView(String event, int color) {
        TextView textView = new TextView(getActivity());
        textView.setText(event);
        textView.setBackgroundColor(color);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        textView.setPadding(10, 10, 10, 10);
        lp.setMargins(10, 10, 10, 10);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Highlights the tapped cell and resets the rest; the cell's ElementDate tag, set in
     * initLayout, tells which one was tapped.
     */
    private View.OnClickListener onDateClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ElementDate elementDate = (ElementDate) v.getTag();
            if(elementDate != null) {
                // Walks the same rows initLayout filled, so every cell here has a tag.
                int rowCount = tableLayout.getChildCount() - 2;
                for (int i = 0; i < rowCount; i++) {
                    // the first child of the table is the week days header
                    TableRow row = (TableRow) tableLayout.getChildAt(i + 1);

                    // number of cells in this row
                    int childCount = row.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        TextView textView = (TextView) row.getChildAt(j);
                        ElementDate date = (ElementDate) textView.getTag();

                        String scalar = elements.get(i+","+j);
                        int scalarIndex = Integer.parseInt(scalar);

                        // Grid indexes are unique, so matching on scalarIndex selects exactly one
                        // cell.
                        if(scalarIndex == elementDate.scalarIndex) {
                            textView.setSelected(true);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            textView.setSelected(false);
                            // back to the text colour that initLayout gave the cell
                            textView.setTextColor(Color.parseColor(date.isToday || date.isHistoryDay || date.isHoliday ? "#ffffff" : "#444444"));
                        }
                    }
                }
            }
        }
    };
}
