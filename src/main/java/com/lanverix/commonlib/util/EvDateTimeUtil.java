/*
 * Formats dates with SimpleDateFormat in the device's default locale. getDateToString wraps epoch
 * millis in a Date and hands it to date2Str.
 */
package com.lanverix.commonlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EvDateTimeUtil {

    public static final String FORMAT_YMD = "yyyy-MM-dd";

    public static String date2Str(Date date, String pattern) {
        // A new formatter is made on each call, so no formatter state is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDateToString(long millis, String pattern) {
        return date2Str(new Date(millis), pattern);
    }
}
