/*
 * A web view that hands a rightward swipe starting at its left edge to its parent, and keeps the
 * parent from intercepting multi-touch gestures and over-scrolls.
 */
package cn.telvobex.android.library.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class TouchableWebView extends WebView {
    private final int touchSlop;

    private int downX;

    public TouchableWebView(Context context) {
        this(context, null);
    }

    public TouchableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final ViewConfiguration config = ViewConfiguration.get(context);
        // Five times the system slop; a 16 px slop gives an 80 px threshold.
        touchSlop = config.getScaledTouchSlop() * 5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // x stays 0 for other actions, so with downX at 0 or more they never pass the threshold.
        int x = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                x = (int) ev.getX();
                break;
        }

        boolean ret;

        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, 0);
        // -1 means pointer id 0 is not in the event; such an event goes straight to WebView.
        if (pointerIndex == -1) {
            ret = super.onTouchEvent(ev);
        } else {
            // With two or more fingers the parent may not intercept, so a pinch stays in the web
            // view.
            if (ev.getPointerCount() >= 2) {
                requestDisallowInterceptTouchEvent(true);
            } else {
                requestDisallowInterceptTouchEvent(false);
            }
            // A rightward swipe at the left edge is swallowed so the parent can handle it
            if (getScrollX() == 0 && x - downX > touchSlop) {
                // Returning true without calling super keeps the web view from scrolling this
                // event.
                ret = true;
            } else {
                ret = super.onTouchEvent(ev);
            }
        }

        return ret;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Once the content reaches an edge, the parent is still kept from intercepting.
        requestDisallowInterceptTouchEvent(true);
    }
}
