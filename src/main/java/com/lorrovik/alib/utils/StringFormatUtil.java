package com.lorrovik.alib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringFormatUtil {
    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern.
     */
    public static String dateFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
