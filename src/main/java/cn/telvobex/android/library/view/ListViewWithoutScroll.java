package cn.telvobex.android.library.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that measures to the full height of all its rows, so it can sit inside a ScrollView
 * without a scroll of its own.
 */
public class ListViewWithoutScroll extends ListView {
    /**
     * True while the rows shown are all the adapter's rows, laid out since its data last changed.
     * A measure then measures them, instead of binding every row anew into views it does not show:
     * such a bind hands a row's download and player listeners to a view that nobody sees.
     */
    private boolean rowsCurrent = false;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rowsCurrent = false;
        }

        @Override
        public void onInvalidated() {
            rowsCurrent = false;
        }
    };

    public ListViewWithoutScroll(Context context) {
        super(context);
    }

    public ListViewWithoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithoutScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataObserver);
        }
        rowsCurrent = false;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        rowsCurrent = getAdapter() != null && getFirstVisiblePosition() == 0
                && getChildCount() == getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rowsCurrent && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The rows are measured as the list lays them out; an exact height binds no row.
            int height = getListPaddingTop() + getListPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                int rowHeight = row.getLayoutParams().height;
                row.measure(getChildMeasureSpec(widthMeasureSpec, getListPaddingLeft() + getListPaddingRight(),
                        row.getLayoutParams().width), rowHeight > 0 ? MeasureSpec.makeMeasureSpec(rowHeight,
                        MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += row.getMeasuredHeight() + (i > 0 && getDivider() != null ? getDividerHeight() : 0);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        // The largest AT_MOST height makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
