package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for Tencent Bugly's CrashReport (crash and JavaScript error reports sent to Bugly's
 * servers, which can't be reached here). It keeps the called members and logs what is set.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d(TAG, "init " + appId + " debug=" + debug);
    }

    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        Log.d(TAG, "javascript monitor on " + webView + " autoInject=" + autoInject);
        return webView != null;
    }
}
