/*
 * Searches the address book for people as the user types, showing results in a custom list with
 * pull-to-load turned off. A text change resets a 500 ms timer on a Handler, so only the last
 * keystroke in a burst starts a search; clearing the text empties the results instead. The same
 * Handler shows the soft keyboard shortly after setup and hides it while the list is dragged. When
 * a load finishes, an empty result shows an error image and the swipe-refresh spinner stops;
 * tapping a person opens the detail screen. bindListeners needs the views from initViews and the
 * adapter created in initData.
 */
package cn.telvobex.feoa.commonality;

import android.content.Context;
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
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.activity.AddressBookDetailActivity;
import cn.telvobex.feoa.commonality.adapter.ContactSearchAdapter;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.TheContactSearchListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 通讯录搜索界面
 */

public class ThecontactPersonSearchActivity extends FEActivity {

	public TheContactSearchListView searchListView;
	private TextView cancelButton;
	private EditText searchEditText;
	private ContactSearchAdapter adapter;
	private String keyword;
	private ImageView errorLayout;
	private SwipeRefreshLayout refreshLayout;
	private ImageView clearButton;

	/**
	 * Message 10099 stretches the list to screen height, 10012 shows the soft keyboard and 10013
	 * hides it. The search runnable is posted on this same handler.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if (msg.what == 10099) {
				ViewGroup.LayoutParams params = searchListView.getLayoutParams();
				params.height = FEApplication.getScreenHeight();
				searchListView.setLayoutParams(params);
			}

			if (msg.what == 10012) {
				InputMethodManager imm = (InputMethodManager) searchEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, 0);
			}
			if (msg.what == 10013) {
				InputMethodManager imm = (InputMethodManager) searchEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		}
	};

	// 搜索
	private final Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			if (searchEditText != null && searchEditText.getText() != null) {

				// Non-empty text clears the old results first, so they do not show while the new
				// search runs.
				if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
					adapter.setItems(null);
				}

				searchListView.search(
						FEEnum.AddressBookItemType.AddressBookItemTypePerson,
						searchEditText.getText().toString());
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thecontact_search_layout);

	}

	@Override
	public void initViews() {
		clearButton = (ImageView) this.findViewById(R.id.ivDeleteText);
		searchEditText = (EditText) findViewById(R.id.etSearch);
		cancelButton = (TextView) findViewById(R.id.btnSearchCancle);
		searchListView = (TheContactSearchListView) this.findViewById(R.id.the_contact_search_userinfo_listview);
		searchListView.init();
		errorLayout = (ImageView) this.findViewById(R.id.error_layout);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefresh);
		refreshLayout.setColorSchemeResources(R.color.login_btn_defulit);
		searchListView.setSearchEt(searchEditText);
		searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void initData() {
		keyword = "";
		searchEditText.setHint(getResources().getString(R.string.search_hint));
		adapter = new ContactSearchAdapter(this);
		searchListView.setAdapter(adapter);
		searchListView.setSearchMode(FEEnum.AddressBookFilterType.AddressBookFilterTypeOrganization.getValue());
		searchListView.setAutoJudgePullRefreshAble(true);
		// Message 10012 asks for the keyboard 390 ms after setup instead of right away.
		handler.sendEmptyMessageDelayed(10012, 390);
	}

	@Override
	public void bindListeners() {
		searchListView.setOnItemClickListener(itemClickListener);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// keyword is kept current for the refresh listener. Each change cancels the
				// pending search and posts a new one. Typing "abc" with 100 ms between keys runs
				// one search about 500 ms after the "c".
				keyword = s.toString();

				if (StringUtils.isNotEmpty(keyword)) {
					searchListView.loadFinished = false;
					handler.removeCallbacks(searchRunnable);
					handler.postDelayed(searchRunnable, 500);

				} else {
					searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
					adapter.setItems(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button is shown only while there is text, and emptying the field also
				// hides the error image.
				if (s.length() == 0) {
					clearButton.setVisibility(View.GONE);
					setErrorLayoutVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A blank keyword has nothing to reload, so the spinner is just stopped.
				if (StringUtils.isBlank(keyword)) {
					refreshLayout.setRefreshing(false);
				} else {
					searchListView.refresh();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThecontactPersonSearchActivity.this.finish();
			}
		});

		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Swipe-to-refresh is allowed only while the first row is at the top; elsewhere a
				// downward swipe scrolls the list.
				if (firstVisibleItem == 0) {
					refreshLayout.setEnabled(true);
				} else if (visibleItemCount + firstVisibleItem == totalItemCount) {
					refreshLayout.setEnabled(false);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});

		searchListView
				.setOnLoadListener(new TheContactSearchListView.LoadListener() {
					@Override
					public void onLoadStart(AddressBookListItem addressBookListItem) {
					}

					@Override
					public void onLoadFinish(AddressBookListItem addressBookListItem) {
						// A null or empty result shows the error image only when there is search
						// text. The spinner is stopped in every case.
						if (addressBookListItem.getItems() == null
								|| (addressBookListItem.getItems() != null && addressBookListItem
										.getItems().size() == 0)) {
							if (searchEditText.getText().length() == 0) {
								setErrorLayoutVisibility(View.GONE);
							} else {
								setErrorLayoutVisibility(View.VISIBLE);
							}
						} else {
							setErrorLayoutVisibility(View.GONE);
						}
						refreshLayout.setRefreshing(false);
					}
				});
		searchListView.setOnTouchListener(touchListener);
	}

	/**
	 * Any drag on the list hides the keyboard. Returning false lets the list still handle the
	 * touch and scroll.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				handler.sendEmptyMessage(10013);
			}
			return false;
		}
	};

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View itemLayout,
				final int position, final long id) {
			View curView = ThecontactPersonSearchActivity.this.getCurrentFocus();
			if (itemLayout != null) {
				FEApplication.toggleKeyboard(false, curView);
			}
			openContactDetail(position);
		}
	};

	/**
	 * Only rows whose AddressBookItem exists and has the person type open
	 * AddressBookDetailActivity, with the item passed as the "personalInfo" extra; any other row
	 * does nothing.
	 */
	private void openContactDetail(final int position) {
		AddressBookListItem item = this.adapter.getListItem(position);
		if (item != null) {
			AddressBookItem addressBookItem = item.getAddressBookItem();
			if (addressBookItem != null) {
				FEEnum.AddressBookItemType addressBookItemType = addressBookItem
						.getType();
				if (FEEnum.AddressBookItemType.AddressBookItemTypePerson
						.equals(addressBookItemType)) {
					Intent intent = new Intent(this,
							AddressBookDetailActivity.class);
					intent.putExtra("from", "position");
					intent.putExtra("personalInfo", addressBookItem);
					startActivity(intent);
				}
			}
		}
	}

	private void setErrorLayoutVisibility(int visibility) {
		errorLayout.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		// Pending searches and keyboard messages are removed first, so none run after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs right after super.finish so the theme's close animations replace the default
		// transition.
		applyCloseTransition();
	}

	private void applyCloseTransition() {
		// Two lookups are needed: the theme gives the window animation style resource, and that
		// style holds the close enter and exit animations. A missing attribute yields 0.
		int[] attrsArray = new int[] { android.R.attr.windowAnimationStyle, };
		TypedArray ta = getTheme().obtainStyledAttributes(attrsArray);
		int windowAnimationStyleResId = ta.getResourceId(0, 0);
		ta.recycle();
		attrsArray = new int[] { android.R.attr.activityCloseEnterAnimation,
				android.R.attr.activityCloseExitAnimation, };
		ta = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				attrsArray);

		int activityCloseEnterAnimation = ta.getResourceId(0, 0);
		int activityCloseExitAnimation = ta.getResourceId(1, 0);
		ta.recycle();
		overridePendingTransition(activityCloseEnterAnimation,
				activityCloseExitAnimation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through finish so the close transition is applied.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
