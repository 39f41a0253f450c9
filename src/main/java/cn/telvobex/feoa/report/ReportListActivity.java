/*
 * Shows the report list from the server ten per page: pull-down reloads from page one, and pull-up
 * appends the next page. Tapping a row opens the detail screen with the report's name, URL and
 * item. requestReportList sends the current pageIndex, and the shared callback reads refreshing to
 * decide whether to replace or append. onRequestComplete then updates the pull modes, the adapter
 * and the empty view. refreshing must therefore be set before each request.
 */
package cn.telvobex.feoa.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEListActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.ReportListRequest;
import cn.telvobex.android.protocol.entity.ReportListResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.ReportListItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends FEListActivity {
	
	private final int pageSize = 10;

	/**
	 * pageIndex is the page being requested. loadedPageIndex keeps the index from before a
	 * pull-down so a failed reload can restore it.
	 */
	private int pageIndex = 1;
	private int loadedPageIndex = 1;
	/**
	 * Total count from the last successful response, compared with reports.size() in
	 * updatePullMode.
	 */
	private int totalNums ;
	
	private List<ReportListItem> reports = new ArrayList<ReportListItem>();
	
	private List<ReportListItem> reportBuffer = new ArrayList<ReportListItem>();
	
	private ReportListAdapter adapter;
	
	/**
	 * Starts true so the first response replaces the list rather than appending to it.
	 */
	private boolean refreshing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadFirstPage();

	}

	@Override
	public void initData() {
		super.initData();

		setToolbarTitle(getString(R.string.report_list_title));
		adapter = new ReportListAdapter(this);
		setAdapter(adapter);
	}

	private void loadFirstPage() {

		LoadingDialog.showDefault(this);

		// reports and reportBuffer now name one list, so the clear and addAll in the callback
		// change the buffer too.
		reports = reportBuffer;

		requestReportList();

	}

	/* 绑定监听器 */
	@Override
	public void bindListeners() {

		if(getToolbar() != null){
			getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}

		if (getListView() != null) {
			/*
			 * 点击事件
			 */
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					ReportListItem item = (ReportListItem) adapter
							.getItem(position);

					Intent i = new Intent(ReportListActivity.this,
							ReportDetailActivity.class);

					i.putExtra("TITLE_DATA_KEY", item.getReportName());

					i.putExtra("URL_DATA_KEY", item.getSearchPageUrl());

					i.putExtra("REPORT_ITEM_KEY", item);

					startActivity(i);

				}
			});

			getListView().setOnRefreshListener(
					new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// With pages 1 to 3 shown, 3 is saved and page 1 is requested. If that
							// fails, pageIndex goes back to 3, so the next pull-up asks for page
							// 4.
							loadedPageIndex = pageIndex;
							pageIndex = 1;
							
							refreshing = true;

							requestReportList();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// Append mode: if pageIndex was 2, page 3 is requested next.
							refreshing = false;
							
							pageIndex++;

							requestReportList();
						}
					});
		}

	}

	private void requestReportList() {
		
		ReportListRequest request = new ReportListRequest();

		request.setPage(pageIndex);

		request.setPerPageNums(pageSize);

		request.setSearchKey("");

		ApiClient.sendRequest(request, requestCallback);
	}

	ModelResponseHandler<ReportListResponse> requestCallback = new ModelResponseHandler<ReportListResponse>() {
		@Override
		public void onSuccess(Response<ReportListResponse> response) {
			super.onSuccess(response);

			if (LoadingDialog.isShowing())
				LoadingDialog.dismiss();

			ReportListResponse rsp = response.getRspContent();

			// Refreshed on every success, so the pull-up limit follows the server's latest total.
			totalNums = rsp.getTotalNums() ;

			ArrayList<ReportListItem> pageReports = rsp.getReportList();

			// A refresh drops the old rows first; a pull-up keeps them and adds the new page after
			// them.
			if(refreshing){
				reports.clear();
			}
			
			reports.addAll(pageReports);

			onRequestComplete();

		}

		@Override
		public void onFailure(Throwable error, String msg) {
			super.onFailure(error, msg);

			if (LoadingDialog.isShowing())
				LoadingDialog.dismiss();

			// Runs with reports unchanged, so the rows already shown stay visible after a failure.
			onRequestComplete();
			
			// A failed pull down restores the index of the pages still shown; a failed pull up steps
			// back, never below 1.
			if(refreshing)
				pageIndex = loadedPageIndex;
			else if(pageIndex > 1)
				pageIndex -- ;

		}
	};

	private void onRequestComplete() {

		// Ends the pull animation whether the request succeeded or failed.
		getListView().onRefreshComplete();

		if (LoadingDialog.isShowing())
			LoadingDialog.dismiss();
		
		updatePullMode();

		// Passes the same list object, and the adapter then redraws.
		adapter.setReports(reports);
		
		updateEmptyView();

	}

	private void updateEmptyView() {
		
		// A null or empty list shows the empty view; anything else hides it.
		if(null == reports || reports.size() == 0){
			getEmptyView().setVisibility(View.VISIBLE);
		}else{
			getEmptyView().setVisibility(View.GONE);
		}
		
	}

	private void updatePullMode() {

		if(null == reports){
			getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START) ;
			return ;
		}
		
		// With a total of 23, twenty loaded rows leave pull-up on (BOTH), and 23 turn it off,
		// leaving only pull-down.
		if(totalNums <= reports.size()){
			getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START) ;
		}else{
			getListView().setMode(PullToRefreshBase.Mode.BOTH) ;
		}
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		
		// Umeng page tracking under "ReportList", paired with the start calls in onResume.
		MobclickAgent.onPageEnd("ReportList"); 
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {

		super.onResume();

		MobclickAgent.onPageStart("ReportList"); 
		MobclickAgent.onResume(this);
	}
}
