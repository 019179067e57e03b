package com.cynono.kenyacalendar.utils;

public class DateUtils {
    private static final String[] MONTH_NAMES = { "January", "February", "March", "April",
            "May", "June", "July", "August",
            "September", "October", "November", "December" };

    /**
     * The English name of a 0-based month (0 = January), as Calendar.MONTH gives it.
     */
    public static String getMonthName(int month) {
        return MONTH_NAMES[month];
    }
}
