package cn.telvobex.android.library.view.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.telvobex.feoa.R;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The app's pull-to-refresh list: pull down to refresh, pull up to load the next page, with the
 * app's Chinese hint texts. Screens call init (or one of its other names) once after finding the
 * view; it may be called again at any time.
 */
public class FEPullToRefreshListView extends PullToRefreshListView {

    public FEPullToRefreshListView(Context context) {
        super(context);
    }

    public FEPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the hint texts of both ends and starts with pull-down refresh only; screens switch to
     * Mode.BOTH once they know there are more pages.
     */
    public void init() {
        ILoadingLayout start = getLoadingLayoutProxy(true, false);
        start.setPullLabel(getContext().getString(R.string.fe_ptr_pull_label));
        start.setReleaseLabel(getContext().getString(R.string.fe_ptr_release_label));
        start.setRefreshingLabel(getContext().getString(R.string.fe_ptr_refreshing_label));

        ILoadingLayout end = getLoadingLayoutProxy(false, true);
        end.setPullLabel(getContext().getString(R.string.fe_ptr_from_bottom_pull_label));
        end.setReleaseLabel(getContext().getString(R.string.fe_ptr_from_bottom_release_label));
        end.setRefreshingLabel(getContext().getString(R.string.fe_ptr_from_bottom_refreshing_label));

        setMode(Mode.PULL_FROM_START);
    }

    /**
     * A row click that also names the list it came from.
     */
    public interface OnItemClickListener {
        void onItemClick(FEPullToRefreshListView listView, View view, int position, long id);
    }

    /**
     * A plain row click listener under the list's own name, for views that pass it on to
     * setOnItemClickListener.
     */
    public interface OnListItemClickListener extends AdapterView.OnItemClickListener {
    }
}
