/*
 * Base for list screens, built on the fe_list layout. onCreate's setContentView goes through
 * FEActivity.setupScreen, which runs initViews before bindListeners, so the toolbar,
 * pull-to-refresh list and empty view are looked up before the pull listener is attached. Pulling
 * down calls refreshData and pulling up calls loadMoreData; both are empty here and meant to be
 * overridden.
 */
package cn.telvobex.android.library.component;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 列表Activity
 * 
 */
public class FEListActivity extends FEActivity {	
	private FEToolbar toolbar;
	public FEPullToRefreshListView listView;
	
	private View listLayout;
	private View emptyView;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The view fields stay null until this call returns, so a subclass must call
		// super.onCreate before it uses listView, the toolbar or the empty view.
		setContentView(R.layout.fe_list);
	}
		
	@Override
	public void initViews() {		
		toolbar = (FEToolbar) findViewById(R.id.toolBar);
		listView = (FEPullToRefreshListView) findViewById(R.id.fe_list_listview);
		// The list is initialized before bindListeners attaches the refresh listener to it.
		listView.init();
		emptyView = findViewById(R.id.fe_list_empty);
		listLayout = findViewById(R.id.fe_list_listView_layout);
	}	
	
	@Override
	public void bindListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});
	}
	
	/**
	 * 设置Adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}
	
	/**
	 * 设置Toolbar的Title值
	 */
	public void setToolbarTitle(String title) {
		this.title = title;
		this.toolbar.setTitle(this.title);
	}
	
	/**
	 * 上拉加载更多
	 */
	public void loadMoreData() {		
		
		
	}
	
	/**
	 * 下拉刷新
	 */
	public void refreshData() {
		
	}

	/**
	 * 设置空布局是否显示
	 */
	public void setEmptyVisible(boolean isShow) {
		// Only the empty view changes visibility; the list stays visible, so the empty view has to
		// be laid out where it can be seen with the list.
		if(isShow) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * 获取Toolbar值
	 */
	public FEToolbar getToolbar() {
		return this.toolbar;
	}
	
	/**
	 * 获取列表View
	 */
	public FEPullToRefreshListView getListView() {
		return this.listView;
	}
	
	/**
	 * 获取空布局的View
	 */
	public View getEmptyView() {
		return this.emptyView;
	}
	
}
