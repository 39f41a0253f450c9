/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): parameter names the stand-in
 * reads (the app passes the same names as plain strings).
 */
package com.iflytek.cloud;

/**
 * Parameter keys of the SDK.
 */
public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String RESULT_TYPE = "result_type";
    public static final String ASR_PTT = "asr_ptt";
    public static final String LANGUAGE = "language";
}
