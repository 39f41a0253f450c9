package cn.telvobex.android.library.view.addressbooklistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.telvobex.android.library.view.addressbooklistview.adapter.AddressBookAdapter;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.addressbooklistview.loader.AddressBookLoader;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of the address book, loaded from the server ten entries a page. In tree
 * mode (1) a click on a company, department or position opens its members, and goBack returns to
 * the level above; in list mode (0) clicks are only reported. Pull down reloads the open level,
 * pull up loads its next page.
 */
public class AddressBookListView extends FrameLayout {
    public static final int MODE_LIST = 0;
    public static final int MODE_TREE = 1;

    /**
     * Set while the shown entries are search results rather than a level of the tree.
     */
    public static boolean isSearchMode = false;

    private FEPullToRefreshListView listView;
    private AddressBookLoader loader;
    private AddressBookAdapter adapter;
    private int mode = MODE_LIST;
    /**
     * When set, pull-up is offered only while the open level has more pages.
     */
    private boolean autoJudgePullRefreshAble = false;

    private FEPullToRefreshListView.OnItemClickListener itemClickListener;
    private OnLoadListener loadListener;

    /**
     * The open levels from the top node to the current one.
     */
    private final ArrayList<AddressBookListItem> levels = new ArrayList<AddressBookListItem>();
    /**
     * The level whose page is on its way, or null.
     */
    private AddressBookListItem loadingItem;

    public AddressBookListView(Context context) {
        super(context);
    }

    public AddressBookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the list and the loader and opens the top level; the top level loads once an adapter
     * is set.
     */
    public void initialize() {
        if (listView == null) {
            listView = new FEPullToRefreshListView(getContext());
            addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.init();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(getCurrentItem(), 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                AddressBookListItem item = getCurrentItem();
                loadPage(item, item.getPage() + 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(view, position - listView.getRefreshableView().getHeaderViewsCount(), id);
            }
        });

        loader = new AddressBookLoader(getContext());
        loader.setListener(new AddressBookLoader.AddressBookLoadListener() {
            @Override
            public void onLoadSuccess(AddressBookResponse response, int pageIndex, AddressBookListItem item) {
                onPageLoaded(response, pageIndex, item);
            }

            @Override
            public void onLoadFailure(Throwable throwable, String strMsg) {
                AddressBookListItem item = loadingItem;
                loadingItem = null;
                listView.onRefreshComplete();
                if (loadListener != null) {
                    loadListener.onLoadComplete(item);
                }
            }
        });

        levels.clear();
        levels.add(new AddressBookListItem());
        isSearchMode = false;
    }

    /**
     * Shows the adapter and, the first time, loads the top level. The load starts after the
     * caller's remaining setup (mode, listeners) has run.
     */
    public void setAdapter(AddressBookAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        final AddressBookListItem top = getCurrentItem();
        if (top.getPage() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (top.getPage() == 0 && loadingItem == null) {
                        loadPage(top, 1);
                    }
                }
            });
        } else {
            showItem(top);
        }
    }

    /**
     * MODE_TREE (1) opens non-person entries on click; MODE_LIST (0) only reports clicks.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAutoJudgePullRefreshAble(boolean autoJudgePullRefreshAble) {
        this.autoJudgePullRefreshAble = autoJudgePullRefreshAble;
    }

    public void setOnItemClickListener(FEPullToRefreshListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * True while a level below the top one is open.
     */
    public boolean canGoBack() {
        return levels.size() > 1;
    }

    /**
     * Closes the open level and shows the one above it as it was loaded.
     */
    public void goBack() {
        if (!canGoBack()) {
            return;
        }
        levels.remove(levels.size() - 1);
        showItem(getCurrentItem());
    }

    /**
     * The open level; the top node when nothing below it is open.
     */
    public AddressBookListItem getCurrentItem() {
        return levels.get(levels.size() - 1);
    }

    private void onRowClick(View view, int position, long id) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        AddressBookListItem clicked = adapter.getListItem(position);
        // The caller reads the adapter at this position, so it is told before the list changes.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(listView, view, position, id);
        }
        if (mode != MODE_TREE || clicked == null || clicked.getAddressBookItem() == null) {
            return;
        }
        AddressBookItem entry = clicked.getAddressBookItem();
        if (FEEnum.AddressBookItemType.AddressBookItemTypePerson.equals(entry.getType())) {
            return;
        }
        levels.add(clicked);
        showItem(clicked);
        if (clicked.getPage() == 0) {
            loadPage(clicked, 1);
        }
    }

    /**
     * Asks the server for one page of the item's members. The top node asks for the top of the
     * organisation.
     */
    private void loadPage(AddressBookListItem item, int page) {
        if (loader == null || item == null) {
            return;
        }
        loadingItem = item;
        if (loadListener != null) {
            loadListener.onLoadStart(item);
        }
        AddressBookItem entry = item.getAddressBookItem();
        FEEnum.AddressBookItemType parentType = entry == null || entry.getType() == null
                ? FEEnum.AddressBookItemType.AddressBookItemTypeDefault : entry.getType();
        String parentId = entry == null || entry.getId() == null ? "" : entry.getId();
        loader.loadChildItems(parentType, parentId, FEEnum.AddressBookItemType.AddressBookItemTypeDefault,
                FEEnum.AddressBookFilterType.AddressBookFilterTypeRegister, page, mode == MODE_TREE,
                "", "", false, "", item);
    }

    private void onPageLoaded(AddressBookResponse response, int pageIndex, AddressBookListItem item) {
        if (item == loadingItem) {
            loadingItem = null;
        }
        List<AddressBookItem> entries = response == null ? null : response.getItems();
        if (item != null) {
            if (pageIndex <= 1) {
                item.getChildren().clear();
            }
            if (entries != null) {
                for (AddressBookItem entry : entries) {
                    item.getChildren().add(new AddressBookListItem(entry));
                }
            }
            item.setItems(entries);
            item.setPage(pageIndex);
            item.setHasMore(entries != null && entries.size() >= loader.pageSize);
            if (item == getCurrentItem()) {
                showItem(item);
            }
        }
        listView.onRefreshComplete();
        if (loadListener != null) {
            loadListener.onLoadComplete(item);
        }
    }

    private void showItem(AddressBookListItem item) {
        if (adapter != null) {
            adapter.setItems(item.getChildren());
        }
        if (autoJudgePullRefreshAble) {
            listView.setMode(item.isHasMore() && item.getPage() > 0
                    ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    public interface OnLoadListener {
        void onLoadStart(AddressBookListItem item);

        void onLoadComplete(AddressBookListItem item);
    }
}
