/*
 * Shows one mail folder as a pull-to-refresh list: the "listType" intent extra picks the folder
 * title and request type, and every page load goes through loadList to ApiClient with the shared
 * listCallback. initData builds the adapter, applies the folder, requests page 1 and registers a
 * receiver for "refreshListBroadcast" that reloads from page 1; onDestroy unregisters it. The
 * callback replaces the items on page 1, appends them on later pages, and sets the pull mode from
 * the server's total. currentPage is raised before a pull-up load and lowered again when that load
 * fails or returns a nonzero error code. While searchMode is set, results replace the list and the
 * earlier items are kept in savedItems so that back can restore them.
 */
package cn.telvobex.feoa.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.entity.ListRequest;
import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.email.adapter.EmailListAdapter;
import cn.telvobex.feoa.email.parser.EmailListParser;
import cn.telvobex.feoa.email.bean.EmailListItemBean;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EmailListActivity extends FEActivity {

    private String listType;
    private FEEnum.ListRequestType requestType;

    private FEToolbar toolbar;

    private FEPullToRefreshListView listView;
    private EmailListAdapter listAdapter;

    private boolean searchMode;
    /**
     * Counts the search results shown so far; 0 means none yet, which tells the callback to save
     * the normal list before replacing it.
     */
    private int searchPage = 0;
    private ArrayList<EmailListItemBean> savedItems;

    /**
     * Total item count from the server's totalNums; updatePullMode compares it with currentPage *
     * 10 to decide whether more pages exist.
     */
    private int totalCount = 0;
    /**
     * Sent as perPageNums, but updatePullMode assumes 10 items per page, so both must change
     * together.
     */
    private String pageSize = "10";
    /**
     * 1-based page index; page 1 means the callback replaces the list rather than appending to it.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate; applyListType reads it later, and a missing or unknown
        // value leaves requestType null.
        listType = getIntent().getStringExtra("listType");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_list);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        listView = (FEPullToRefreshListView) findViewById(R.id.meeting_list_listview);
    }

    @Override
    public void initData() {
        // Created before applyListType, because that method calls setShowReadStatus on it.
        listAdapter = new EmailListAdapter(EmailListActivity.this);
        // applyListType sets the toolbar title, so initViews must have run before initData.
        applyListType();
        LoadingDialog.showDefault(EmailListActivity.this);
        loadList(1, pageSize, "");
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshListBroadcast");
        // Any broadcast with this action resets paging and search, then reloads page 1 through the
        // same callback.
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1, so the callback replaces the list instead of
                // appending.
                currentPage = 1;
                loadList(currentPage, pageSize, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; listCallback lowers it again on failure so the next
                // pull-up asks for the same page.
                currentPage++;
                loadList(currentPage, pageSize, "");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The raw listType string is forwarded as "requestType", not the enum value.
                intent.putExtra("emailID", listAdapter.getItems().get(position).getId());
                intent.putExtra("requestType", listType);
                intent.setClass(getApplicationContext(), EmailDetailActivity.class);
                startActivityForResult(intent, 0);
                // Marks the row read locally right away, without waiting for the detail screen to
                // return.
                listAdapter.markAsRead(position);
            }
        });
    }

    public void loadList(int page, String pageSize, String searchKey) {
        try {
            // A null key is sent as an empty string, which the list loads use for "no search".
            if (searchKey == null)
                searchKey = "";
            ListRequest request = new ListRequest();
            request.setRequestType(requestType);
            request.setPage(String.valueOf(page));
            request.setSearchKey(searchKey);
            request.setPerPageNums(pageSize);
            request.setOrderBy("");
            request.setOrderType("");

            // Any exception while building or sending is dropped, so the loading dialog shown by
            // the caller is left as it is.
            ApiClient.sendRequest(request, listCallback);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // In search mode, back leaves the search and restores the pre-search items and pull mode
        // instead of closing the screen.
        if (searchMode) {
            searchPage = 0;
            searchMode = false;
            listAdapter.setItems(savedItems);
            updatePullMode();
            return;
        }
        super.onBackPressed();
    }

    private void updatePullMode() {
        // With totalCount 25: on page 2, 25 > 20 enables both directions; on page 3, 25 > 30 is
        // false, so only pull-down remains.
        if (totalCount > currentPage * 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void applyListType() {
        // Only the inbox ("0") shows read status; "1" and "2" change only the title and request
        // type.
        if (listType != null && "0".equals(listType)) {
            listAdapter.setShowReadStatus(true);
            toolbar.setTitle("收件箱");
            requestType = FEEnum.ListRequestType.ListRequestTypeEmail;
        } else if (listType != null && "1".equals(listType)) {
            toolbar.setTitle("发件箱");
            requestType = FEEnum.ListRequestType.ListRequestTypeEmailOutbox;
        } else if (listType != null && "2".equals(listType)) {
            toolbar.setTitle("草稿箱");
            requestType = FEEnum.ListRequestType.ListRequestTypeEmailDraftbox;
        }
    }

    ModelResponseHandler<ListResponse> listCallback = new ModelResponseHandler<ListResponse>() {

        @Override
        public void onSuccess(String response) {
            // Reads the notificationMessage extra into the handler's inherited message field
            // before passing the raw response to the base handler.
            try {
                // 取出通知消息
                message = (NotificationMessage) getIntent()
                        .getSerializableExtra("notificationMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(response);
        }

        @Override
        public void onSuccess(Response<ListResponse> response) {
            ListResponse rspContent = response.getRspContent();
            // Error code "0" means success; any other code takes the rollback branch below.
            if ("0".equals(rspContent.getErrorCode())) {
                ArrayList<EmailListItemBean> list = EmailListParser.parse(rspContent);

                if (searchMode) {
                    LoadingDialog.dismiss();
                    // The first search result saves the list shown before the search, so
                    // onBackPressed can put it back.
                    if (searchPage == 0) {
                        savedItems = listAdapter.getItems();
                    }
                    searchPage++;
                    listAdapter.setItems(list);
                    // Paging is switched off while search results are shown.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // Integer.parseInt throws on a null or non-numeric totalNums.
                    totalCount = Integer.parseInt(rspContent.getTotalNums());
                    if (currentPage == 1) {
                        listAdapter.setItems(list);
                        // The dialog from initData is dismissed only on the page-1 path; pull-up
                        // loads use the list's own refresh indicator.
                        LoadingDialog.dismiss();
                    } else {
                        listAdapter.addItems(list);
                    }
                    updatePullMode();
                    listView.onRefreshComplete();
                }
            } else {
                // Undoes the page increment from onPullUpToRefresh; page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                LoadingDialog.dismiss();
                listView.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // Same rollback as for a nonzero error code, so a network failure does not skip a
            // page.
            if (currentPage > 1) {
                currentPage--;
            }
            listView.onRefreshComplete();
        }
    };

    /**
     * Clears search state and paging together; no loading dialog is shown, only the list is
     * refreshed.
     */
    private void resetAndReload() {
        searchPage = 0;
        currentPage = 1;
        searchMode = false;
        loadList(1, pageSize, "");
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAndReload();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers the visible
        // period.
        MobclickAgent.onPageEnd("EmailList");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EmailList");
        MobclickAgent.onResume(this);
    }
}
