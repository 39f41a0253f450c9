/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): there is no microphone and no
 * speech server behind it. SpeechUtility keeps the app id the app registers; the recognizer
 * dialog takes typed text in place of speech and hands it back through the SDK's listener API.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's process-wide registration, made once with "appid=..." parameters.
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final Map<String, String> params;

    private SpeechUtility(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Registers the app with the SDK. The parameters are "key=value" pairs joined by ",".
     * Returns null when no "appid" is given, as the SDK does.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        if (map.get(SpeechConstant.APPID) == null || map.get(SpeechConstant.APPID).isEmpty()) {
            return null;
        }
        utility = new SpeechUtility(context, map);
        return utility;
    }

    /** The registration made by createUtility, or null. */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
