package com.lorriria.nt.ability.plugin.datepickerview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text to milliseconds and back, as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" when showTime is set.
 */
public class DateFormatUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Returns 0 when the text does not parse.
     */
    public static long str2Long(String dateStr, boolean showTime) {
        try {
            Date date = new SimpleDateFormat(showTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.US).parse(dateStr);
            return date != null ? date.getTime() : 0;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String long2Str(long timestamp, boolean showTime) {
        return new SimpleDateFormat(showTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.US).format(new Date(timestamp));
    }
}
