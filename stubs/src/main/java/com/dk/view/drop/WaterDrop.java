/*
 * Replacement for dkmeteor's Bubble-Notification "WaterDrop" (com.dk.view.drop), which is not
 * served: a red round badge with a count that can be dragged away. While dragged, CoverManager
 * draws it on a DropCover over the window; let go farther than the maximum drag distance it
 * bursts, disappears and tells the OnDragCompeteListener; nearer, it snaps back.
 */
package com.dk.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The badge.
 */
public class WaterDrop extends RelativeLayout {

    /** Colour of the drop. */
    static final int DROP_COLOR = Color.rgb(0xF4, 0x43, 0x36);

    private final TextView textView;
    private boolean touchEnable = true;
    private DropCover.OnDragCompeteListener onDragCompeteListener;
    private boolean dragging;

    public WaterDrop(Context context) {
        this(context, null);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterDrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(DROP_COLOR);
        textView = new TextView(context);
        textView.setBackground(circle);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);
    }

    /** The count (or text) in the drop. */
    public void setText(String text) {
        textView.setText(text);
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Whether the drop can be dragged; when not, touches pass through. */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setOnDragCompeteListener(DropCover.OnDragCompeteListener listener) {
        this.onDragCompeteListener = listener;
    }

    DropCover.OnDragCompeteListener getOnDragCompeteListener() {
        return onDragCompeteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        CoverManager manager = CoverManager.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = manager.start(this, event.getRawX(), event.getRawY());
                if (dragging && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    manager.update(event.getRawX(), event.getRawY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    manager.finish(this, event.getRawX(), event.getRawY(),
                            event.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }
}
