package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A vertical list that refreshes when pulled down (OnRefreshListener) and asks for the next page
 * when a downward scroll stops on its last item (LoadMoreListener).
 */
public class PullAndLoadMoreRecyclerView extends SwipeRefreshLayout {

    private final LoadMoreRecyclerView recyclerView;

    public PullAndLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullAndLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setLoadMoreListener(LoadMoreRecyclerView.LoadMoreListener listener) {
        recyclerView.setOnLoadMoreListener(listener);
    }

    /**
     * The list itself receives the touches, so the listener goes to it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
    }

    public interface LoadMoreListener extends LoadMoreRecyclerView.LoadMoreListener {
    }

    public interface OnLoadMoreListener extends LoadMoreListener {
    }
}
