/*
 * Checks Home2Activity under Robolectric: each test fixes today by mocking Calendar.getInstance,
 * launches the activity, and reads its header, buttons, pager pages, day cells and notes through
 * the static helpers. The helpers reach cells through the pager's current fragment view, so after
 * paging a test settles the looper before reading them. tearDown closes the Calendar mock and
 * clears DBOpenHelper's shared instance, so no test sees the previous one's database. Server tests
 * bind the port named in holiday_server_url on loopback and poll the holiday table until rows
 * appear or the wait runs out.
 */
package com.cynono.kenyacalendar.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cynono.kenyacalendar.R;
import com.cynono.kenyacalendar.database.DBOpenHelper;

import com.sun.net.httpserver.HttpServer;

import holidayserver.HolidayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Home2ActivityTest {
    /**
     * Tests compare these with the ColorDrawable colors the cells and notes really draw, so each
     * must equal the app's color resource exactly.
     */
    private static final int VIOLET = 0xFF6A1B9A, RED = 0xFFC62828, GREEN = 0xFF2E7D32,
            GREY = 0xFFDDDDDD, WHITE = 0xFFFFFFFF, ORANGE = 0xFFE65100, SELECTED = 0xFF1565C0;

    /**
     * Mockito keeps a static mock active on its thread until closed, so tearDown must close it; it
     * stays null in tests that never call setToday.
     */
    private MockedStatic<Calendar> clock;

    /** The activity and its pages take today from Calendar.getInstance(). */
    private void setToday(int year, int month, int day) {
        // CALLS_REAL_METHODS keeps every other Calendar static real; the stubbed getInstance
        // returns a new GregorianCalendar at midnight on each call, so a caller that changes its
        // copy doesn't move today for the next caller.
        clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(year, month, day));
    }

    @After
    public void tearDown() throws Exception {
        if (clock != null) {
            clock.close();
        }
        // DBOpenHelper keeps one helper for the process; each test has a new application.
        Field instance = DBOpenHelper.class.getDeclaredField("sInstance");
        // setAccessible lets reflection read and write the static field whatever its access; the
        // helper is closed before the field is cleared.
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DBOpenHelper) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    static Home2Activity launch() {
        // setup() runs create, start, postCreate, resume and visible; idle() then runs the tasks
        // those steps posted to the main looper.
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper on through layout passes and page scrolls. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String header(Home2Activity activity) {
        return ((TextView) activity.findViewById(R.id.textHeader)).getText().toString();
    }

    static ViewPager pager(Home2Activity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    static View page(Home2Activity activity, int month) {
        ViewPager pager = pager(activity);
        // The fragment returned is the one the pager keeps for that month, so its view is the live
        // page.
        return ((CalendarViewFragment) pager.getAdapter().instantiateItem(pager, month)).getView();
    }

    static View shownPage(Home2Activity activity) {
        return page(activity, pager(activity).getCurrentItem());
    }

    /** Day cell (row, column) of the shown month's grid, row 0 being the first week. */
    static TextView cell(Home2Activity activity, int row, int column) {
        TableLayout table = shownPage(activity).findViewById(R.id.tableLayout);
        // row + 1 skips the table's first child, so row 0 here is the first week.
        return (TextView) ((ViewGroup) table.getChildAt(row + 1)).getChildAt(column);
    }

    static List<String> week(Home2Activity activity, int row) {
        List<String> days = new ArrayList<>();
        for (int column = 0; column < 7; column++) {
            days.add(cell(activity, row, column).getText().toString());
        }
        return days;
    }

    static int color(TextView cell) {
        return ((ColorDrawable) cell.getBackground().getCurrent()).getColor();
    }

    static LinearLayout layoutNote(Home2Activity activity) {
        return shownPage(activity).findViewById(R.id.layoutNote);
    }

    static List<String> notes(Home2Activity activity) {
        LinearLayout layoutNote = layoutNote(activity);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < layoutNote.getChildCount(); i++) {
            notes.add(((TextView) layoutNote.getChildAt(i)).getText().toString());
        }
        return notes;
    }

    static long rows(Home2Activity activity, String table) {
        // Counts the named table's rows in the database DBOpenHelper's shared helper opens, the
        // one the activity writes to.
        return DatabaseUtils.queryNumEntries(DBOpenHelper.getInstance(activity).getReadableDatabase(), table);
    }

    @Test
    public void opensOnTheCurrentMonth() {
        // Months are 0-based, so this is 15 January 2026; January is pager position 0 of 12, hence
        // Prev is gone and Next shows.
        setToday(2026, 0, 15);
        Home2Activity activity = launch();

        assertEquals("January 2026", header(activity));
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPrev).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void gridShowsTheMonthWithItsNeighboursAndToday() {
        // 1 December 2026 is a Tuesday and the columns run Sunday to Saturday, so row 0 opens with
        // 29 and 30 November in grey, the 16th lands at row 2, column 3, and the sixth row runs
        // into 3 to 9 January.
        setToday(2026, 11, 16);
        Home2Activity activity = launch();

        assertEquals(Arrays.asList("29", "30", "1", "2", "3", "4", "5"), week(activity, 0));
        assertEquals(Arrays.asList("27", "28", "29", "30", "31", "1", "2"), week(activity, 4));
        assertEquals(Arrays.asList("3", "4", "5", "6", "7", "8", "9"), week(activity, 5));
        assertEquals(GREY, color(cell(activity, 0, 0)));
        assertEquals(GREY, color(cell(activity, 5, 6)));
        assertEquals(VIOLET, color(cell(activity, 2, 3)));
        assertEquals(WHITE, color(cell(activity, 2, 2)));
        assertEquals(0xFF444444, cell(activity, 2, 2).getCurrentTextColor());
    }

    @Test
    public void todayIsMarkedInItsOwnYearOnly() {
        // 29 December 2026 is a Tuesday in the fifth week, row 4, column 2.
        setToday(2026, 11, 29);
        Home2Activity activity = launch();
        assertEquals(VIOLET, color(cell(activity, 4, 2)));

        pager(activity).setCurrentItem(0, false);
        settle();
        // The January page opens with the end of December 2025, so this cell has today's day and
        // month in the wrong year and must not be violet.
        assertEquals("29", cell(activity, 0, 1).getText().toString()); // 29 December 2025
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                assertTrue(color(cell(activity, row, column)) != VIOLET);
            }
        }
    }

    @Test
    public void holidaysAndHistoryDaysAreMarkedAndListed() {
        // December 2016 starts on a Thursday, so the 12th is row 2, column 1, the 24th row 3,
        // column 6, and the 25th row 4, column 0.
        setToday(2016, 11, 1);
        Home2Activity activity = launch();

        assertEquals(RED, color(cell(activity, 2, 1)));   // 12 December
        assertEquals(GREEN, color(cell(activity, 3, 6))); // 24 December
        assertEquals(RED, color(cell(activity, 4, 0)));   // 25 December
        assertEquals(Arrays.asList("12 : Jamhuri Day", "24 : Christmas Eve", "25 : Christmas Day",
                "26 : Boxing Day", "31 : New Year's Eve"), notes(activity));
        LinearLayout layoutNote = layoutNote(activity);
        // In the note list a holiday is orange and a history day green, though the holiday's day
        // cell is red.
        assertEquals(ORANGE, ((ColorDrawable) layoutNote.getChildAt(0).getBackground()).getColor());
        assertEquals(GREEN, ((ColorDrawable) layoutNote.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void prevNextAndSwipeMoveOneMonth() {
        setToday(2026, 10, 16);
        Home2Activity activity = launch();
        // Settling lays the pager out, so getWidth below is its real width.
        settle();

        // half a swipe to the left: the page beneath fades in, grown from three quarters
        ViewPager pager = pager(activity);
        pager.beginFakeDrag();
        // Half a width to the left puts December at position 0.5 in DepthPageTransformer: alpha 1
        // - 0.5 = 0.5, scale 0.75 + 0.25 × 0.5 = 0.875.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        View december = page(activity, 11);
        assertEquals(0.5f, december.getAlpha(), 0.05f);
        assertEquals(0.875f, december.getScaleX(), 0.05f);
        // Another quarter makes three quarters of a width in all; ending the drag then lands on
        // December, the last page, so Next disappears.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        pager.endFakeDrag();
        assertEquals(11, pager.getCurrentItem());
        assertEquals("December 2026", header(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());

        activity.findViewById(R.id.btnPrev).performClick();
        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals("October 2026", header(activity));
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("November 2026", header(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPrev).getVisibility());
    }

    @Test
    public void aTappedDayIsTheOnlyOneSelected() {
        setToday(2026, 11, 16);
        Home2Activity activity = launch();
        // first is 1 December and last is 3 January from the grey tail, so selection works on
        // another month's days too.
        TextView first = cell(activity, 0, 2), last = cell(activity, 5, 0);

        first.performClick();
        assertTrue(first.isSelected());
        assertEquals(SELECTED, color(first));
        assertEquals(WHITE, first.getCurrentTextColor());

        last.performClick();
        assertTrue(last.isSelected());
        assertEquals(SELECTED, color(last));
        // The previously selected cell goes back to its plain background and text color.
        assertEquals(WHITE, color(first));
        assertEquals(0xFF444444, first.getCurrentTextColor());
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                assertEquals(cell(activity, row, column) == last, cell(activity, row, column).isSelected());
            }
        }
    }

    @Test
    public void builtIn2016DataIsStoredOnce() {
        setToday(2016, 5, 1);
        Home2Activity activity = launch();
        // 2016 has 11 built-in holidays and 4 history days; the second launch within the same test
        // must find the same counts, not doubled.
        assertEquals(11, rows(activity, "holiday"));
        assertEquals(4, rows(activity, "historyday"));

        activity = launch();
        assertEquals(11, rows(activity, "holiday"));
        assertEquals(4, rows(activity, "historyday"));
    }

    /** The port of the holiday server that the app's setting names. */
    static int serverPort() {
        // getPort() is -1 when the URL names no port, and binding on -1 throws.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.holiday_server_url)).getPort();
    }

    /** Lets the app's fetch thread run and its answer reach the main looper. */
    static void waitForServer(Home2Activity activity) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, stopping early once a holiday row exists;
        // with nothing stored it waits the full time.
        for (int i = 0; i < 100 && rows(activity, "holiday") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    @Test
    public void otherYearsHolidaysComeFromTheServer() throws Exception {
        // The server is listening before the launch, so the activity's first fetch reaches it.
        HttpServer server = HolidayServer.start(serverPort());
        try {
            setToday(2026, 11, 16);
            Home2Activity activity = launch();
            waitForServer(activity);

            assertEquals(12, rows(activity, "holiday"));
            assertEquals("December 2026", header(activity));
            // These names come from the server's answer for 2026, so the 25th reads Christmas
            // rather than the 2016 Christmas Day.
            assertEquals(Arrays.asList("12 : Jamhuri Day", "25 : Christmas", "26 : Boxing Day"), notes(activity));
            // December 2026's 25th is a Friday in the fourth week, row 3, column 5.
            assertEquals(RED, color(cell(activity, 3, 5))); // 25 December
        } finally {
            // stop(0) frees the port at once for the next test.
            server.stop(0);
        }
    }

    @Test
    public void withoutAGoodAnswerNothingIsStored() throws Exception {
        setToday(2026, 11, 16);
        Home2Activity activity = launch(); // nothing listens
        waitForServer(activity);
        assertEquals(0, rows(activity, "holiday"));
        assertEquals("December 2026", header(activity));

        // The second case answers 200 on every path with a JSON array cut off mid-object, so even
        // its complete first entry must not be stored.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[{\"date\":12,\"month\":11,\"event\":\"Jamhuri Day\"},{\"date\":".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A new launch fetches again, this time from the broken server.
            activity = launch();
            waitForServer(activity);
            assertEquals(0, rows(activity, "holiday"));
            assertTrue(notes(activity).isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
