/*
 * Replacement for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which
 * is not served: pull-to-refresh around a real ListView. The loading strips sit outside the
 * list (no header rows), so row positions are the adapter's.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh and pull-up loading.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
