/*
 * Stand-in for the Sangfor SSL VPN Android SDK (com.sangfor.ssl.service.utils.logger): the SDK's
 * logger, writing to android.util.Log.
 */
package com.sangfor.ssl.service.utils.logger;

/**
 * Static logger with the SDK's level names.
 */
public final class Log {

    private Log() {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Trace point: logs the calling method at verbose level.
     */
    public static void SCOV() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            android.util.Log.v("SCOV", stack[1].getClassName() + "." + stack[1].getMethodName()
                    + ":" + stack[1].getLineNumber());
        }
    }
}
