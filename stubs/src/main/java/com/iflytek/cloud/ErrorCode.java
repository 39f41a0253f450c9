/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the error codes the stand-in
 * reports, with the SDK's values.
 */
package com.iflytek.cloud;

/**
 * Error codes of the SDK.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said before the end of input. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** The SDK was used before SpeechUtility.createUtility. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
