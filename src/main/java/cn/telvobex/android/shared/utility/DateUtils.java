package cn.telvobex.android.shared.utility;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date-time texts the server sends.
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or the same without seconds or without the time, in the
     * device's time zone. Returns null for null or any other text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // The whole text must match, so "2016-05-01 08:30" is not read as a bare date.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }
}
