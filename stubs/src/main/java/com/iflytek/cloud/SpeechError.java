/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): an error reported by the
 * recognizer.
 */
package com.iflytek.cloud;

/**
 * An SDK error code with its description.
 */
public class SpeechError extends Exception {

    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        super(errorDescription + " (" + errorCode + ")");
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
