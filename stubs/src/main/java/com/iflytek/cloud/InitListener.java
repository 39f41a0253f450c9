/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): told when a recognizer is ready.
 */
package com.iflytek.cloud;

/**
 * code is ErrorCode.SUCCESS (0) when the recognizer can be used.
 */
public interface InitListener {
    void onInit(int code);
}
