/*
 * Drives one launch through to a screen dump. show() sets up the activity and alternates real
 * sleeps with main-looper idling, so background work and the results it posts both move on. It
 * then reads the header, the current pager page's table and its note list, and draws the decor
 * view into a bitmap. mark() turns each day cell's current background color into the one-letter
 * key printed after its number.
 */
package com.cynono.kenyacalendar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynono.kenyacalendar.home2.Home2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: Robolectric stands in for the device. Launches Home2Activity, prints what its
 * screen shows and writes target/kenya-calendar.png. Not a test; run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a common phone
public class ShowCalendar {
    @Test
    public void show() throws Exception {
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // give the holiday server, when it runs, time to answer
        for (int i = 0; i < 30; i++) {
            // The sleep gives real time to threads outside the looper; idleFor advances the paused
            // main looper and runs what they posted, so 30 rounds allow about three seconds of
            // each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println(((TextView) activity.findViewById(R.id.textHeader)).getText());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // instantiateItem hands back the fragment the pager already holds for the current
        // position, so getView is the page on screen.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getView();
        ViewGroup table = page.findViewById(R.id.tableLayout);
        // The table's last child is not printed, and table row 0 gets a blank instead of mark();
        // each printed row must be a ViewGroup of TextViews.
        for (int i = 0; i < table.getChildCount() - 1; i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                // %4s right-aligns the day text in four characters, so "5" prints as "   5", and
                // with its one-character mark each cell takes five columns.
                line.append(String.format("%4s%s", cell.getText(), i == 0 ? " " : mark(cell)));
            }
            System.out.println(line);
        }
        System.out.println("(* today, H holiday, D history day, ~ another month)");
        ViewGroup notes = page.findViewById(R.id.layoutNote);
        for (int i = 0; i < notes.getChildCount(); i++) {
            System.out.println(((TextView) notes.getChildAt(i)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/kenya-calendar.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/kenya-calendar.png");
    }

    private static String mark(TextView cell) {
        // getCurrent() gives the drawable matching the cell's state; a color not listed below
        // prints a blank.
        int color = ((ColorDrawable) cell.getBackground().getCurrent()).getColor();
        if (color == ContextCompat.getColor(cell.getContext(), R.color.violet)) return "*";
        if (color == ContextCompat.getColor(cell.getContext(), R.color.red)) return "H";
        if (color == ContextCompat.getColor(cell.getContext(), R.color.green)) return "D";
        if (color == ContextCompat.getColor(cell.getContext(), R.color.grey)) return "~";
        return " ";
    }
}
