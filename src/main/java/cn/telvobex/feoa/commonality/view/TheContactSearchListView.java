package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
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
 * The result list of an address-book search: search asks the server for the entries of one
 * type matching a key, ten a page; pulling up loads the next page while there is one.
 */
public class TheContactSearchListView extends FEPullToRefreshListView {

    /**
     * True once the last page of the current search has been loaded.
     */
    public boolean loadFinished = false;

    private AddressBookLoader loader;
    private AddressBookAdapter adapter;
    private EditText searchEt;
    private LoadListener loadListener;
    private boolean autoJudgePullRefreshAble = false;
    /**
     * A FEEnum.AddressBookFilterType value: which part of the address book is searched.
     */
    private int searchMode = FEEnum.AddressBookFilterType.AddressBookFilterTypeRegister.getValue();

    private FEEnum.AddressBookItemType searchType = FEEnum.AddressBookItemType.AddressBookItemTypePerson;
    private String searchKey = "";
    /**
     * The node holding the results of the current search; answers for older searches are
     * dropped.
     */
    private AddressBookListItem currentItem;

    public TheContactSearchListView(Context context) {
        super(context);
    }

    public TheContactSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the list and its loader; call once after finding the view.
     */
    @Override
    public void init() {
        super.init();
        loader = new AddressBookLoader(getContext());
        loader.setListener(new AddressBookLoader.AddressBookLoadListener() {
            @Override
            public void onLoadSuccess(AddressBookResponse response, int itemIndex, AddressBookListItem item) {
                onPageLoaded(response, itemIndex, item);
            }

            @Override
            public void onLoadFailure(Throwable throwable, String strMsg) {
                onRefreshComplete();
                if (loadListener != null && currentItem != null) {
                    loadListener.onLoadFinish(currentItem);
                }
            }
        });
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadFinished || currentItem == null) {
                    onRefreshComplete();
                } else {
                    loadPage(currentItem, currentItem.getPage() + 1);
                }
            }
        });
    }

    public void setAdapter(AddressBookAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * The search field; refresh searches its text again.
     */
    public void setSearchEt(EditText searchEt) {
        this.searchEt = searchEt;
    }

    /**
     * A FEEnum.AddressBookFilterType value; unknown values search the register.
     */
    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * When set, pull-up is offered only while the search has more pages.
     */
    public void setAutoJudgePullRefreshAble(boolean autoJudgePullRefreshAble) {
        this.autoJudgePullRefreshAble = autoJudgePullRefreshAble;
    }

    public void setOnLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Starts a new search for entries of type matching key, from page 1.
     */
    public void search(FEEnum.AddressBookItemType type, String key) {
        searchType = type;
        searchKey = key == null ? "" : key.trim();
        loadFinished = false;
        currentItem = new AddressBookListItem();
        loadPage(currentItem, 1);
    }

    /**
     * Runs the current search again from page 1, with the search field's text when there is one.
     */
    public void refresh() {
        String key = searchEt != null ? searchEt.getText().toString() : searchKey;
        search(searchType, key);
    }

    private void loadPage(AddressBookListItem item, int page) {
        if (loader == null) {
            return;
        }
        if (loadListener != null) {
            loadListener.onLoadStart(item);
        }
        loader.loadChildItems(FEEnum.AddressBookItemType.AddressBookItemTypeDefault, "", searchType,
                FEEnum.findAddressBookFilterType(searchMode), page, false, searchKey, "", false, "", item);
    }

    private void onPageLoaded(AddressBookResponse response, int page, AddressBookListItem item) {
        if (item != currentItem) {
            return;
        }
        List<AddressBookItem> entries = response == null ? null : response.getItems();
        if (page <= 1) {
            item.getChildren().clear();
        }
        if (entries != null) {
            for (AddressBookItem entry : entries) {
                item.getChildren().add(new AddressBookListItem(entry));
            }
        }
        // The node's items are every entry found so far, so an empty later page keeps them.
        List<AddressBookItem> found = new ArrayList<>();
        for (AddressBookListItem child : item.getChildren()) {
            found.add(child.getAddressBookItem());
        }
        item.setItems(found);
        item.setPage(page);
        loadFinished = entries == null || entries.size() < loader.pageSize;
        item.setHasMore(!loadFinished);
        if (adapter != null) {
            adapter.setItems(item.getChildren());
        }
        onRefreshComplete();
        if (autoJudgePullRefreshAble) {
            setMode(loadFinished ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
        }
        if (loadListener != null) {
            loadListener.onLoadFinish(item);
        }
    }

    public interface LoadListener {
        void onLoadStart(AddressBookListItem addressBookListItem);

        void onLoadFinish(AddressBookListItem addressBookListItem);
    }
}
