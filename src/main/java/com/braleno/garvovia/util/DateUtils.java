/*
 * Each call formats the current moment with a new SimpleDateFormat, since one instance must not be
 * shared across threads; Locale.CHINA keeps the output independent of the device locale.
 */
package com.braleno.garvovia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Today as year-month-day without leading zeros, the form the calendar pages send.
     */
    public static String getCurrentDate() {
        // M and d drop leading zeros, so single-digit months and days stay one digit.
        return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(new Date());
    }

    /**
     * The current date and time to the minute, shown as a list's last refresh time.
     */
    public static String getCurrentDateTimeShort() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
