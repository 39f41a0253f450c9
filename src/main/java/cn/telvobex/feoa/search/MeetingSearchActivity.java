/*
 * Meeting search screen that turns typed text into delayed page-1 searches and shows the results
 * in a recycler list. Each edit updates the trimmed keyword and reschedules searchRunnable.
 * Pull-down and load-more gestures go straight to the presenter. Tapping a meeting opens its
 * detail screen for a result, and a returned status is written back into the tapped row.
 */
package cn.telvobex.feoa.search;

import android.content.Context;
import android.content.Intent;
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
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.ClickListeners;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.PullAndLoadMoreRecyclerView;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;
import cn.telvobex.feoa.meeting.adapter.MeetingListAdapter;
import cn.telvobex.feoa.meeting.bean.MeetingListItemBean;
import cn.telvobex.feoa.search.presenter.MeetingSearchPresenter;

import java.util.ArrayList;

/**
 * Meeting search screen. Loading, refreshing and paging go through MeetingSearchPresenter, which
 * reports back through the SearchContract.View methods below.
 */
public class MeetingSearchActivity extends FEActivity implements SearchContract.View{

    private EditText searchInput;
    private TextView cancelButton;
    private ImageView clearButton;
    private PullAndLoadMoreRecyclerView recyclerView;
    private ImageView errorView;

    private String keyword;
    private MeetingListAdapter adapter;
    private SearchContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_search_layout);
    }

    @Override
    public void initViews() {
        super.initViews();

        this.clearButton = (ImageView) findViewById(R.id.ivDeleteText);
        this.searchInput = (EditText) findViewById(R.id.etSearch);
        this.cancelButton = (TextView) findViewById(R.id.btnSearchCancle);
        this.recyclerView = (PullAndLoadMoreRecyclerView) findViewById(R.id.rv_content);
        this.errorView = (ImageView) findViewById(R.id.error_layout);
    }

    @Override
    public void initData() {
        this.presenter = new MeetingSearchPresenter(this);

        this.searchInput.setHint(getResources().getString(R.string.meeting_search_title) + "...");
        // keyword starts out non-null, so getKeyword never returns null before the first edit.
        this.keyword = "";

        this.adapter = new MeetingListAdapter(this);
        this.recyclerView.setAdapter(adapter);

        // Shows the soft keyboard about 390 ms after setup through handler message 10012.
        handler.sendEmptyMessageDelayed(10012, 390);
    }

    @Override
    public void bindListeners() {

        adapter.setOnItemClickListener(new ClickListeners.OnItemClickListener<MeetingListItemBean>() {
            @Override
            public void onItemClick(MeetingListItemBean itemBean, int position) {
                // Remembers the tapped row so onActivityResult can update it. Request code 0 is
                // not checked when the result comes back.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, itemBean.getId());
                intent.setClass(getApplicationContext(), MeetingDetailActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                keyword = searchInput.getText().toString().trim();

                // Each non-empty edit cancels the pending search and schedules a new one, so only
                // the last edit within 500 ms runs a search; typing "ab" quickly searches once,
                // for "ab". Clearing the box restarts the presenter and clears its results
                // instead.
                if (StringUtils.isNotEmpty(keyword)) {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 500);
                }else {
                    presenter.start();
                    presenter.clearResults();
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
                MeetingSearchActivity.this.finish();
            }
        });

        recyclerView.setRefreshListener(new PullAndLoadMoreRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty box stops the spinner without a request; otherwise the presenter
                // reloads the current search.
                if (StringUtils.isEmpty(searchInput.getText())) {
                    recyclerView.setRefreshing(false);
                } else {
                    presenter.refresh();
                }
            }
        });

        recyclerView.setLoadMoreListener(new PullAndLoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        // Moving a finger over the list hides the keyboard through the same handler.
        recyclerView.setOnTouchListener(touchListener);
    }

    /**
     * Adapter position of the last tapped meeting, read when the detail screen returns.
     */
    private int selectedPosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent, whatever the request or result code, copies its "status" extra into
        // the remembered row and redraws the list.
        if (data != null) {
            MeetingListItemBean itemBean = adapter.getItems().get(selectedPosition);
            itemBean.setStatus(data.getStringExtra("status"));
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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

    private android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Finger movement posts 10013 to hide the keyboard. Returning false leaves the event
            // to the list, so scrolling still works.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handler.sendEmptyMessage(10013);
            }
            return false;
        }
    };

    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // keyword is checked when the runnable runs, not when it was scheduled, so a search
            // queued before the box was cleared does nothing. Otherwise it asks for page 1 of the
            // current keyword.
            if (!StringUtils.isBlank(keyword)) {
                presenter.loadPage(1, keyword);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending search and keyboard messages so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish() to replace the default exit animation.
        super.finish();
        applyCloseAnimation();
    }

    private void applyCloseAnimation() {
        // Reads the theme's window animation style, then its close enter and exit animations. A
        // missing attribute yields 0, which means no animation.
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

    @Override
    public void onRefreshDone() {
        // Stops the pull-down spinner once the presenter finishes a refresh.
        recyclerView.setRefreshing(false);
    }

    @Override
    public void onLoadFinished() {
        // Also stops the spinner when a load ends.
        recyclerView.setRefreshing(false);
    }

    @Override
    public void onDataLoaded(Object data) {
        // Results are appended to what the adapter already holds; the payload is cast to a raw
        // ArrayList, so any other type fails here.
        adapter.appendItems((ArrayList)data);
    }

    @Override
    public FEEnum.ListRequestType getRequestType() {
        return null;
    }

    @Override
    public String getKeyword() {
        // Returns the trimmed text from the latest edit.
        return keyword;
    }

    @Override
    public String getRequestName() {
        return null;
    }

    @Override
    public ImageView getErrorLayout() {
        // Exposes the empty-state image through the view contract.
        return errorView;
    }
}
