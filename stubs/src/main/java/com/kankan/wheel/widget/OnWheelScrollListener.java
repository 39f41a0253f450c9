/*
 * Replacement for the android-wheel widget (com.kankan.wheel.widget), which is not served:
 * told when the user starts and stops turning a wheel.
 */
package com.kankan.wheel.widget;

/**
 * Start and end of a drag on the wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
