package cn.telvobex.feoa.location.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped away sideways. The caller's adapter is wrapped in a
 * SwipeListAdapter that keeps one ItemState per row.
 * <p>
 * A row dragged past half the list's width slides out (ItemDismissAnimator), else it slides back
 * (ItemResetAnimator). A row that slid out is deleted:
 * <ul>
 * <li>with confirmation needed, it shows the DeletedViewProvider's view in its place (e.g. with a
 * cancel button that calls cancelDeletion) until the user touches the list anywhere else or
 * starts another swipe, which confirms it;</li>
 * <li>otherwise it is confirmed at once.</li>
 * </ul>
 * OnItemDeletedListener hears of each row that slid out; a confirmed row then collapses
 * (ItemDeleteAnimator) and OnItemDeletionConfirmedListener is told its position, where the caller
 * removes the item from its data.
 */
public class SwipeToDeleteListView extends ListView {

    /**
     * Dragged further than this fraction of the width, a row slides out when released.
     */
    private static final float DISMISS_FRACTION = 0.5f;

    private SwipeListAdapter swipeAdapter;
    private ListAdapter wrappedAdapter;
    private DeletedViewProvider deletedViewProvider;
    private final DeletedViews deletedViews = new DeletedViews();
    private OnItemDeletedListener onItemDeletedListener;
    private OnItemDeletionConfirmedListener onItemDeletionConfirmedListener;
    private boolean confirmNeeded;
    /**
     * A confirmed row keeps showing its last content while it collapses.
     */
    private boolean showingConfirmedContent = true;
    /**
     * Set by a deleted row's own control (its cancel button) when it handles the tap, so that tap
     * does not also confirm the pending deletions.
     */
    private boolean tapHandledByDeletedRow;

    private final int touchSlop;
    private final long animationTime;
    private float downX;
    private float downY;
    private ItemState touchedItem;
    private boolean swiping;

    private final DataSetObserver wrappedObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            refreshItems();
        }
    };

    /**
     * Runs after a tap has been handled by the rows: it confirms the pending deletions unless a
     * deleted row's control took the tap.
     */
    private final Runnable confirmAfterTap = new Runnable() {
        @Override
        public void run() {
            if (tapHandledByDeletedRow) {
                tapHandledByDeletedRow = false;
            } else {
                confirmPendingDeletions(null);
            }
        }
    };

    public SwipeToDeleteListView(Context context) {
        this(context, null);
    }

    public SwipeToDeleteListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeToDeleteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Wraps the adapter; getAdapter then returns the wrapper, whose items are the adapter's.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterDataSetObserver(wrappedObserver);
        }
        wrappedAdapter = adapter;
        if (adapter == null) {
            swipeAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerDataSetObserver(wrappedObserver);
        swipeAdapter = new SwipeListAdapter(this, adapter);
        super.setAdapter(swipeAdapter);
    }

    public void setConfirmNeeded(boolean confirmNeeded) {
        this.confirmNeeded = confirmNeeded;
    }

    public void setDeletedViewAdapter(DeletedViewProvider provider) {
        this.deletedViewProvider = provider;
    }

    /**
     * Gives the views shown in place of deleted rows, from the DeletedViewProvider.
     */
    public DeletedViews getDeletedViewAdapter() {
        return deletedViews;
    }

    public void setOnItemDeletedListener(OnItemDeletedListener listener) {
        this.onItemDeletedListener = listener;
    }

    public void setOnItemDeletionConfirmedListener(OnItemDeletionConfirmedListener listener) {
        this.onItemDeletionConfirmedListener = listener;
    }

    public boolean isShowingConfirmedContent() {
        return showingConfirmedContent;
    }

    public void setTapHandledByDeletedRow(boolean handled) {
        this.tapHandledByDeletedRow = handled;
    }

    /**
     * The caller's data changed: the rows are built again from it.
     */
    public void refresh() {
        refreshItems();
    }

    /**
     * Row states changed (state, height or scale): the visible rows are built again.
     */
    public void refreshItems() {
        if (swipeAdapter != null) {
            swipeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Brings a deleted, not yet confirmed row back.
     */
    public void cancelDeletion(int position) {
        if (swipeAdapter == null) {
            return;
        }
        ItemState state = swipeAdapter.getItemState(position);
        if (state != null && state.getState() == ItemState.State.Deleted) {
            state.reset();
            refreshItems();
        }
    }

    /**
     * Called by ItemDismissAnimator once a row has slid out.
     */
    void onItemDismissed(ItemState itemState) {
        int position = itemState.getPosition();
        itemState.setOffset(0);
        if (confirmNeeded) {
            itemState.setState(ItemState.State.Deleted);
            refreshItems();
            if (onItemDeletedListener != null) {
                onItemDeletedListener.onItemDeleted(this, position);
            }
        } else {
            if (onItemDeletedListener != null) {
                onItemDeletedListener.onItemDeleted(this, position);
            }
            confirmDeletion(itemState);
        }
    }

    /**
     * Called by ItemDeleteAnimator once a confirmed row has collapsed: its state goes, the later
     * states move up, and the caller removes the item.
     */
    void onItemDeleted(ItemState itemState) {
        int position = itemState.getPosition();
        swipeAdapter.removeItem(itemState);
        if (onItemDeletionConfirmedListener != null) {
            onItemDeletionConfirmedListener.onDeletionConfirmed(this, position);
        }
        refreshItems();
    }

    private void confirmDeletion(ItemState itemState) {
        itemState.setState(ItemState.State.DeletionConfirmed);
        new ItemDeleteAnimator(this, itemState, animationTime).start();
    }

    /**
     * Confirms every row still waiting in the Deleted state, except the one given.
     */
    private void confirmPendingDeletions(ItemState except) {
        if (swipeAdapter == null) {
            return;
        }
        for (Integer position : swipeAdapter.getDeletedPositions()) {
            ItemState state = swipeAdapter.getItemState(position);
            if (state != except) {
                confirmDeletion(state);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Posted, so the rows' own click (e.g. a cancel button) runs first and can set tapHandledByDeletedRow.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !swiping) {
            removeCallbacks(confirmAfterTap);
            post(confirmAfterTap);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                touchedItem = position == INVALID_POSITION || swipeAdapter == null ? null
                        : swipeAdapter.getItemState(position);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // The list itself stops treating the touch as a tap or long press.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float offset = (ev.getX() - downX) / Math.max(getWidth(), 1);
                touchedItem.setOffset(Math.max(-1f, Math.min(1f, offset)));
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                swiping = false;
                if (Math.abs(touchedItem.getOffset()) >= DISMISS_FRACTION && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    new ItemDismissAnimator(this, touchedItem, animationTime).start();
                } else {
                    new ItemResetAnimator(this, touchedItem, animationTime).start();
                }
                touchedItem = null;
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * A mostly sideways move past the touch slop on a row in its normal state starts a swipe; the
     * pending deletions of other rows are confirmed then.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (touchedItem == null || touchedItem.getState() != ItemState.State.Normal) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            touchedItem.setState(ItemState.State.Dragged);
            confirmPendingDeletions(touchedItem);
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    /**
     * Draws each normal row moved sideways by its drag offset.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Object tag = getId() == NO_ID ? null : child.getTag(getId());
        float offset = tag instanceof ItemState ? ((ItemState) tag).getOffset() : 0f;
        if (offset == 0f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        canvas.translate(offset * getWidth(), 0);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }

    /**
     * The views shown in place of deleted rows, taken from the DeletedViewProvider.
     */
    public class DeletedViews {
        public View getView(int position, View convertView, ViewGroup parent) {
            if (deletedViewProvider == null) {
                return convertView != null ? convertView : new View(getContext());
            }
            return deletedViewProvider.getDeletedView(position, convertView, parent);
        }
    }

    public interface OnItemDeletedListener {
        void onItemDeleted(SwipeToDeleteListView listView, int position);
    }

    public interface OnItemDeletionConfirmedListener {
        void onDeletionConfirmed(SwipeToDeleteListView listView, int position);
    }

    public interface DeletedViewProvider {
        View getDeletedView(int position, View reusableView, ViewGroup parent);
    }
}
