/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): one piece of a recognition
 * result, in the SDK's result format ("json": {"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}]}).
 */
package com.iflytek.cloud;

/**
 * Holds the result text as the SDK returns it.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
