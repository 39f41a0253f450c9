/*
 * Keeps the current group's header pinned over the top of an expandable list, pushing it up and
 * fading it as the next group arrives. A tap on the header expands or collapses that group. The
 * header view is never added as a child: onMeasure measures it, onLayout and onScroll call
 * updateHeader to place it according to the adapter's header state, and dispatchDraw paints it
 * after the rows. The adapter must implement FloatingGroupAdapter, which also stores each group's
 * expanded state; both the group click and the header tap read and toggle that state.
 */
package cn.telvobex.android.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.telvobex.android.library.utility.DensityUtil;

public class TitleFloatingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Drawn over the list without being added as a child; updateHeader positions it by hand.
     */
    private View headerView;
    private FloatingGroupAdapter adapter;
    private int headerWidth;
    private int headerHeight;

    /**
     * Set by updateHeader; when false, touches pass through to the list and the header is not
     * drawn.
     */
    private boolean headerVisible;
    /**
     * Where the last touch went down; compared at the up event to decide whether it was a tap on
     * the header.
     */
    private float downX;
    private float downY;

    public TitleFloatingExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public TitleFloatingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public TitleFloatingExpandableListView(Context context) {
        super(context);
        initListeners();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Filling the width and wrapping the height lets measureChild in onMeasure size the header
        // like a row.
        this.headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        if (this.headerView != null) {
            this.setFadingEdgeLength(0);
        }

        requestLayout();
    }

    private void initListeners() {
        this.setOnScrollListener(this);
        // The list is its own scroll listener and group click listener.
        this.setOnGroupClickListener(this);
    }

    private void toggleFirstGroup() {
        // The group of the first visible row, whether that row is the group itself or one of its
        // children.
        int groupPosition = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition
                ()));
        if (adapter.getGroupState(groupPosition) == 1) {
            collapseGroup(groupPosition);
            adapter.setGroupState(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            adapter.setGroupState(groupPosition, 1);
        }
        // Selecting the group scrolls it to the top, so its row sits under the header.
        setSelectedGroup(groupPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!headerVisible) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Coordinates are relative to the list and the header sits at its top-left, so a
                // point inside the header's width and height counts as on it.
                if (downX > headerWidth || downY > headerHeight) {
                    return super.dispatchTouchEvent(ev);
                }
                // Touches on the floating header are consumed here
                return true;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float offsetX = Math.abs(upX - downX);
                float offsetY = Math.abs(upY - downY);
                // Counts as a tap only when down and up land inside the header and the finger moved
                // less than the header's width and height. Otherwise the up goes to the list.
                if (downX > headerWidth || downY > headerHeight || upX > headerWidth || upY > headerHeight
                        || offsetX > headerWidth || offsetY > headerHeight) {
                    return super.dispatchTouchEvent(ev);
                }
                if (null != headerView) {
                    toggleFirstGroup();
                }
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires the adapter to implement FloatingGroupAdapter; any other adapter
        // throws ClassCastException.
        this.adapter = (FloatingGroupAdapter) adapter;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true skips the list's own expand handling, so the adapter state and the
        // expansion stay in step. Expanding scrolls the group to the top and collapsing leaves the
        // scroll alone; any state other than 0 or 1 is left unchanged.
        if (adapter.getGroupState(groupPosition) == 0) {
            adapter.setGroupState(groupPosition, 1);
            parent.expandGroup(groupPosition);
            parent.setSelectedGroup(groupPosition);
        } else if (adapter.getGroupState(groupPosition) == 1) {
            adapter.setGroupState(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs after the list itself has been measured.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * -1 is never a header state, so the first layout always places the header.
     */
    private int lastHeaderState = -1;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
        if (headerView != null && adapter != null && ((ExpandableListAdapter) adapter).getGroupCount() != 0) {
            int state = adapter.getHeaderState(groupPosition, childPosition);
            // The header is laid out again only when its state changes; updateHeader handles the
            // per-scroll moves.
            if (state != lastHeaderState) {
                lastHeaderState = state;
                headerView.layout(0, 0, headerWidth, headerHeight);
            }
        }
        updateHeader(groupPosition, childPosition);
    }

    public void updateHeader(int groupPosition, int childPosition) {
        int state;
        if (null != headerView && null != adapter && ((ExpandableListAdapter) adapter).getGroupCount() != 0) {
            state = adapter.getHeaderState(groupPosition, childPosition);
            switch (state) {
                case 0: // header hidden
                    headerVisible = false;
                    break;
                case 1: { // header fully visible
                    adapter.setHeaderAlpha(headerView, groupPosition, childPosition, 255);

                    if (headerView.getTop() != 0) {
                        headerView.layout(0, 0, headerWidth, headerHeight);
                    }
                    headerVisible = true;
                }
                break;
                case 2: { // header pushed up by the next group
                    // When the first visible row ends above the header's bottom, the header moves
                    // up by the difference and fades. Example: a header 50 px high over a row
                    // ending at 30 gets top -20 and alpha 255*30/50=153. A row ending at or below
                    // 50 leaves top 0 and alpha 255.
                    int bottomEdge = getChildAt(0).getBottom();
                    int height = headerView.getHeight();
                    int top = 0;
                    int alpha = 255;
                    if (bottomEdge < height) {
                        top = bottomEdge - height;
                        alpha = 255 * (height + top) / height;
                    }
                    adapter.setHeaderAlpha(headerView, groupPosition, childPosition, alpha);
                    if (headerView.getTop() != top) {
                        headerView.layout(0, top, headerWidth, top + headerHeight);
                    }
                    headerVisible = true;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header covers them, with the list divider painted just below
        // the header's bottom edge.
        if (getExpandableListAdapter() == null || getExpandableListAdapter().isEmpty() || !headerVisible) {
            return;
        }
        Drawable divider = getDivider();
        divider.setBounds(headerView.getLeft(), headerView.getHeight() + headerView.getTop(), headerView.getRight(),
                headerView.getHeight() + headerView.getTop() + DensityUtil.dipToPx(divider.getIntrinsicHeight()));
        divider.draw(canvas);
        drawChild(canvas, headerView, getDrawingTime());
    }

    @Override
    public void startLayoutAnimation() {
        super.startLayoutAnimation();
        // The header runs the same animation as the rows; this needs both a header view and a
        // layout animation to be set.
        headerView.startAnimation(getLayoutAnimation().getAnimation());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll step recomputes the header from the first visible item.
        long flatPosition = getExpandableListPosition(firstVisibleItem);
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
        updateHeader(groupPosition, childPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The contract the adapter implements: group state 0 means collapsed and 1 expanded; header
     * state 0 is hidden, 1 visible and 2 pushed up.
     */
    public interface FloatingGroupAdapter {

        // state: 0 collapsed, 1 expanded
        public void setGroupState(int groupPosition, int state);

        public int getGroupState(int groupPosition);

        // 0 hidden, 1 visible, 2 pushed up
        public int getHeaderState(int groupPosition, int childPosition);

        /**
         * Receives an alpha from 0 to 255 computed by updateHeader, so the adapter can fade the
         * header's contents.
         */
        public void setHeaderAlpha(View header, int groupPosition, int childPosition, int alpha);
    }
}
