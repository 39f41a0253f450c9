/*
 * Shows one paged, pull-to-refresh list and keeps its paging and search state. Pulling down or
 * reload() asks ListDataLoader for page 1, and pulling up asks for the next page. Results arrive
 * in loadCallback. It replaces or appends items in listInfo, forwards the result to the outer
 * callback and calls refreshList to update the adapter, pull mode and empty view. loadList points
 * listInfo at either the normal or the search result set, depending on whether a keyword is given.
 */
package cn.telvobex.feoa.commonality.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.adapter.ListItemAdapter;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.ListDataLoader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：列表的显示和交互
 */
public class ListPageFragment extends Fragment{
    FEEnum.ListRequestType requestType;
    private FEPullToRefreshListView listView;
    private RelativeLayout errorLayout;

    private ListDataLoader listLoader;
    private ListItemAdapter adapter;
    private ItemClickListener itemListener;
    private Handler handler;
    
    private ListDataLoader.ListLoadCallback callback;

    /**
     * Page last requested; starts at 1 and rises by one on each pull-up.
     */
    private int pageIndex = 1;
    /**
     * Page in effect before the latest refresh, copied back into pageIndex if that refresh fails.
     */
    private int loadedPageIndex = 1;

    /**
     * The result set that loads fill and the adapter shows; once loadList has run it is the same
     * object as normalInfo or searchInfo.
     */
    private FEListInfo listInfo = new FEListInfo();
    private FEListInfo searchInfo = new FEListInfo();
    private FEListInfo normalInfo = new FEListInfo();
    private boolean searching;
    private String keyword;
    /**
     * True for page-1 loads (reload, pull-down) and false for pull-ups; it decides whether a
     * success replaces or appends items and how a failure rolls back pageIndex.
     */
    private boolean isRefresh = true;

    public static int counter = 0;


    /**
     * Wires the click listener, request type and outer load callback into the new fragment before
     * it is attached.
     */
    public static ListPageFragment newInstance(ItemClickListener listener, FEEnum.ListRequestType requestType, ListDataLoader.ListLoadCallback callback){
        ListPageFragment pageFragment = new ListPageFragment();
        pageFragment.setItemClickListener(listener);
        pageFragment.setRequestType(requestType);
        pageFragment.setCallback(callback);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLoader = new ListDataLoader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_page_fragment_layout, container, false);
        initViews(view);
        // reload needs listView, which initViews has just set; without it reload does nothing.
        reload();
        initListeners();
        return view;
    }


    private void initViews(View view){
        listView = (FEPullToRefreshListView) view.findViewById(R.id.listview);
        listView.init();
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        adapter = new ListItemAdapter(getActivity());
        listView.setAdapter(adapter);

    }

    public void initListeners() {
        listView.setOnRefreshListener(refreshListener);
        listLoader.setLoadCallback(loadCallback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemListener == null || listInfo == null){
                    return;
                }
                List<FEListItem> data = listInfo.getListItems();
                // Position is used directly as the index into the loaded items; a position past
                // their end is ignored rather than throwing.
                if(data == null || data.size() <= position){
                    return;
                }
                itemListener.onItemClick(data.get(position));
            }
        });
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Remembers the current page so a failed refresh can go back to it; for example, on
            // page 3 loadedPageIndex becomes 3 and page 1 is requested.
            loadedPageIndex = pageIndex;
            pageIndex = 1;
            isRefresh = true;
            // Passes the stored keyword, so a refresh during a search repeats that search.
            loadList(requestType,pageIndex,keyword);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Keeps the current keyword and asks for one page more, for example page 2 after page
            // 1.
            isRefresh = false;
            pageIndex ++;
            loadList(requestType,pageIndex,keyword);
        }
    };

    private void loadList(FEEnum.ListRequestType type, int pageIndex, String keyword) {
        this.keyword = keyword;
        boolean preSearchState = searching;
        // A null or empty keyword means normal browsing; reload passes an empty string.
        searching = keyword != null && !"".equals(keyword);

        // Entering search saves the visible list as normalInfo and shows searchInfo. Leaving
        // search shows normalInfo again and empties searchInfo. One search followed by another
        // leaves listInfo unchanged.
        if(!preSearchState && searching){
            //之前未搜索，切换为搜索状态，将搜索结果和之前list缓存
            normalInfo = listInfo;
            listInfo = searchInfo;
        }else if(!searching){
            //当前为不搜索状态，显示未搜索数据，清除上次保存的搜索数据
            listInfo = normalInfo;
            searchInfo.clearListDatas();
        }

        listLoader.load(type, pageIndex, keyword);
    }

    ListDataLoader.ListLoadCallback loadCallback = new ListDataLoader.ListLoadCallback() {
        @Override
        public void onLoadFailed(Throwable ex, String errorMsg, boolean connectFail) {
            // Redraws the current items so the pull indicator stops and the empty view reflects
            // what is still loaded.
            refreshList();
            // A failed refresh restores the index of the pages still shown; a failed pull-up is
            // undone, so the next pull-up asks for the same page again, never below 1.
            if(isRefresh){
                pageIndex = loadedPageIndex;
            }else if(pageIndex > 1){
                pageIndex--;
            }
            if(callback != null){
                callback.onLoadFailed(ex, errorMsg, connectFail);
            }
        }

        @Override
        public void onLoadSuccess(ArrayList<FEListItem> items, int totalNums, FEEnum.ListRequestType requestType, boolean firstPage) {

            FELog.infoTag("News", "-->>>>>ListPageFragment--35:"+ requestType.getValue());
            // The outer callback sees the result before listInfo is updated.
            if(callback != null){
                callback.onLoadSuccess(items, totalNums, requestType, firstPage);
            }

            listInfo.setRequestType(requestType);
            listInfo.setTotalNums(totalNums);


            // For location-history requests the total count is posted to the handler as arg1, the
            // list is made non-clickable, and the view is re-initialised when items came back.
            if (requestType == FEEnum.ListRequestType.ListRequestTypeLocationHistory) {
                Message msg = new Message();
                msg.arg1 = totalNums;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                listView.setClickable(false);
                if (items.size() != 0) {
                    listView.init();
                }
            }

            // A refresh or a first page replaces the items and a later page is appended; pulling
            // up from page 1 to 2 keeps page 1's items and adds page 2's.
            if(isRefresh || pageIndex == 1){
                listInfo.clearListDatas();
            }
            listInfo.addAllListItem(items);
            refreshList();
        }
    };

    //刷新列表
    private void refreshList(){
        //防止加载对话框未取消
        if(LoadingDialog.isShowing()){
            LoadingDialog.dismiss();
        }

        if (adapter != null) {
            // Points the adapter at whichever result set listInfo currently is, normal or search.
            adapter.setListInfo(listInfo);
        }

        // Ends the indicator of whichever pull started the load.
        listView.onRefreshComplete();
        updateMode();
        updateEmptyView();
    }

    //当列表为空时，显示一个空白页，或显示其他占位view
    private void updateEmptyView(){
        // A null or empty item list shows the error layout in place of rows, after a success as
        // well as after a failure.
        if(listInfo.getListItems() == null || listInfo.getListItems().size() == 0){
            errorLayout.setVisibility(View.VISIBLE);
        }else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void updateMode(){
        // Pull-up is offered only while fewer items are loaded than totalNums; with totalNums 25,
        // 20 loaded items give BOTH and 25 give PULL_FROM_START only.
        if(listInfo.getListItems() == null || listInfo.getListItems().size() == 0){
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            if(listInfo.getTotalNums() <= listInfo.getListItems().size()){
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        this.requestType = requestType;
    }

    public FEEnum.ListRequestType getRequestType() {
        return requestType;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public void setCallback(ListDataLoader.ListLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until onCreateView has set listView. Otherwise it leaves search, restarts at
     * page 1 and records the old page so a failed load can restore it.
     */
    public void reload(){
        if(listView != null){
            loadedPageIndex = pageIndex;
            pageIndex = 1;
            searching = false;
            isRefresh = true;
            loadList(requestType, pageIndex, "");
        }
    }
    public interface ItemClickListener{
        public void onItemClick(FEListItem item);
    }
}
