/*
 * Searches form types and lets the user drill into form categories. Typing a non-empty key
 * requests page 1 through loadForms with no list id, so the key held in searchItem is sent.
 * Tapping a category (form type "0") makes it currentItem, linked to the previous item as its
 * parent, and then loads or reuses its children. Tapping any other entry opens NewFormActivity.
 * Each reply is merged into the item the request was made for, and showCurrentItem then redraws
 * the adapter, paging mode and empty image from currentItem.
 */
package cn.telvobex.feoa.search;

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
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.form.NewFormActivity;
import cn.telvobex.feoa.form.adapter.FormListAdapter;
import cn.telvobex.feoa.form.bean.FormListItemInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FormSearchActivity extends FEActivity {

    private EditText searchInput;
    private TextView cancelButton;
    private ImageView clearButton;
    private FEPullToRefreshListView listView;
    private ImageView errorView;

    /**
     * Wraps the list for pull-down refresh, which the scroll listener enables only while the list
     * is at its top.
     */
    private SwipeRefreshLayout swipeRefresh;

    // Current selected item.
    private FormListItemInfo currentItem = new FormListItemInfo();

    // Keep information.
    private final FormListItemInfo searchItem = new FormListItemInfo();
    private FormListItemInfo rootItem = new FormListItemInfo();

    // 区分表单列表刷新还是加载下一页
    private boolean isRefresh = true;

    private boolean searching = false;

    private FormListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_search_layout);

        StatusBarUtils.applyWindowStyle(getWindow(), false);
    }

    @Override
    public void initViews() {
        clearButton = (ImageView) findViewById(R.id.ivDeleteText);
        searchInput = (EditText) findViewById(R.id.etSearch);
        cancelButton = (TextView) findViewById(R.id.btnSearchCancle);
        listView = (FEPullToRefreshListView) findViewById(R.id.form_search_listview);
        listView.init();
        errorView = (ImageView) findViewById(R.id.error_layout);

        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        this.swipeRefresh.setColorSchemeResources(R.color.login_btn_defulit);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no search text there is nothing to reload, so the spinner is stopped at
                // once. Otherwise page 1 of the current item is fetched again, and because
                // isRefresh is true it replaces the cached children.
                if (StringUtils.isEmpty(searchInput.getText())) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    isRefresh = true;
                    loadForms(currentItem.getFormListId(), 1);
                }
            }
        });
    }

    @Override
    public void initData() {
        adapter = new FormListAdapter(this);
        this.listView.setAdapter(adapter);

        // Posts message 10012 so the handler shows the soft keyboard about 390 ms after setup
        // rather than at once.
        handler.sendEmptyMessageDelayed(10012, 390);// 弹出键盘
    }

    @Override
    public void bindListeners() {
        this.listView.setOnRefreshListener(refreshListener);

        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String searchKey = sequence.toString();

                // Any non-empty text starts a fresh search. The key goes to searchItem, isRefresh
                // makes the reply replace the list, and the null list id makes loadForms send
                // searchItem's key. Clearing the text empties the adapter without a request.
                if (StringUtils.isNotEmpty(searchKey)) {
                    searchItem.setSearchKey(searchKey);
                    searching = true;
                    isRefresh = true;
                    loadForms(null, 1);
                } else {
                    adapter.setFormInfo(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormSearchActivity.this.finish();
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-down refresh is enabled only when the first row is visible at the top.
                // Every other position, including having scrolled to the end, disables it; the
                // last two branches do the same thing.
                if (firstVisibleItem == 0) {
                    swipeRefresh.setEnabled(true);
                } else if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    swipeRefresh.setEnabled(false);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging appends instead of replacing: isRefresh false keeps the loaded children,
                // and the next page of the current item is requested. For example, after page 2
                // this asks for page 3.
                isRefresh = false;

                int page = currentItem.getPage();
                loadForms(currentItem.getFormListId(), page + 1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(view, position);
            }
        });
        listView.setOnTouchListener(touchListener);
    }

    private android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any finger movement on the list posts 10013 to hide the keyboard. Returning false
            // leaves the event to the list, so scrolling still works.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handler.sendEmptyMessage(10013);
            }
            return false;
        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10099 stretches the list to the full screen height. Messages 10012 and 10013
            // show and hide the keyboard for the search box.
            if (msg.what == 10099) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = FEApplication.getScreenHeight();
                listView.setLayoutParams(params);
            }
            if (msg.what == 10012) {//弹出键盘
                InputMethodManager inputManager = (InputMethodManager) searchInput
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
            if (msg.what == 10013) {//收起键盘
                InputMethodManager inputManager = (InputMethodManager) searchInput
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    };

    private final PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    private void onItemClicked(View view, int position) {
        final View focus = getCurrentFocus();
        // Hides the keyboard for the focused view before acting on the tap.
        if (view != null) {
            FEApplication.toggleKeyboard(false, focus);
        }

        FormListItemInfo itemInfo = (FormListItemInfo) adapter.getItem(position);
        FormTypeItem item = itemInfo.getFormTypeItem();

        String formType = item.getFormType();
        // Type "0" marks a category: the tapped item becomes currentItem with the previous one as
        // its parent, so the chain of visited categories stays linked. Any other type is a form
        // and opens NewFormActivity with its name and URL.
        if ("0".equals(formType)) {
            List<FormListItemInfo> childFormTypes = itemInfo.getChildFormTypeItems();

            FormListItemInfo previousParent = currentItem;

            // Update flags.
            currentItem = itemInfo;
            currentItem.setParentItem(previousParent);

            // If the children were never fetched, the list is emptied, the search key is dropped
            // so the category is browsed unfiltered, and page 1 is loaded. Children already cached
            // are shown without a request.
            if (childFormTypes == null) {
                adapter.setFormInfo(null);
                currentItem.setSearchKey(null);

                loadForms(item.getFormListId(), 1);
            } else {
                showCurrentItem();
            }
        } else {
            Intent intent = new Intent(this, NewFormActivity.class);
            intent.putExtra("TITLE_DATA_KEY", item.getFormName());
            intent.putExtra("URL_DATA_KEY", item.getFormUrl());
            startActivity(intent);
        }
    }

    /**
     * Sends one request for a page of 10 items under a list id. It then records the id and page on
     * currentItem, so later pull-ups and failure rollback know where the list stands.
     */
    private void loadForms(String itemId, int page) {
        FromTypeListRequest request = new FromTypeListRequest();
        request.setFormListId(itemId);
        request.setPage("" + page);
        request.setPerPageNums("10");

        // A null id means a top-level search and sends the key typed into the box. With an id, the
        // current item's own key is sent, which onItemClicked sets to null before loading a
        // category.
        request.setSearchKey(itemId == null ? searchItem.getSearchKey() : currentItem.getSearchKey());
        // The callback captures currentItem as it is at this moment, so a reply fills the item
        // that asked for it even if currentItem has changed since.
        ApiClient.sendRequest(request, createResponseCallback(currentItem));

        // Recorded after sending; onFailure steps the page back, so a failed request for page 3
        // leaves the item at page 2.
        currentItem.setFormListId(itemId);
        currentItem.setPage(page);
    }

    /**
     * Builds the reply handler for one request; parentItem is the item whose children the reply
     * fills and whose page a failure rolls back.
     */
    private ModelResponseHandler<FormTypeResponse> createResponseCallback(final FormListItemInfo parentItem) {
        return new ModelResponseHandler<FormTypeResponse>() {
            @Override
            public void onSuccess(Response<FormTypeResponse> response) {
                super.onSuccess(response);
                FormTypeResponse rspContent = response.getRspContent();

                // Stop the swipe refresh indicator.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                try {
                    // A total that is missing or not a number is logged and counts as 0, which
                    // later turns paging off.
                    int totalNums = 0;
                    try {
                        totalNums = Integer.valueOf(rspContent.getTotalNums());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // isRefresh is read when the reply arrives, not when the request was sent. A
                    // refresh clears the cached children before the new page is appended. Any
                    // exception in this block, such as a null response body, is only logged, and
                    // the list is still redrawn below.
                    List<FormListItemInfo> items = toFormListItems(rspContent.getFormTypeItems());
                    List<FormListItemInfo> formItems = getChildItems(parentItem);
                    parentItem.setTotalNums(totalNums);
                    if (isRefresh) {
                        formItems.clear();
                    }

                    formItems.addAll(items);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                showCurrentItem();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);

                // Stop the swipe refresh indicator.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                // Undoes the page advance made by loadForms, so the next pull-up asks for the same
                // page again. Page 1 is never lowered.
                int page = parentItem.getPage();
                if (page > 1) {
                    parentItem.setPage(page - 1);
                }

                showCurrentItem();
            }

            // Returns the item's child list, creating and attaching an empty one the first time so
            // the reply always has a list to fill.
            private List<FormListItemInfo> getChildItems(final FormListItemInfo item) {
                List<FormListItemInfo> childItems = item.getChildFormTypeItems();
                if (childItems == null) {
                    childItems = new ArrayList<FormListItemInfo>();
                    item.setChildFormTypeItems(childItems);
                }

                return childItems;
            }

            // Wraps each FormTypeItem in a new FormListItemInfo in server order. A null list
            // throws here and is caught in onSuccess.
            private List<FormListItemInfo> toFormListItems(List<FormTypeItem> typeItems) {
                List<FormListItemInfo> items = new ArrayList<FormListItemInfo>();

                for (FormTypeItem item : typeItems) {
                    FormListItemInfo newItem = new FormListItemInfo();
                    newItem.setFormTypeItem(item);

                    items.add(newItem);
                }

                return items;
            }
        };
    }

    private void showCurrentItem() {
        // Ends the pull indicator, then syncs the paging mode, list contents and empty image with
        // currentItem.
        listView.onRefreshComplete();

        // Turns pull-from-end on or off from the loaded count.
        if (currentItem != null) {
            int totalNums = currentItem.getTotalNums();
            updateLoadMode(totalNums);
        }

        adapter.setFormInfo(currentItem);
        updateEmptyView();
    }

    /**
     * Enables pull-up paging only while the server total exceeds what is loaded. For example, a
     * total of 25 with 20 loaded allows another page, while 25 of 25 disables it. With no child
     * list yet, the mode is left as it was.
     */
    private void updateLoadMode(int totalNums) {
        List<FormListItemInfo> formItems = currentItem.getChildFormTypeItems();
        if (formItems == null) {
            return;
        }

        int currentNums = formItems.size();
        if (totalNums > currentNums) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard if it is still open when the screen is destroyed.
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect when called right after finish(), so every exit
        // through finish uses the theme's close animations.
        super.finish();
        applyCloseAnimation();
    }

    private void applyCloseAnimation() {
        // Reads the theme's window animation style, then that style's close enter and exit
        // animations. An attribute missing at either step yields 0, which means no animation for
        // that side.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        typedArray = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});

        final int closeSceneAnimId = typedArray.getResourceId(0, 0);
        final int closeFormAnimId = typedArray.getResourceId(1, 0);
        typedArray.recycle();

        overridePendingTransition(closeSceneAnimId, closeFormAnimId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes through the overridden finish so the close animation is applied.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void updateEmptyView() {
        // The error image marks an empty result: no current item, no child list, or an empty child
        // list.
        if (currentItem == null || currentItem.getChildFormTypeItems() == null || currentItem.getChildFormTypeItems().size() == 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
}
