/*
 * Lets the user search form types by keyword and browse them as a tree of categories, in a
 * pull-to-refresh list. Each FormListItemInfo acts as a node that stores its own list id, page,
 * search key, total count and loaded children, and currentItem points at the node being shown.
 * Typing a keyword resets currentItem to the search root and requests page 1; tapping a category
 * descends into it, and tapping a form opens it. Each response is written into the node that was
 * current when the request was made, and showCurrentItem then redraws the list, the pull mode and
 * the empty view from currentItem.
 */
package cn.telvobex.feoa.commonality;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.entity.FormTypeResponse;
import cn.telvobex.android.protocol.entity.FromTypeListRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.FormTypeItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.form.NewFormActivity;
import cn.telvobex.feoa.form.adapter.FormListAdapter;
import cn.telvobex.feoa.form.bean.FormListItemInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 表搜索, 主要处理搜索功能的实现, 以及表名称的分类的浏览.
 */
public class FormSearchActivity extends FEActivity {
	private EditText searchEdit;
	private ImageView deleteButton;
	private TextView cancelButton;

	/**
	 * Node whose children the adapter currently shows; a tapped category becomes the new
	 * currentItem, with the previous node stored as its parent.
	 */
	private FormListItemInfo currentItem = new FormListItemInfo();

	private FEPullToRefreshListView listView;
	/**
	 * Node that holds keyword search results; its children are cleared each time a new keyword is
	 * typed.
	 */
	private final FormListItemInfo searchRoot = new FormListItemInfo();
	private FormListItemInfo browseRoot = new FormListItemInfo();
	private FormListAdapter adapter;
	private boolean searching;

	private ImageView errorView;

	private SwipeRefreshLayout swipeRefresh;

	/**
	 * Read when a response arrives, not when it is sent: true replaces the node's children with
	 * the new page, false appends it. Only a pull-up sets it to false.
	 */
	private boolean clearOnLoad = true;

	/**
	 * Messages: 10099 stretches the list to screen height, 10012 shows the soft keyboard for the
	 * search box, and 10013 hides it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10099) {
				ViewGroup.LayoutParams p = listView.getLayoutParams();
				p.height = FEApplication.getScreenHeight();
				listView.setLayoutParams(p);
			}
			if (msg.what == 10012) {
				InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
			if (msg.what == 10013) {
				InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_search_layout);
	}

	@Override
	public void initViews() {
		deleteButton = (ImageView) findViewById(R.id.ivDeleteText);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		cancelButton = (TextView) findViewById(R.id.btnSearchCancle);
		listView = (FEPullToRefreshListView) findViewById(R.id.form_search_listview);
		listView.init();
		errorView = (ImageView) findViewById(R.id.error_layout);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		swipeRefresh.setColorSchemeResources(R.color.login_btn_defulit);
		// A swipe down reloads page 1 of the current list and replaces its rows, but only when a
		// keyword is present; otherwise the spinner is stopped at once.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (StringUtils.isEmpty(searchEdit.getText())) {
					swipeRefresh.setRefreshing(false);
					return;
				}
				clearOnLoad = true;
				loadPage(currentItem.getFormListId(), 1);
			}
		});
	}

	@Override
	public void initData() {
		adapter = new FormListAdapter(this);
		listView.setAdapter(adapter);
		// Shows the keyboard for the search box 390 ms after the data setup.
		handler.sendEmptyMessageDelayed(10012, 390);
	}

	private final PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	@Override
	public void bindListeners() {
		listView.setOnRefreshListener(refreshListener);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty edit starts a fresh search from page 1 with a null list id, using
				// the full current text as the key. Clearing the box only empties the adapter and
				// sends no request.
				String text = s.toString();
				if (StringUtils.isNotEmpty(text)) {
					searchRoot.setSearchKey(text);
					searching = true;
					selectCurrentRoot();
					clearOnLoad = true;
					loadPage(null, 1);
				} else {
					adapter.setFormInfo(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormSearchActivity.this.finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The swipe refresh is enabled only while the first row is at the top, so a
				// downward drag in the middle of the list scrolls it instead of refreshing.
				if (firstVisibleItem == 0)
					swipeRefresh.setEnabled(true);
				else if (visibleItemCount + firstVisibleItem == totalItemCount)
					swipeRefresh.setEnabled(false);
				else
					swipeRefresh.setEnabled(false);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last one stored on the node and appends it. For
				// example, with page 2 loaded, a pull-up asks for page 3.
				clearOnLoad = false;
				int page = currentItem.getPage();
				loadPage(currentItem.getFormListId(), page + 1);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View currentFocus = getCurrentFocus();
				if (view != null) {
					FEApplication.toggleKeyboard(false, currentFocus);
				}
				FormListItemInfo item = (FormListItemInfo) adapter.getItem(position);
				FormTypeItem formTypeItemItem = item.getFormTypeItem();
				// Any form type other than "0" opens the form page with its name and URL. Type "0"
				// is a category that is entered as a child level.
				if (!"0".equals(formTypeItemItem.getFormType())) {
					Intent intent = new Intent(FormSearchActivity.this, NewFormActivity.class);
					intent.putExtra("TITLE_DATA_KEY", formTypeItemItem.getFormName());
					intent.putExtra("URL_DATA_KEY", formTypeItemItem.getFormUrl());
					startActivity(intent);
				} else {
					final List<FormListItemInfo> subItems = item.getChildFormTypeItems();
					final FormListItemInfo lastParent = currentItem;
					currentItem = item;
					currentItem.setParentItem(lastParent);
					// A category with no loaded children gets its search key cleared and page 1
					// requested, and the list is blanked while that request runs; a category
					// visited before is redrawn from its stored children without a request.
					if (subItems == null) {
						adapter.setFormInfo(null);
						currentItem.setSearchKey(null);
						loadPage(formTypeItemItem.getFormListId(), 1);
					} else {
						showCurrentItem();
					}
				}
			}
		});
		listView.setOnTouchListener(touchListener);
	}

	/**
	 * Sends a request for one page of 10 rows, using the current node's search key. The callback
	 * is bound to the node that was current at this moment, so the result is stored there even if
	 * the user moves to another node before the reply. The list id and page are saved on that node
	 * so later refreshes and pull-ups can reuse them.
	 */
	private void loadPage(String listId, int page) {
		FromTypeListRequest request = new FromTypeListRequest();
		request.setFormListId(listId);
		request.setPage("" + page);
		request.setPerPageNums("10");
		request.setSearchKey(currentItem.getSearchKey());
		FormListItemInfo item = this.currentItem;
		ApiClient.sendRequest(request, this.createCallback(item));
		item.setFormListId(listId);
		item.setPage(page);
	}

	private ModelResponseHandler<FormTypeResponse> createCallback(final FormListItemInfo formListItem) {
		return new ModelResponseHandler<FormTypeResponse>() {
			/** Returns the item's child list, creating and attaching an empty one if missing. */
			private List<FormListItemInfo> ensureChildren(FormListItemInfo param) {
				List<FormListItemInfo> children = param.getChildFormTypeItems();
				if (children == null) {
					children = new ArrayList<>();
					param.setChildFormTypeItems(children);
				}
				return children;
			}

			// Wraps each protocol item in a new child node with no children of its own, so the
			// item can later be opened as a category.
			private List<FormListItemInfo> wrapItems(List<FormTypeItem> datas) {
				List<FormListItemInfo> result = new ArrayList<>();
				for (FormTypeItem formTypeItem : datas) {
					FormListItemInfo t = new FormListItemInfo();
					t.setFormTypeItem(formTypeItem);
					result.add(t);
				}
				return result;
			}

			@Override
			public void onSuccess(Response<FormTypeResponse> response) {
				super.onSuccess(response);

				FormTypeResponse rspContent = response.getRspContent();
				if (swipeRefresh != null)
					swipeRefresh.setRefreshing(false);
				try {
					int totalNums = 0;
					try {
						// A total that cannot be parsed is treated as 0. The pull mode will then
						// turn pull-up off, because 0 is never above the loaded count.
						totalNums = Integer.valueOf(rspContent.getTotalNums());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					List<FormListItemInfo> items = wrapItems(rspContent.getFormTypeItems());
					List<FormListItemInfo> dataContainer = ensureChildren(formListItem);
					formListItem.setTotalNums(totalNums);
					if (clearOnLoad)
						dataContainer.clear();
					dataContainer.addAll(items);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Redraws currentItem, which can differ from the node that received this response.
				showCurrentItem();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (swipeRefresh != null)
					swipeRefresh.setRefreshing(false);
				// Moves the stored page back by one after a failed load, so the next pull-up asks
				// for the same page again. For example, if page 3 fails, page 2 is stored and the
				// retry requests 3. Page 1 is left as it is.
				int page = formListItem.getPage();
				if (page > 1) {
					formListItem.setPage(page - 1);
				}
				showCurrentItem();
			}
		};
	}

	/**
	 * Ends the refresh animation, then sets the pull mode, binds the node to the adapter and
	 * toggles the empty image, all from currentItem.
	 */
	private void showCurrentItem() {
		listView.onRefreshComplete();
		if (currentItem != null) {
			updatePullMode(currentItem.getTotalNums());
		}
		adapter.setFormInfo(currentItem);
		updateEmptyView();
	}

	/**
	 * Chooses the root node for the current mode and empties the search results, so results from
	 * an earlier keyword are not mixed with the new ones.
	 */
	private void selectCurrentRoot() {
		if (searching) {
			currentItem = searchRoot;
		} else {
			currentItem = browseRoot;
		}
		List<FormListItemInfo> subItems = searchRoot.getChildFormTypeItems();
		if (subItems != null) {
			subItems.clear();
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any drag on the list hides the keyboard. Returning false lets the list still handle
			// the scroll.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				handler.sendEmptyMessage(10013);
			}
			return false;
		}
	};

	/**
	 * Switches to pull-from-end while more rows exist than are loaded. For example, a total of 25
	 * with 10 loaded enables pull-up; once all are loaded it is switched off.
	 */
	private void updatePullMode(int totalNum) {
		List<FormListItemInfo> children = currentItem.getChildFormTypeItems();
		// When no page has loaded yet, the pull mode is left as it was.
		if (children == null) {
			return;
		}
		int loadedNum = children.size();
		if (totalNum > loadedNum) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard on destroy, so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must run after finish for the transition to apply.
		applyCloseAnimation();
	}

	private void applyCloseAnimation() {
		// Reads the theme's window animation style, then the close enter and exit animations from
		// that style. A missing attribute resolves to 0, and 0 passed to overridePendingTransition
		// means no animation.
		int[] attrs = {android.R.attr.windowAnimationStyle };
		TypedArray a = getTheme().obtainStyledAttributes(attrs);
		int windowAnimationStyleResId = a.getResourceId(0, 0);
		a.recycle();

		a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] {android.R.attr.activityCloseEnterAnimation,
				android.R.attr.activityCloseExitAnimation });
		int enterAnimResId = a.getResourceId(0, 0);
		int exitAnimResId = a.getResourceId(1, 0);
		a.recycle();

		overridePendingTransition(enterAnimResId, exitAnimResId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateEmptyView() {
		// Shows the error image when there is no node, the node has not loaded yet, or the node
		// has no children.
		if (currentItem == null || currentItem.getChildFormTypeItems() == null || currentItem.getChildFormTypeItems().size() == 0) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}
}
