/*
 * Keeps one process-wide LocationWorkingTimes, set through setWorkingTimes, and reports the
 * current wall-clock time in milliseconds since the epoch.
 */
package cn.telvobex.feoa.location.auto;

import cn.telvobex.feoa.location.model.LocationWorkingTimes;

import java.util.Calendar;

public class WorkingTimeUtil {

    private static LocationWorkingTimes workingTimes;

    public static void setWorkingTimes(LocationWorkingTimes workingTimes) {
        WorkingTimeUtil.workingTimes = workingTimes;
    }

    public static long getCurrentTime() {
        return nowMillis();
    }

    private static long nowMillis() {
        // Builds a Calendar for the current moment and reads its Date's epoch milliseconds.
        return Calendar.getInstance().getTime().getTime();
    }
}
