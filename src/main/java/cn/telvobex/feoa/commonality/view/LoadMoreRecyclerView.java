/*
 * A RecyclerView that calls a registered LoadMoreListener when scrolling settles with the last
 * adapter item visible. The trigger needs the latest scroll step to have been downward. onScrolled
 * records the direction and onScrollStateChanged checks the position once the list is idle.
 * getLastVisiblePosition works out that position for linear, grid, staggered and other layout
 * managers.
 */
package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class LoadMoreRecyclerView extends RecyclerView {

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 向下滑动并停在最后一项时触发加载更多
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Reflects only the last onScrolled delta. A dy of zero or less clears it, so a scroll
            // that ends moving upward does not trigger.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 30 items, the listener fires when the last visible position is
                    // 29.
                    if (getLastVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1 && scrolledDown) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }
            }
        });
    }

    public int getVisbleItem() {
        LayoutManager layouttManager = this.getLayoutManager();
        int visiblecount = 0;
        // GridLayoutManager extends LinearLayoutManager, so grid managers take this first branch.
        if (layouttManager instanceof LinearLayoutManager) {
            visiblecount = ((LinearLayoutManager) layouttManager).getChildCount();
        } else if (layouttManager instanceof GridLayoutManager) {
            visiblecount = ((GridLayoutManager) layouttManager).getChildCount();
        } else if (layouttManager instanceof StaggeredGridLayoutManager) {
            visiblecount = ((StaggeredGridLayoutManager) layouttManager).getChildCount();
        }

        return visiblecount;
    }

    public int getLastVisiblePosition() {
        LayoutManager layouttManager = this.getLayoutManager();
        int position;
        if (layouttManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager)layouttManager).findLastVisibleItemPosition();
        } else if (layouttManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager)layouttManager).findLastVisibleItemPosition();
        } else if (layouttManager instanceof StaggeredGridLayoutManager) {
            // Each staggered span reports its own last visible position, and the largest is used.
            // Example: spans report [17, 19], giving 19.
            StaggeredGridLayoutManager sgLayout = (StaggeredGridLayoutManager)layouttManager;
            int spanCount = sgLayout.getSpanCount();
            int[] into = new int[spanCount];
            into = sgLayout.findLastVisibleItemPositions(into);
            position = findMaxPosition(into);
        } else {
            // Other layout managers are treated as showing the last item, so any downward scroll
            // that settles triggers a load.
            position = layouttManager.getItemCount() - 1;
        }

        return position;
    }

    private int findMaxPosition(int[] positions) {
        int size = positions.length;
        // Seeded with MIN_VALUE so any real position wins. An empty array returns MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            max = Math.max(max, positions[i]);
        }
        return max;
    }

    private LoadMoreListener loadMoreListener;

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}
