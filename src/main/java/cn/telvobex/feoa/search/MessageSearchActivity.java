/*
 * Runs a message search screen. Each edit trims the field into keyword, and once typing pauses a
 * search for page 1 is handed to the presenter, whose results come back through onDataLoaded into
 * the list adapter. The code needs initViews before initData before bindListeners, because
 * initData uses the views and the listeners use the adapter and presenter. A shared Handler shows
 * the keyboard shortly after setup and hides it when the list is dragged. Tapping a result stamps
 * a request and message type onto it, then routes it to a detail screen.
 */
package cn.telvobex.feoa.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.ClickListeners;
import cn.telvobex.feoa.commonality.adapter.ListRecyclerAdapter;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.PullAndLoadMoreRecyclerView;
import cn.telvobex.feoa.detail.MessageRouter;
import cn.telvobex.feoa.search.presenter.MessageSearchPresenter;

public class MessageSearchActivity extends FEActivity implements SearchContract.View {

    /**
     * Created in initData. The text listener, searchRunnable and the list callbacks all call it,
     * so none of them may fire before initData has run.
     */
    private MessageSearchPresenter presenter;

    private ImageView clearButton, errorLayout;
    private EditText searchInput;
    private TextView cancelButton;
    private PullAndLoadMoreRecyclerView resultList;
    private ListRecyclerAdapter adapter;

    /**
     * The trimmed field text, written on every edit, read by searchRunnable and handed to the
     * presenter through getKeyword. It stays null until the first edit.
     */
    private String keyword;
    // 10012 shows the soft keyboard, 10013 hides it
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10012) {
                // A no-argument Handler binds to the looper of the thread that builds the
                // activity, so these keyboard calls run on that thread.
                InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
            if (msg.what == 10013) {
                InputMethodManager inputManeger = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManeger.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    };


    /**
     * Always asks for page 1, so each new keyword restarts paging. It checks keyword again because
     * the field may have been emptied after this was posted.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (StringUtils.isNotEmpty(keyword)) {
                presenter.loadPage(1, keyword);
            }
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.message_search_layout);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
    }

    @Override
    public void initViews() {
        super.initViews();
        clearButton = (ImageView) findViewById(R.id.ivDeleteText);
        searchInput = (EditText) findViewById(R.id.etSearch);
        cancelButton = (TextView) findViewById(R.id.btnSearchCancle);
        resultList = (PullAndLoadMoreRecyclerView) findViewById(R.id.rv_content);
        errorLayout = (ImageView) findViewById(R.id.error_layout);
    }

    @Override
    public void initData() {
        presenter = new MessageSearchPresenter(this);
        searchInput.setHint(presenter.getSearchHint());
        adapter = new ListRecyclerAdapter(this);
        resultList.setAdapter(adapter);
        // Queues the show-keyboard message 390 ms later. If the screen closes first, onDestroy
        // drops it.
        handler.sendEmptyMessageDelayed(10012, 390);
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new ClickListeners.OnItemClickListener<FEListItem>() {
            @Override
            public void onItemClick(FEListItem item, int position) {
                openMessage(item);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // Setting empty text also fires onTextChanged, which calls clearResults before
                // clearList runs here.
                presenter.clearList();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Reads the whole field instead of the changed span. Trimming makes a spaces-only
                // entry count as empty.
                keyword = searchInput.getText().toString().trim();
                // debounce: search only after typing pauses for 500 ms
                if (StringUtils.isNotEmpty(keyword)) {
                    // Example: typing "a" at t posts a search for t+500. Typing "b" at t+100
                    // removes it and reposts, so a single search for "ab" fires at t+600.
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 500);
                } else {
                    // No pending search is cancelled here, so a queued run still relies on
                    // searchRunnable's own emptiness check.
                    presenter.clearResults();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the untrimmed length, so the clear button still shows when the field holds
                // only spaces.
                if (editable.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSearchActivity.this.finish();
            }
        });
        resultList.setLoadMoreListener(new PullAndLoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        resultList.setRefreshListener(new PullAndLoadMoreRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        // Dragging the result list hides the keyboard.
        resultList.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                handler.sendEmptyMessage(10013);
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and handles
            // pulls.
            return false;
        }
    };



    @Override
    public FEEnum.ListRequestType getRequestType() {
        // Falls back to -1 when the extra is absent. openMessage treats a null type as
        // unsupported.
        return FEEnum.findListRequestType(getIntent().getIntExtra("request_type", -1));
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String getRequestName() {
        // The extra key keeps this exact mixed case, so the sender must use the same spelling.
        return getIntent().getStringExtra("request_NAME");
    }

    @Override
    public ImageView getErrorLayout() {
        return errorLayout;
    }

    @Override
    public void onRefreshDone() {
        // Stops the pull spinner and re-enables the list. onLoadFinished does the same for a
        // finished page load.
        resultList.setRefreshing(false);
        resultList.setEnabled(true);
    }

    @Override
    public void onLoadFinished() {
        resultList.setRefreshing(false);
        resultList.setEnabled(true);
    }

    @Override
    public void onDataLoaded(Object data) {
        // A loading dialog still showing is closed whether the data is null or not.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (adapter != null) {
            // The cast expects the presenter to pass a FEListInfo or null.
            adapter.setListInfo((FEListInfo) data);
        }
        if (data == null && presenter.getPageIndex() == 1 && adapter != null) {
            adapter.setListInfo(null);
        }
    }



    /**
     * Only for new or history notices does the item keep its own request type. Any other screen
     * type overwrites it. Either way the numeric value is stored as a string in both request type
     * and message type: a value of 3 becomes "3" in both. If the type or the item is null, a toast
     * is shown and nothing is routed.
     */
    private void openMessage(FEListItem item) {
        FEEnum.ListRequestType type = getRequestType();
        if (type != null && item != null) {
            if (type == FEEnum.ListRequestType.ListRequestTypeNewNotice
                    || type == FEEnum.ListRequestType.ListRequestTypeHistoryNotice) {
                if (item.getRequestType() != null) {
                    item.setRequestType(item.getRequestType().getValue() + "");
                    item.setMsgType(item.getRequestType().getValue() + "");
                }
            } else {
                item.setRequestType(type.getValue() + "");
                item.setMsgType(type.getValue() + "");
            }
            MessageRouter.route(this,item);
        } else {
            ToastUtils.show(getResources().getString(R.string.phone_does_not_support_message));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued search or keyboard message, so searchRunnable cannot call the presenter
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // The close animation is overridden right after finish, which is where
        // overridePendingTransition takes effect.
        super.finish();
        overrideCloseAnimation();
    }

    // applies the theme's activity close animations
    private void overrideCloseAnimation() {
        // The theme's window animation style is looked up first, then the close enter and exit
        // animations are read from that style. A missing attribute falls back to 0.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();
        // Each TypedArray is recycled before a is reused for the second lookup.
        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        int activityCloseEnterAnimation = a.getResourceId(0, 0);
        int activityCloseExitAnimation = a.getResourceId(1, 0);
        a.recycle();
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen and then empties the list. The key event still reaches
                // super.onKeyDown afterwards.
                finish();
                presenter.clearList();
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }
}
