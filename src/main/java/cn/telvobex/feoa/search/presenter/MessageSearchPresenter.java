/*
 * Runs paged searches over message lists of the type the view reports, through a ListDataLoader
 * whose callback fills one shared FEListInfo. loadPage records the page and asks the loader for
 * it. On success the list is cleared when isRefresh is set or the page is one, and the results are
 * added and shown only while the keyword is non-empty. refreshView hands listInfo to the view, and
 * start then shows or hides the error layout. refresh resets to page one, loadMore clears
 * isRefresh and advances the page, and a failed load steps the page back. getSearchHint builds the
 * input placeholder from the request name and type.
 */
package cn.telvobex.feoa.search.presenter;

import android.content.Context;
import android.view.View;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.ListDataLoader;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.search.MessageSearchActivity;
import cn.telvobex.feoa.search.SearchContract;

import java.util.ArrayList;

/**
 * 各种查询
 */
public class MessageSearchPresenter implements SearchContract.Presenter {

    private SearchContract.View view;

    private int pageIndex = 1;// 请求的页面索引
    /**
     * A single instance that collects items across pages until it is cleared. The view is always
     * handed this same object.
     */
    private final FEListInfo listInfo = new FEListInfo();
    private ListDataLoader listLoader;
    /**
     * Stays true until loadMore runs. While it is true, every successful load clears listInfo
     * before adding.
     */
    private boolean isRefresh = true;
    private boolean resetPending = false; // 重置一级

    public MessageSearchPresenter(Context context) {
        this.listLoader = new ListDataLoader();
        // loadCallback is a field initializer, so it already exists when the constructor passes it
        // here.
        listLoader.setLoadCallback(loadCallback);

        this.view = (MessageSearchActivity) context;
    }

    private final ListDataLoader.ListLoadCallback loadCallback = new ListDataLoader.ListLoadCallback() {

        @Override
        public void onLoadSuccess(ArrayList<FEListItem> result, int totalNums, FEEnum.ListRequestType type,
                              boolean condition) {
            // A refresh or the first page replaces the list, and later pages append to it. For
            // example, page 2 from loadMore adds to page 1's items.
            if (isRefresh || pageIndex == 1) {
                listInfo.clearListDatas();
            }

            // Results that arrive after the keyword was emptied are dropped, and the view gets
            // neither onRefreshDone nor new data.
            if (StringUtils.isNotEmpty(view.getKeyword())) {
                listInfo.setRequestType(type);
                listInfo.setTotalNums(totalNums);
                listInfo.addAllListItem(result);
                view.onRefreshDone();
                refreshView();
            }
        }

        @Override
        public void onLoadFailed(Throwable error, String msg, boolean condition) {
            view.onLoadFinished();
            refreshView();
            // Undoes the increment from loadMore, so the same page is requested again on the next
            // pull.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    };

    @Override
    public void loadPage(int page, String keyword) {
        pageIndex = page;
        listLoader.load(view.getRequestType(), page, keyword);
    }

    private void refreshView() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        view.onDataLoaded(listInfo);
        start();
    }

    @Override
    public void start() {
        if (listInfo.getListItems() == null || listInfo.getListItems().size() == 0) {
            if (StringUtils.isEmpty(view.getKeyword())) {
                view.getErrorLayout().setVisibility(View.GONE);
            } else {
                view.getErrorLayout().setVisibility(View.VISIBLE);
            }
        } else {
            view.getErrorLayout().setVisibility(View.GONE);
        }
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Clears the held items without notifying the view.
     */
    public void clearList() {
        listInfo.clearListDatas();
    }

    @Override
    public void clearResults() {
        // Zeroes the total as well as the items, then pushes the empty list and updates the error
        // layout.
        listInfo.setTotalNums(0);
        listInfo.clearListDatas();
        refreshView();
    }

    public String getSearchHint() {
        // For example, an empty request name with type Trace yields "请输入跟踪...".
        StringBuffer hint = new StringBuffer("请输入");
        if (StringUtils.isNotEmpty(view.getRequestName())) {
            hint.append(view.getRequestName());
        }
        // ListRequestTypeToDo gets the 待办 label. Types not listed below get no label.
        if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToDo) {

            hint.append("待办");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToDo) {
            hint.append("待办");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeDone) {
            hint.append("已办");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeSended) {
            hint.append("已发");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeTrace) {
            hint.append("跟踪");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToSend) {
            hint.append("待发");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToDoDispatch) {
            hint.append("急件");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToDoNornal) {
            hint.append("平件");
        } else if (view.getRequestType() == FEEnum.ListRequestType.ListRequestTypeToDoRead) {
            hint.append("阅件");
        }

        hint.append("...");
        return hint.toString();
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        // Makes the next successful reply replace the list, even if a loadMore set this to false
        // earlier.
        isRefresh = true;
        loadPage(pageIndex, view.getKeyword());
    }

    // 上拉
    @Override
    public void loadMore() {
        isRefresh = false;
        FELog.infoTag("messagesearchactivity","-->>>>refrsh-0-page:" + pageIndex +"--is:"+resetPending);
        // When a reset is pending past page one, paging restarts. For example, pageIndex 4 becomes
        // 1 here and then 2 is requested.
        if (resetPending && pageIndex > 1) {
            resetPending = false;
            pageIndex = 1;

        }
        FELog.infoTag("messagesearchactivity","-->>>>refrsh-1-page:" + pageIndex+"--is:"+resetPending);
        pageIndex++;
        FELog.infoTag("messagesearchactivity","-->>>>refrsh-2-page:" + pageIndex);
        loadPage(pageIndex, view.getKeyword());
    }

}
