/*
 * Shows a paged, pull-to-refresh list of meetings and opens a meeting's detail screen when a row
 * is tapped. initData creates the adapter and requests page 1, so it must run before
 * bindListeners, which attaches the item click listener to that adapter. Refresh and load-more set
 * currentPage and call requestList, and the shared responseCallback reads currentPage when the
 * reply arrives: page 1 replaces the rows, later pages append, and failures roll the counter back.
 * The status returned by the detail screen is written into the tapped row. A search flag swaps in
 * result rows while keeping the normal list for the back button.
 */
package cn.telvobex.feoa.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.ListRequest;
import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.ClickListeners;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.PullAndLoadMoreRecyclerView;
import cn.telvobex.feoa.meeting.adapter.MeetingListAdapter;
import cn.telvobex.feoa.meeting.bean.MeetingListItemBean;
import cn.telvobex.feoa.meeting.helper.MeetingDataParser;
import cn.telvobex.feoa.search.MeetingSearchActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MeetingList extends FEActivity
{
    private FEToolbar                        toolbar;

    private PullAndLoadMoreRecyclerView      recyclerView;
    private MeetingListAdapter               adapter;

    /**
     * When true, replies replace the rows instead of paging them, and the back button leaves
     * search mode instead of closing the screen.
     */
    private boolean                          isSearching;
    /**
     * Counts search replies received; 0 means the next search reply must first save the normal
     * rows into cachedList.
     */
    private int                              searchPageCount = 0;
    /**
     * Rows that were shown before searching; onBackPressed puts them back into the adapter.
     */
    private ArrayList<MeetingListItemBean>   cachedList;
    /**
     * One-based page most recently requested; load-more raises it before the request and the
     * callback lowers it again if that request fails.
     */
    private int                              currentPage     = 1;
    /**
     * Total record count from the server's last non-search reply, parsed from getTotalNums.
     */
    private int                              totalCount      = 0;
    /**
     * Kept as a String because it is passed straight to ListRequest.setPerPageNums.
     */
    private String                           pageSize        = "10";

    /**
     * Adapter index of the last tapped row; onActivityResult updates that row.
     */
    private int                              selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout provides toolBar and rv_content, which initViews looks up.
        setContentView(R.layout.meeting_list);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("MeetingList");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("MeetingList");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initViews()
    {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        recyclerView = (PullAndLoadMoreRecyclerView) this.findViewById(R.id.rv_content);
    }

    @Override
    public void initData()
    {
        toolbar.setTitle(getString(R.string.meeting_manager));
        // The adapter is created here, so bindListeners, which calls
        // adapter.setOnItemClickListener, depends on this running first.
        adapter = new MeetingListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The dialog is dismissed in onSuccess, either on an error reply or after page 1 is shown.
        LoadingDialog.showDefault(this);
        requestList(1, pageSize, "");
    }

    @Override
    public void bindListeners()
    {
        // The search icon opens a separate search activity; it does not set isSearching here.
        toolbar.setRightIcon(R.drawable.ic_action_search);
        toolbar.setRightImageClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                startActivity(new Intent(MeetingList.this, MeetingSearchActivity.class));
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        recyclerView.setLoadMoreListener(new PullAndLoadMoreRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The counter moves first because the callback uses it to decide whether to
                // append. For example, if the page 3 request fails, onFailure lowers it to 2, so
                // the next load-more asks for page 3 again.
                currentPage = currentPage + 1;
                requestList(currentPage, pageSize, "");
            }
        });

        recyclerView.setRefreshListener(new PullAndLoadMoreRecyclerView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting to 1 makes onSuccess replace the rows instead of appending to them.
                currentPage = 1;
                requestList(currentPage, pageSize, "");
            }
        });

        adapter.setOnItemClickListener(new ClickListeners.OnItemClickListener<MeetingListItemBean>()
        {
            @Override
            public void onItemClick(MeetingListItemBean data, int position)
            {
            	// Saved so onActivityResult knows which row to update when the detail screen
            	// returns.
            	selectedPosition = position;
                Intent intent = new Intent();
                intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, data.getId());
                intent.setClass(getApplicationContext(), MeetingDetailActivity.class);
                 // Request code 0; onActivityResult does not check it or the result code.
                 startActivityForResult(intent, 0);
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a returned Intent triggers an update. Its "status" extra overwrites the tapped
    	// row's status, so a returned "2", for example, redraws that row with the not-attending
    	// label.
    	if (data != null) {
	    	String status = data.getStringExtra("status");
	    	adapter.getItems().get(selectedPosition).setStatus(status);
	    	adapter.notifyDataSetChanged();
    	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Sends a meeting list request and returns at once; the reply goes to responseCallback. The
     * callback uses currentPage, not pageNum, so callers keep currentPage equal to the page they
     * request. A null searchKey is sent as "".
     */
    public void requestList(int pageNum, String pageSize, String searchKey)
    {
        try
        {
            String search = searchKey == null ? "" : searchKey;

            ListRequest request = new ListRequest();
            request.setRequestType(FEEnum.ListRequestType.ListRequestTypeMeeting);
            request.setPage(String.valueOf(pageNum));
            request.setSearchKey(search);
            request.setPerPageNums(pageSize);
            request.setOrderBy("");
            request.setOrderType("");
            ApiClient.sendRequest(request, this.responseCallback);
        }
        catch (Exception err)
        {
        }
    }

    /**
     * One handler shared by every request, so its handling depends on currentPage and isSearching
     * at the moment each reply arrives.
     */
    ModelResponseHandler<ListResponse> responseCallback = new ModelResponseHandler<ListResponse>()
                                                        {
                                                            @Override
                                                            public void onSuccess(
                                                                                  Response<ListResponse> response)
                                                            {
                                                                // Ends the pull-to-refresh spinner on every reply,
                                                                // whether the reply succeeded or not.
                                                                recyclerView.setRefreshing(false);
                                                                ListResponse rsp = response.getRspContent();
                                                                // An error code of "0" marks success; any other
                                                                // value is handled like a network failure.
                                                                if (!"0".equals(rsp.getErrorCode()))
                                                                {
                                                                    // Roll back the page counter so the failed page can be requested again
                                                                    if (currentPage > 1)
                                                                    {
                                                                        currentPage = currentPage - 1;
                                                                    }
                                                                    LoadingDialog.dismiss();
                                                                    return;
                                                                }
                                                                // May be null when the reply carries no table. Page
                                                                // 1 then sets the adapter to null, which shows no
                                                                // rows, and later pages skip the append.
                                                                ArrayList<MeetingListItemBean> list = MeetingDataParser.parseMeetingList(rsp);
                                                                if (isSearching)
                                                                {
                                                                    LoadingDialog.dismiss();
                                                                    // Only the first search reply saves the normal rows;
                                                                    // later search replies replace what is shown but
                                                                    // keep the saved list.
                                                                    if (searchPageCount == 0)
                                                                    {
                                                                        cachedList = adapter.getItems();
                                                                    }
                                                                    searchPageCount = searchPageCount + 1;
                                                                    adapter.setItems(list);
                                                                }
                                                                else
                                                                {
                                                                    totalCount = Integer.parseInt(rsp.getTotalNums());
                                                                    // Page 1 replaces the rows and closes the dialog
                                                                    // that initData opened; later pages append to the
                                                                    // current rows.
                                                                    if (currentPage == 1)
                                                                    {
                                                                        adapter.setItems(list);
                                                                        LoadingDialog.dismiss();
                                                                    }
                                                                    else if (list != null)
                                                                    {
                                                                        adapter.appendItems(list);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(
                                                                                  Throwable exception,
                                                                                  String errorMessage)
                                                            {
                                                                super.onFailure(exception, errorMessage);
                                                                recyclerView.setRefreshing(false);
                                                                // Mirrors the rollback in onSuccess so a failed
                                                                // load-more can ask for the same page again.
                                                                if (currentPage > 1)
                                                                {
                                                                    currentPage = currentPage - 1;
                                                                }
                                                            }
                                                        };

    @Override
    public void onBackPressed()
    {
        // The first back press in search mode restores the saved rows and resets the search
        // counter; a back press outside search mode closes the screen.
        if (isSearching)
        {
            searchPageCount = 0;
            isSearching = false;
            adapter.setItems(cachedList);
        }
        else
        {
            super.onBackPressed();
        }
    }

}
