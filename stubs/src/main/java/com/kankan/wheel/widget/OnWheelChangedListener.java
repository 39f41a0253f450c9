/*
 * Replacement for the android-wheel widget (com.kankan.wheel.widget), which is not served:
 * told when a wheel's current item changes.
 */
package com.kankan.wheel.widget;

/**
 * Called with the wheel, its old item and its new item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
