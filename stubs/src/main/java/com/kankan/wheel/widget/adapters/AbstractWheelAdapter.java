/*
 * Replacement for the android-wheel widget (com.kankan.wheel.widget.adapters), which is not
 * served: the observer bookkeeping of a wheel adapter.
 */
package com.kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers and tells them when the items change.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private final List<DataSetObserver> observers = new ArrayList<>();

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Tells the wheels that the items changed. */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
