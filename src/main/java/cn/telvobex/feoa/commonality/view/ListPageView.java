/*
 * A RelativeLayout that puts an empty-notice view and a pull-to-refresh list in the same space and
 * pages list data through a ListDataLoader. Pulling down resets to page 1 and pulling up moves to
 * the next page. Both go to a location-history load or a keyword load, depending on requestType.
 * The loader's callback merges each page into the current FEListInfo, gives it to the adapter,
 * then resets the refresh mode and the empty view. A keyword search swaps in a separate
 * FEListInfo, so the unfiltered list is kept and comes back when the keyword is cleared.
 */
package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.adapter.ListInfoAdapter;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.ListDataLoader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListPageView extends RelativeLayout {
	private FEPullToRefreshListView pullToRefreshListView;
	private ListInfoAdapter adapter;
	private FEListInfo listInfo = new FEListInfo();
	/**
	 * altListInfo holds keyword-search results, while savedListInfo keeps the unfiltered list
	 * during a search.
	 */
	private FEListInfo altListInfo = new FEListInfo();
	private FEListInfo savedListInfo = new FEListInfo();
	private ListDataLoader dataLoader;
	private FEEnum.ListRequestType requestType;
	private View emptyView;

	/**
	 * Page numbers start at 1. A pull-up increments this before loading, and a failed load
	 * decrements it again.
	 */
	private int pageNumber = 1;
	/**
	 * When true, the next successful page replaces the list instead of being appended to it.
	 */
	private boolean pullDown = true;

	private String keyword; // 请求关键字
	private boolean hasKeyword; // 是否是通过关键字请求
    public  static int pageStart = 0 ;
    private String locationTime;
    private String locationFilter;
	/**
	 * After each location-history load, receives a Message whose arg1 is the total count.
	 */
	private Handler handler;
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLocationtime(String locationtime) {
		this.locationTime = locationtime;
	}

	public ListPageView(Context context) {
		this(context, null);
	}

	public ListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		dataLoader = new ListDataLoader();
		bindListeners();
	}

	private void initView() {
		LayoutParams lpParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 默认的列表情况
		pullToRefreshListView = new FEPullToRefreshListView(getContext());
		pullToRefreshListView.init();
		emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_notify_view, null);
		emptyView.setVisibility(View.GONE);

		// 加入到当前布局中
		this.addView(emptyView, lpParams);
		this.addView(pullToRefreshListView, lpParams);
	}

	
	public void bindListeners() {
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		dataLoader.setLoadCallback(dataListener);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pageNumber = 1;
			pullDown = true;

			// With no month set, location history defaults to the current month as a year-month
			// string. The value is kept for later pulls.
			if (requestType == FEEnum.ListRequestType.ListRequestTypeLocationHistory) {
				if (locationTime == null || "".equals(locationTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
					Date curDate = new Date(System.currentTimeMillis());
					locationTime = formatter.format(curDate);
				}
				loadLocationHistory(locationTime, pageNumber, locationFilter);
			} else {
				loadByKeyword(pageNumber, keyword);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullDown = false;
			// Incremented before the request, so a failure must roll it back (see onLoadFailed).
			pageNumber++;
			if (requestType == FEEnum.ListRequestType.ListRequestTypeLocationHistory) {
				if (TextUtils.isEmpty(locationTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
					Date curDate = new Date(System.currentTimeMillis());
					locationTime = formatter.format(curDate);
				}
				loadLocationHistory(locationTime, pageNumber, locationFilter);
			} else {
				loadByKeyword(pageNumber, keyword);
			}
		}

	};

	private ListDataLoader.ListLoadCallback dataListener = new ListDataLoader.ListLoadCallback() {
		@Override
		public void onLoadFailed(Throwable error, String message, boolean connectFail) {
			finishLoading();
			// Rolls back a failed pull-up so the next pull requests the same page again. Page 1
			// never goes below 1.
			if(pageNumber > 1) {
				pageNumber --;
			}
			if (listResponseListener != null)
				listResponseListener.onLoadFailed(error, message,connectFail);
		}

		@Override
		public void onLoadSuccess(ArrayList<FEListItem> items,
				int totalNums, FEEnum.ListRequestType requestType, boolean firstPage) {
			// The external listener sees the raw items before date headers are inserted or the
			// list is merged.
			if (listResponseListener != null)
				listResponseListener.onLoadSuccess(items, totalNums,
						requestType,firstPage);
			listInfo.setRequestType(requestType);
			listInfo.setTotalNums(totalNums);
			if (requestType == FEEnum.ListRequestType.ListRequestTypeLocationHistory) {

				Message msg = new Message();
				msg.arg1 = totalNums;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				pullToRefreshListView.setClickable(false);
				if (items.size() != 0) {
					// Only non-empty pages get headers, because insertDateHeaders returns null for
					// an empty list. The existing items are passed so a date that continues from
					// the previous page gets no second header.
					items = insertDateHeaders(items, listInfo.getListItems());
					pullToRefreshListView.init();
				}
			}
			// The first page or a pull-down replaces the list; other pages are appended after the
			// existing rows.
			if (ListPageView.this.pullDown || pageNumber == 1) {
				listInfo.clearListDatas();
			}
			listInfo.addAllListItem(items);
			// 更新列表数据
			finishLoading();
		}
	};

	/**
	 * 通过关键字来加载数据
	 * 
	 * @param pageNo
	 * @param keyword
	 */
	public void loadByKeyword(int pageNo, String keyword) {
		this.keyword = keyword;
		// True when the previous call had no keyword, meaning a search is starting now.
		boolean keywordchange = !this.hasKeyword;

		if(pageNo == 1){
			this.pageNumber = pageNo;
			this.pullDown = true;
		}

		this.hasKeyword = !(keyword == null || "".equals(keyword));
		// Starting a search parks the current list and switches to altListInfo. Ending one
		// restores it and drops the results. Trace: "" keeps the main list, "ab" saves it and
		// switches, "abc" stays on altListInfo, and "" restores the main list.
		if(keywordchange && hasKeyword) {
			this.savedListInfo = listInfo;
			listInfo = altListInfo;
		} else if(!hasKeyword) {
			listInfo = savedListInfo;
			altListInfo.clearListDatas();
		}
		this.dataLoader.load(this.requestType, pageNo, this.keyword);
	}
	
	/**
	 * 加载定位历史记录
	 * @param locationTime
	 * @param pageNumber
	 * @param userId
	 */
	public void loadLocationHistory(String locationTime, int pageNumber, String userId){
		this.locationFilter = userId;
		if(pageNumber == 1){
			this.pageNumber = pageNumber;
		}
		this.dataLoader.loadLocationHistory(this.requestType, locationTime, pageNumber, userId);
	}

	/**
	 * Builds a new list with a header item before each item that starts a new date. On page 1 the
	 * comparison starts fresh; otherwise it starts from the last item already shown. Returns null
	 * for an empty newItems.
	 */
	private ArrayList<FEListItem> insertDateHeaders(
			final List<FEListItem> newItems, List<FEListItem> existingItems) {

		ArrayList<FEListItem> allItems = null;
		if (newItems != null && newItems.size() > 0) {
			allItems = new ArrayList<FEListItem>();
			FEListItem listItem = null;
			int size = newItems.size();
			FEListItem prevListItem = null;
			if (existingItems != null)
				prevListItem = existingItems.size() <= 0 || pageNumber == 1 ? null
						: existingItems.get(existingItems.size() - 1);
			else
				prevListItem = null;

			for (int i = 0; i < size; i++) {
				listItem = newItems.get(i);
				if (needDateHeader(i, prevListItem, listItem, newItems))
					addDateHeader(listItem, allItems);
				allItems.add(listItem);
			}
		}
		return allItems;
	}

	/**
	 * Net effect: the first item of page 1 always gets a header. Any other item gets one when its
	 * date differs from the item before it (prevListItem for index 0) and it is not a header
	 * itself. Example: previous last date A, new dates A, B, B gives one header, before index 1.
	 */
	private boolean needDateHeader(int i, FEListItem prevListItem,
			FEListItem listItem, List<FEListItem> items) {
		boolean addHeader = false;

		if (prevListItem == null) {
			if (i == 0) {
				addHeader = true;
			} else if (TextUtils.equals(
					items.get(i - 1 >= 0 ? i - 1 : i).getDate(),
					listItem.getDate()) || listItem.isOneDay()) {
				if (!TextUtils.equals(
						items.get(i - 1 >= 0 ? i - 1 : i).getDate(),
						listItem.getDate()) && !listItem.isOneDay())
					addHeader = true;
			} else {
				addHeader = true;
			}

		} else {
			if (i == 0) {
				if (!TextUtils.equals(prevListItem.getDate(), listItem.getDate())
						&& !listItem.isOneDay())
					addHeader = true;
			} else {
				if (TextUtils.equals(
						items.get(i - 1 >= 0 ? i - 1 : i).getDate(),
						listItem.getDate())
						|| listItem.isOneDay()) {
					if (!TextUtils.equals(
							items.get(i - 1 >= 0 ? i - 1 : i).getDate(),
							listItem.getDate()) && !listItem.isOneDay())
						addHeader = true;
				} else {
					addHeader = true;
				}
			}

		}
		return addHeader;
	}

	/**
	 * A header is an FEListItem flagged with setOneDay, copying the date, weekday and image of the
	 * item it precedes. countDataRows skips items with this flag.
	 */
	private void addDateHeader(FEListItem listItem, List<FEListItem> items) {

		FEListItem dateItem = new FEListItem();
		dateItem.setOneDay();
		dateItem.setDate(listItem.getDate());
		dateItem.setWhatDay(listItem.getWhatDay());
		dateItem.setImageHerf(listItem.getImageHerf());
		items.add(dateItem);
	}

	/**
	 * Rebinds the adapter to listInfo every time, because loadByKeyword may have swapped which
	 * FEListInfo is current.
	 */
	private void finishLoading() {
		if (LoadingDialog.isShowing())
			LoadingDialog.dismiss();
		if (adapter != null)
			adapter.setListInfo(listInfo);

		pullToRefreshListView.onRefreshComplete();

		updateRefreshMode();// 更新下拉刷新模式为下拉、上拉刷新，还是只有下拉刷新
		updateEmptyView();// 更新空view的显示和隐藏
	}

	private void updateEmptyView() {
		if (listInfo.getListItems() == null
				|| listInfo.getListItems().size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	/**
	 * Pull-up stays enabled only while the data rows, not counting headers, are fewer than
	 * totalNums. Example: total 25 with 20 rows plus 4 headers gives BOTH; with 25 rows it gives
	 * PULL_FROM_START.
	 */
	private void updateRefreshMode() {
		if (listInfo.getListItems() == null
				|| listInfo.getListItems().size() == 0) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			if (listInfo.getTotalNums() <= countDataRows(listInfo.getListItems()))
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private int countDataRows(List<FEListItem> items) {
		int count = 0;
		for (FEListItem item : items) {
			if (!item.isOneDay())
				count++;
		}
		return count;
	}

	/**
	 * Each finishLoading hands the current listInfo to this adapter.
	 */
	public void setAdapter(ListInfoAdapter adapter) {
		this.adapter = adapter;
		pullToRefreshListView.setAdapter(adapter);
	}

	public ListInfoAdapter getAdapter() {
		return adapter;
	}

	public void setRequstType(FEEnum.ListRequestType requestType) {
		this.requestType = requestType;
	}

	public FEEnum.ListRequestType getRequestType() {
		return requestType;
	}

	public void setOnItemClickListener(
			FEPullToRefreshListView.OnListItemClickListener onItemClickListener) {
		pullToRefreshListView.setOnItemClickListener(onItemClickListener);
	}

	private ListDataLoader.ListLoadCallback listResponseListener;

	/**
	 * Failures arrive after the page rollback; successes arrive before the merge.
	 */
	public void setOnListDataResponseListener(
			ListDataLoader.ListLoadCallback listener) {
		this.listResponseListener = listener;
	}
}
