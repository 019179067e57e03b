package com.cynono.kenyacalendar.home2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page a month of the given year. The position is the 0-based month (0 = January).
 */
public class CalendarPageAdapter extends FragmentStatePagerAdapter {
    private int year;

    public CalendarPageAdapter(FragmentManager fragmentManager, int year) {
        super(fragmentManager);
        this.year = year;
    }

    @Override
    public Fragment getItem(int position) {
        // CalendarViewFragment reads both keys in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("year", year);

        CalendarViewFragment fragment = new CalendarViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 12;
    }
}
