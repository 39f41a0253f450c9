/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui): receives what the recognizer
 * dialog recognised.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * Results arrive in pieces; the last piece has isLast true.
 */
public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
