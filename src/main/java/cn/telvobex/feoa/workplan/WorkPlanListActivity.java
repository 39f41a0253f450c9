/*
 * Lists other people's work plans page by page, with pull-down refresh, pull-up load-more and a
 * filter by related user. Every page request goes through loadPlans and the shared listCallback.
 * currentPage decides whether a page replaces or extends the adapter list, and the total count
 * decides whether pull-up stays on. Choosing a user, from the popup or from RelatedUserActivity,
 * saves the unfiltered list, page and mode and loads page 1 for that user; Back restores the saved
 * state. Tapping a non-title row opens WorkPlanDetailAcitity, and RefreshReceiver updates a row
 * when that screen broadcasts after a reply.
 */
package cn.telvobex.feoa.workplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.entity.ListRequest;
import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.entity.RelatedUserRequest;
import cn.telvobex.android.protocol.entity.RelatedUserResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.User;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.workplan.adapter.RelatedUserAdapter;
import cn.telvobex.feoa.workplan.adapter.WorkPlanListAdapter;
import cn.telvobex.feoa.workplan.bean.WorkPlanListItemBean;
import cn.telvobex.feoa.workplan.parser.WorkPlanListParser;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WorkPlanListActivity extends FEActivity {
	private FEToolbar toolbar;
	private ArrowBubblePopup relatedUsersPopup;
	private ListView relatedUsersListView;
	private RelatedUserAdapter relatedUsersAdapter;
	private FEPullToRefreshListView listView;
	private WorkPlanListAdapter workPlanAdapter;

    /**
     * pageSize is sent as the per-page count, but the has-more check in listCallback multiplies by
     * a literal 10, so the two have to agree.
     */
    private String pageSize = "10";
    private String relatedUserId = "";
	private int currentPage = 1;
	private int totalCount = 0;
	private View emptyView;
	private RefreshReceiver refreshReceiver;
	/**
	 * Only REQUEST_CODE_RELATED_USER is checked in onActivityResult. Detail results are not read.
	 */
	private static int REQUEST_CODE_DETAIL = 1;
	private static int REQUEST_CODE_RELATED_USER = 0;
	// relatedusers filter
	private boolean inRelatedUserFilter = false;
	/**
	 * dataList holds the last page parsed, or the restored list after Back. savedDataList is the
	 * unfiltered list kept while a filter is active.
	 */
	private ArrayList<WorkPlanListItemBean> dataList, savedDataList;
	private int savedPage;
	private Mode savedMode;

	ModelResponseHandler<ListResponse> listCallback = new ModelResponseHandler<ListResponse>() {
		@Override
		public void onSuccess(Response<ListResponse> response) {
			LoadingDialog.dismiss();
			ListResponse responseData = response.getRspContent();
			String error = responseData.getErrorCode();
			listView.onRefreshComplete();
			if ("0".equals(responseData.getErrorCode())) {
				// Integer.parseInt throws when the total is null or not numeric.
				totalCount = Integer.parseInt(responseData.getTotalNums());
				dataList = WorkPlanListParser.parse(responseData);
				// Page 1 replaces the rows, so refresh and filtering start clean. Later pages are
				// appended.
				if (currentPage == 1) {
					workPlanAdapter.setDataList(dataList);
				} else {
					workPlanAdapter.addDataList(dataList);
				}
				// With a total of 25, page 2 gives 25 > 20, so pull-up stays on. Page 3 gives 25 >
				// 30, false, so only pull-down remains.
				if (totalCount > currentPage * 10) {
					// 还可以上拉加载，更改以Both模式
					listView.setMode(Mode.BOTH);
				} else {
					listView.setMode(Mode.PULL_FROM_START);
				}
			} else if (currentPage > 1) {
				currentPage--;
			}
			updateEmptyView();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LoadingDialog.dismiss();
			super.onFailure(error, content);
			// The same rollback on network failure, so currentPage always names the last page that
			// loaded.
			if (currentPage > 1) {
				currentPage--;
			}
			updateEmptyView();
			listView.onRefreshComplete();
		}
	};
	ModelResponseHandler<RelatedUserResponse> relatedUsersCallback = new ModelResponseHandler<RelatedUserResponse>() {
		@Override
		public void onSuccess(Response<RelatedUserResponse> response) {
			super.onSuccess(response);
			RelatedUserResponse relatedUserResponse = response
					.getRspContent();
			String error = relatedUserResponse.getErrorCode();
			if ("0".equals(error)) {
				// The adapter is created in createRelatedUsersPopup. The check covers a response
				// that arrives without it.
				if (relatedUsersAdapter != null)
					relatedUsersAdapter.setUsers(relatedUserResponse.getUsers());
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workplan_list);
	}

	@Override
	public void initViews() {
		super.initViews();

		toolbar = (FEToolbar) findViewById(R.id.toolBar);
		listView = (FEPullToRefreshListView) findViewById(R.id.workplan_list_listview);
        listView.init();
        emptyView = findViewById(R.id.fe_list_empty);
	}

	@Override
	public void initData() {
		// register refresh broadcast
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("refreshWorkPlanList");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, intentFilter);

		toolbar.setTitle(getString(R.string.workplan_list));
		emptyView.setVisibility(View.GONE);
		// Load
		LoadingDialog.showDefault(this);

		// relatedUsersListView is created only in createRelatedUsersPopup, so its item listener in
		// bindListeners needs this to run first.
		createRelatedUsersPopup();

		// The adapter is created a few lines later, and listCallback writes to workPlanAdapter, so
		// the adapter has to exist before the response is handled.
		loadPlans(relatedUserId, currentPage, pageSize, "");
		requestRelatedUsers();

		workPlanAdapter = new WorkPlanListAdapter(this);
		listView.setAdapter(workPlanAdapter);
		// Only pull-down at first. listCallback turns pull-up on once a response shows there are
		// more pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void bindListeners() {
		toolbar.setRightIcon(R.drawable.work_plan_relate);
		toolbar.setRightImageClickListener(v -> showRelatedUsersPopup(v));
		toolbar.setNavigationOnClickListener(v -> onBackClick(v));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A refresh always goes back to page 1, which also keeps any active user filter
				// through relatedUserId.
				currentPage = 1;
				loadPlans(relatedUserId, currentPage, pageSize, "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull up to refresh
				currentPage++;
				loadPlans(relatedUserId, currentPage, pageSize, "");
			}
		});

		listView.setOnItemClickListener((parent, view, position, id) -> onPlanItemClick(parent, view, position, id));
        relatedUsersListView.setOnItemClickListener((parent, view, position, id) -> onRelatedUserItemClick(parent, view, position, id));
	}

    void showRelatedUsersPopup(View v) {
        // The fresh request updates the adapter only later. The count check sees the users from
        // earlier responses.
        requestRelatedUsers();
        // With no related users loaded yet, the circle screen loads them itself and can retry.
        if (relatedUsersAdapter.getCount() == 0) {
            startActivityForResult(new Intent(this, RelatedUserActivity.class), REQUEST_CODE_RELATED_USER);
        } else if (relatedUsersPopup != null) {
            relatedUsersPopup.showAtAnchor(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RelatedUserActivity returns the picked user's id under "userID" (result code 0).
        if (requestCode == REQUEST_CODE_RELATED_USER && data != null && data.getStringExtra("userID") != null) {
            // A user chosen on the circle screen follows the same path as one picked in the popup.
            filterByRelatedUser(data.getStringExtra("userID"));
        }
    }

    void onBackClick(View view) {
        finish();
    }

    void onPlanItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Title rows are headings and open nothing.
        if (!workPlanAdapter.getDataList().get(position).isIstitle()) {
            String planID = workPlanAdapter.getDataList().get(position).getId();
            Intent intent = new Intent();
            intent.putExtra("planID", planID);
            // Passes the current filter, which is empty when no user is selected.
            intent.putExtra("relatedUserID", relatedUserId);
            intent.setClass(this, WorkPlanDetailAcitity.class);
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    }

    void onRelatedUserItemClick(AdapterView<?> parent, View view, int position, long id) {
        relatedUsersPopup.dismiss();
        filterByRelatedUser(((User) relatedUsersAdapter.getItem(position)).getId());
    }

    /** Shows the plans of one related user, keeping the unfiltered list for Back. */
    void filterByRelatedUser(String userId) {
        relatedUserId = userId;
        LoadingDialog.showDefault(this);

        // The snapshot is taken only on entering the filter. Switching from one user to another
        // keeps the original unfiltered list for Back.
        if (!inRelatedUserFilter) {
            savedDataList = workPlanAdapter.getDataList();
            savedPage = currentPage;
            savedMode = listView.getMode();
        }
        currentPage = 1;
        inRelatedUserFilter = true;
        loadPlans(relatedUserId, currentPage, pageSize, "");
    }

    public void loadPlans(String relatedUserId, int page, String pagenums,
                          String searchKey) {
        String fuzzyText = searchKey;
		// A null search key is sent as an empty string.
		if (fuzzyText == null)
            fuzzyText = "";
        ListRequest listRequest = new ListRequest();
        listRequest.setRequestType(FEEnum.ListRequestType.ListRequestTypeOthersWorkPlan);
        listRequest.setPage(String.valueOf(page));
        listRequest.setSearchKey(fuzzyText);
        listRequest.setPerPageNums(pagenums);
        listRequest.setOrderBy("");
        listRequest.setOrderType("");
        listRequest.setId(relatedUserId);
        ApiClient.sendRequest(listRequest, listCallback);
    }

	private void createRelatedUsersPopup() {
		relatedUsersAdapter = new RelatedUserAdapter(this);
		View relatedusersView = LayoutInflater.from(this).inflate(
				R.layout.workplan_relatedusers, null);
		relatedUsersListView = (ListView) relatedusersView
				.findViewById(R.id.listview);
		relatedUsersListView.setAdapter(relatedUsersAdapter);
		relatedUsersPopup = new ArrowBubblePopup(relatedusersView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void requestRelatedUsers() {
		RelatedUserRequest relatedUserRequest = new RelatedUserRequest();
		relatedUserRequest.setRequestType("0");
		ApiClient.sendRequest(relatedUserRequest, relatedUsersCallback);
	}

	private void updateEmptyView() {
		// A null list counts as empty, so the empty view is shown both before the first load and
		// after an empty page.
		if (workPlanAdapter.getDataList() == null
				|| workPlanAdapter.getDataList().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only restores the saved list, page and mode with no new request, and a second Back
		// leaves the screen. A page loaded while filtered is not kept.
		if (inRelatedUserFilter) {
            inRelatedUserFilter = false;
            relatedUserId = "";
            currentPage = savedPage;
            listView.setMode(savedMode);
            dataList = savedDataList;
            workPlanAdapter.setDataList(dataList);
            updateEmptyView();
		} else
			super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WorkPlanList");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WorkPlanList");
		MobclickAgent.onResume(this);
	}

	// 日程回执之后刷新列表
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String planID = intent.getStringExtra("planID");
			Log.d("dd", "planID---> " + planID);
			// The adapter finds the row by plan id. The reply text itself is not sent with the
			// broadcast.
			workPlanAdapter.refreshItem(planID);
		}
	}

}
