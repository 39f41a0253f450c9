/*
 * Replacement for the android-wheel widget (com.kankan.wheel.widget.WheelView), which is not
 * served: a vertical wheel showing five items of its adapter with the current one in the
 * middle band. Dragging turns it item by item, a tap above or below the band moves one item,
 * and setCurrentItem sets it from code; each change is reported to the changing listeners.
 */
package com.kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Pixels the items are moved by the finger, between -itemHeight/2 and itemHeight/2. */
    private int scrollOffset = 0;
    private float lastTouchY;
    private float downY;
    private boolean isScrolling;
    private final int touchSlop;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Item views reused between draws, one per visible row. */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bandPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        bandPaint.setStrokeWidth(dp(1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /** Sets the items; the current index is kept as it is. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i] = null;
        }
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    /** A cyclic wheel goes from the last item to the first and back. */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item. Out of range it wraps on a cyclic wheel and is ignored
     * otherwise. A change is reported to the changing listeners.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index %= count;
            if (index < 0) {
                index += count;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Height of one item: the adapter's first item measured, or 40dp. */
    private int itemHeight() {
        View sample = itemView(0, 0);
        if (sample != null) {
            sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (sample.getMeasuredHeight() > 0) {
                return sample.getMeasuredHeight();
            }
        }
        return dp(40);
    }

    /** The view of an item index for a row slot; the empty item outside a non-cyclic range. */
    private View itemView(int index, int slot) {
        if (viewAdapter == null) {
            return null;
        }
        int count = viewAdapter.getItemsCount();
        View view;
        if (count > 0 && (isCyclic || (index >= 0 && index < count))) {
            int wrapped = ((index % count) + count) % count;
            view = viewAdapter.getItem(wrapped, itemViews[slot], null);
        } else {
            view = viewAdapter.getEmptyItem(itemViews[slot], null);
        }
        itemViews[slot] = view;
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            View sample = itemView(currentItem, 0);
            int wanted = dp(60);
            if (sample != null) {
                sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                wanted = Math.max(wanted, sample.getMeasuredWidth());
            }
            width = resolveSize(wanted + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int itemHeight = itemHeight();
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            View view = itemView(currentItem + k, k + half);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + k * itemHeight + scrollOffset);
            view.setAlpha(k == 0 ? 1f : Math.max(0.25f, 1f - 0.3f * Math.abs(k)));
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, bandPaint);
        canvas.drawLine(getPaddingLeft(), centerTop + itemHeight, getWidth() - getPaddingRight(),
                centerTop + itemHeight, bandPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                downY = lastTouchY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrolling) {
                    scrollOffset += (int) (event.getY() - lastTouchY);
                    lastTouchY = event.getY();
                    turn(itemHeight);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isScrolling) {
                    int centerTop = (getHeight() - itemHeight) / 2;
                    if (event.getY() < centerTop) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() > centerTop + itemHeight) {
                        setCurrentItem(currentItem + 1);
                    }
                    performClick();
                }
                endScrolling();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endScrolling();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves by whole items while the finger has moved more than half an item. */
    private void turn(int itemHeight) {
        int count = viewAdapter.getItemsCount();
        while (scrollOffset > itemHeight / 2) {
            if (!isCyclic && currentItem == 0) {
                scrollOffset = Math.min(scrollOffset, itemHeight / 2);
                break;
            }
            scrollOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (scrollOffset < -itemHeight / 2) {
            if (!isCyclic && currentItem == count - 1) {
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2);
                break;
            }
            scrollOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
    }

    private void endScrolling() {
        scrollOffset = 0;
        invalidate();
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
