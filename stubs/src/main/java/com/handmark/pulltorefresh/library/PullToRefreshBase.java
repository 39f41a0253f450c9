/*
 * Replacement for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which
 * is not served: the base of the pull-to-refresh views. A vertical LinearLayout holding a
 * loading strip, the refreshable view (a real ListView/ScrollView) and a second loading strip.
 * Pulling past the start (or end) of the refreshable view by the strip's height and letting go
 * refreshes; setRefreshing() does the same from code; onRefreshComplete() ends it. The mode
 * decides which ends may be pulled. No XML attributes are read.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * @param <T> the refreshable view's type
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull distance is the finger's travel divided by this. */
    private static final float FRICTION = 2.0f;

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
        MANUAL_REFRESH_ONLY;

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    /** What the view is doing. */
    public enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        MANUAL_REFRESHING
    }

    /** One callback for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a pull from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told when the list has been scrolled to its last item. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    private Mode mode = Mode.getDefault();
    /** The end being pulled or refreshed. */
    private Mode currentMode = Mode.getDefault();
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean isBeingDragged;
    private float initialX;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, false);
        footerLayout = new LoadingLayout(context, true);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the view that scrolls and gets refreshed. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is at its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view is at its end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Children given in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /** The wrapper around the refreshable view, where an empty view can be put too. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    /** The real ListView/ScrollView inside. */
    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Sets which ends may be pulled; a refresh in progress is not touched. */
    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            if (!isRefreshing()) {
                currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
                headerLayout.setVisibleHeight(0);
                footerLayout.setVisibleHeight(0);
            }
        }
    }

    /** The end being pulled or refreshed now. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    /** Texts of both strips. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** Texts of the start strip, the end strip, or both. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.add(headerLayout);
        }
        if (includeEnd) {
            proxy.add(footerLayout);
        }
        return proxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Starts a refresh from code (from the start end in BOTH), showing the strip, and calls the listener. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING);
        }
    }

    /** Ends the refresh: hides the strip and waits for the next pull. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void setState(State newState) {
        state = newState;
        LoadingLayout strip = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                headerLayout.setVisibleHeight(0);
                footerLayout.setVisibleHeight(0);
                isBeingDragged = false;
                currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
                break;
            case PULL_TO_REFRESH:
                strip.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                strip.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                if (mode.showHeaderLoadingLayout() && currentMode != Mode.PULL_FROM_END) {
                    headerLayout.refreshing();
                    headerLayout.setVisibleHeight(headerLayout.getContentSize());
                }
                if (mode.showFooterLoadingLayout() && currentMode == Mode.PULL_FROM_END) {
                    footerLayout.refreshing();
                    footerLayout.setVisibleHeight(footerLayout.getContentSize());
                }
                callRefreshListener();
                break;
            default:
                break;
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkForDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    /** Starts a drag once the finger has moved far enough, vertically, from an end that is ready. */
    private void checkForDrag(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
                isBeingDragged = true;
            } else if (dy < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
                isBeingDragged = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches the refreshable view does not take (e.g. an empty list) may start a pull.
                initialX = event.getX();
                initialY = event.getY();
                isBeingDragged = false;
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkForDrag(event);
                }
                if (isBeingDragged) {
                    pullEvent(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Grows the pulled strip with the finger and arms the refresh once it is fully shown. */
    private void pullEvent(float y) {
        boolean fromEnd = currentMode == Mode.PULL_FROM_END;
        float travel = fromEnd ? initialY - y : y - initialY;
        int distance = Math.max(0, Math.round(travel / FRICTION));
        LoadingLayout strip = fromEnd ? footerLayout : headerLayout;
        strip.setVisibleHeight(distance);
        if (distance >= strip.getContentSize()) {
            if (state != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH);
            }
        } else if (state != State.PULL_TO_REFRESH) {
            setState(State.PULL_TO_REFRESH);
        }
    }
}
