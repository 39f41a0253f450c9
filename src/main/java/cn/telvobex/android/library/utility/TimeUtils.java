package cn.telvobex.android.library.utility;

import java.util.Locale;

/**
 * Formats play and record times given in whole seconds.
 */
public class TimeUtils {

    /**
     * Minutes and seconds, e.g. 125 gives "02:05". Minutes keep counting past 59: 3725 gives
     * "62:05". Negative values count as 0.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Hours, minutes and seconds, e.g. 3725 gives "01:02:05". Negative values count as 0.
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
