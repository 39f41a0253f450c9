/*
 * Replacement for the android-wheel widget (com.kankan.wheel.widget.adapters), which is not
 * served: what a WheelView shows.
 */
package com.kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a wheel, as views.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of one item; convertView may be reused. */
    View getItem(int index, View convertView, ViewGroup parent);

    /** The view shown above the first and below the last item of a wheel that does not cycle. */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
