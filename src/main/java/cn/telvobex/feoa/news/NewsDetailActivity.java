/*
 * Shows one news or announcement item: initData adds four fragments (header, HTML body,
 * attachments, related list) and loads the item named by the launching Intent, and the response
 * handler in loadNewsDetail fills each fragment. initViews must run before initData, which uses
 * toolbar and scrollView, and initData must run before bindListeners, which uses relatedFragment.
 * Scrolling fades the toolbar and a back-to-top button in over the measured header height.
 * Choosing a related item, or tapping the error text, reloads through loadNewsDetail using the
 * shared newsItem, msgId and requestType fields.
 */
package cn.telvobex.feoa.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.protocol.entity.NewsDetailsRequest;
import cn.telvobex.android.protocol.entity.NewsDetailsResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.FEEnum.ListRequestType;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationDetailHeadFragment;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.news.bean.RelatedNews;
import cn.telvobex.feoa.news.related.RelatedNewsFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewsDetailActivity extends FEActivity {

    /**
     * Item passed as the "NEWSDATA" extra; its id is what a retry requests, and
     * onRelatedNewsSelected rewrites that id.
     */
    private FEListItem newsItem = null;
    /**
     * Message id sent with each detail request; starts empty, is then set from the "MSGID" extra,
     * and later from a chosen related item.
     */
    private String msgId = "";

    private CollaborationDetailHeadFragment headFragment;
    private CollaborationContentFragment contentFragment;
    private CollaborationAttachmentFragment attachmentFragment;
    private RelatedNewsFragment relatedFragment;
    private FragmentTransaction transaction;
    private MyScrollView scrollView;
    private RelativeLayout headLayout;
    private LinearLayout contentLayout;
    private ImageButton floatingTopButton;
    private RelativeLayout loadErrorLayout;
    private TextView errorText;

    private FEToolbar toolbar;

    /**
     * Height of headLayout in pixels, set once after the first layout pass; until then it is 0,
     * and the scroll handler treats any positive offset as past the header.
     */
    private int headHeight;
    /**
     * Kind of list the item came from; it picks the toolbar title and is sent with every request,
     * and is forced to news once a related item is chosen.
     */
    private ListRequestType requestType;
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
        ApiClient.syncCookies(this);
        setContentView(R.layout.news_detail);

    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.toolBar);
        // Starts transparent so the toolbar only shows once the scroll listener raises its alpha.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        StatusBarUtils.applyStatusBarPadding(this, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = findViewById(R.id.scrollView1);
        loadErrorLayout = findViewById(R.id.load_error_tip_lyt);
        errorText = findViewById(R.id.error_text);
        contentLayout = findViewById(R.id.content_layout);
        headLayout = findViewById(R.id.head_layout);
        floatingTopButton = findViewById(R.id.floating_top);

        // Only registers a layout listener, so the height is not yet known when initViews returns.
        measureHeadHeight();
    }

    @Override
    public void initData() {
        super.initData();
        // One transaction adds all four fragments to their containers so they are attached
        // together on commit.
        transaction = getSupportFragmentManager().beginTransaction();

        headFragment = new CollaborationDetailHeadFragment();
        headFragment.setScrollView(scrollView);
        transaction.add(R.id.detail_head, headFragment);

        contentFragment = new CollaborationContentFragment();
        contentFragment.setScrollView(scrollView);
        transaction.add(R.id.content_layout, contentFragment);
        headFragment.setAttachmentFragment(contentFragment);

        attachmentFragment = new CollaborationAttachmentFragment();
        transaction.add(R.id.content_attachment, attachmentFragment);
        headFragment.setReplyFragment(attachmentFragment);

        relatedFragment = new RelatedNewsFragment();
        transaction.add(R.id.content_related, relatedFragment);
        headFragment.setReplyFragment(relatedFragment);

        // Allowing state loss keeps the commit from throwing if the activity's state has already
        // been saved.
        transaction.commitAllowingStateLoss();

        // 获得参数
        Intent intent = getIntent();
        if (intent != null) {
            newsItem = (FEListItem) intent.getSerializableExtra("NEWSDATA");
            // An Intent without "RequestType" yields 0, which is then mapped through
            // FEEnum.findListRequestType.
            requestType = FEEnum.findListRequestType(intent.getIntExtra("RequestType", 0));
            msgId = intent.getStringExtra("MSGID");
            String newsId = "";
            // Without a "NEWSDATA" item the request is sent with an empty id.
            if (newsItem != null) {
                newsId = newsItem.getId();
            }
            // Only the announcement and news types set a title; any other type leaves the toolbar
            // title unchanged.
            if (ListRequestType.ListRequestTypeAnnouncement.equals(requestType)) {
                toolbar.setTitle(getResources().getString(R.string.news_detail_notice_title));
            } else if (ListRequestType.ListRequestTypeNews.equals(requestType)) {
                toolbar.setTitle(getResources().getString(R.string.news_detail_news_title));
            }
            // The error-text retry reads the same fields, so it sends this requestType and msgId
            // too.
            loadNewsDetail(newsId, requestType, msgId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the header fragment to hide its reply button each time the activity starts,
        // including returns from other screens.
        headFragment.hideReplyButton();
    }

    private void measureHeadHeight() {
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener after the first callback keeps the first measured height
                // only; later layout changes do not update headHeight.
                headLayout.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                headHeight = headLayout.getHeight();
            }
        });
    }

    @Override
    public void bindListeners() {

        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {

            public void onScrollChanged(MyScrollView scrollView, int x,
                                        int y, int oldx, int oldy) {
                // At or above the top, the title, the toolbar background and the floating button
                // are fully transparent, and the button is removed from layout.
                if (y <= 0) {
                    toolbar.setTitleTextColor(Color.argb(0, 255, 255,
                            255));
                    toolbar.setBackgroundColor(Color.argb(0, 69, 162,
                            243));
                    floatingTopButton.getBackground().setAlpha(0);
                    floatingTopButton.setVisibility(View.GONE);
                } else if (y > 0 && y <= headHeight) {
                    // Within the header, alpha grows linearly with the offset: with headHeight 400
                    // and y 100, scale is 0.25, so the title and background alpha is 63 and the
                    // button's background alpha is 50.
                    float scale = (float) y / headHeight;
                    float alpha = (255 * scale);
                    toolbar.setTitleTextColor(Color.argb((int) alpha, 255, 255,
                            255));
                    toolbar.setBackgroundColor(Color.argb((int) alpha, 69, 162,
                            243));
                    floatingTopButton.getBackground().setAlpha((int) (200 * scale));
                    floatingTopButton.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setTitleTextColor(Color.argb(255, 255, 255,
                            255));
                    toolbar.setBackgroundColor(Color.argb(255, 69, 162,
                            243));
                    floatingTopButton.getBackground().setAlpha(200);
                    floatingTopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        floatingTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
            }
        });

        errorText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The error text hides at once and is shown again only if this retry also fails.
                errorText.setVisibility(View.GONE);
                // newsItem's id is overwritten by onRelatedNewsSelected, so a retry asks for the
                // last related item chosen, with the stored msgId and the stored requestType.
                final String newsId = newsItem != null ? newsItem.getId() : "";
                loadNewsDetail(newsId, requestType, msgId);
            }
        });

        // The adapter forwards selections to onRelatedNewsSelected, so related items reload this
        // activity in place instead of opening a new one.
        relatedFragment.setOnRelatedNewsSelectedListener(RelatedNewsListenerAdapter.create(this));
    }

    /**
     * Related items are always loaded as news, and their id and msgId are stored so that the
     * error-text retry asks for the same item; a null selection is ignored.
     */
    void onRelatedNewsSelected(RelatedNews relatedNews) {
        if (relatedNews != null) {
            if (newsItem != null) {
                newsItem.setId(relatedNews.getId());
            }
            msgId = relatedNews.getMsgId();
            requestType = ListRequestType.ListRequestTypeNews;
            loadNewsDetail(relatedNews.getId(), ListRequestType.ListRequestTypeNews, msgId);
        }
    }


    /**
     * Shows the loading dialog, then sends a NewsDetailsRequest; both the parsed-response path and
     * the failure path dismiss the dialog. An exception thrown while building or sending the
     * request is only printed.
     */
    private void loadNewsDetail(String id, ListRequestType type, String msgId) {
        try {
            LoadingDialog.showDefault(this);
            ApiClient.sendRequest(new NewsDetailsRequest(id, type, msgId),
                    new ModelResponseHandler<NewsDetailsResponse>() {

                        @Override
                        public void onSuccess(String rsp) {
                            // Before the parsed response is handled, the Intent's
                            // "notificationMessage" extra is stored as message; a missing or
                            // mismatched extra is caught and printed.
                            try {
                                Intent intent = getIntent();
                                message = (NotificationMessage) intent
                                        .getSerializableExtra("notificationMessage");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(rsp);
                        }

                        @Override
                        public void onSuccess(Response<NewsDetailsResponse> request) {
                            super.onSuccess(request);
                            LoadingDialog.dismiss();
                            // Error code "0" means success; "-95" marks an error whose server text
                            // is shown; any other code shows the default error view.
                            final String messageErrorCode = "-95";
                            final String successCode = "0";
                            // Every response scrolls back to the top, so a newly loaded item
                            // starts at its header.
                            scrollView.smoothScrollTo(0, 0);
                            final NewsDetailsResponse response = request
                                    .getRspContent();
                            if (successCode.equals(response.getErrorCode())) {
                                loadErrorLayout
                                        .setVisibility(RelativeLayout.GONE);
                                errorText.setVisibility(View.GONE);
                                headFragment.showHeader(response.getTitle(),
                                        response.getSendUser() + " ",
                                        response.getSendTime(),
                                        response.getSendUserID());

                                List<Attachment> atts = response
                                        .getAttachments();
                                // Only a non-empty list enables the header's attachment control;
                                // otherwise the control is disabled and showAttachments receives
                                // null.
                                if (atts != null && !atts.equals("")
                                        && atts.size() != 0) {
                                    headFragment.setAttachmentClickable(true);
                                    attachmentFragment.showAttachments(atts);
                                } else {
                                    headFragment.setAttachmentClickable(false);
                                    attachmentFragment.showAttachments(null);
                                }

                                contentFragment.resetHtml(response
                                        .getContent());

                                // 显示相关新闻
                                List<RelatedNews> relatedNews = response.getRelatedNews();
                                // A missing or empty related list leaves the related fragment as
                                // it was, so items from a previous load remain.
                                if (relatedNews != null && !relatedNews.equals("") && relatedNews.size() != 0) {
                                    relatedFragment.showRelatedNews(relatedNews);
                                }
                            } else {
                                // For "-95" the server message replaces the error text and the
                                // text stops taking clicks, so no retry is offered; nothing later
                                // makes it clickable again. Other codes keep the text and
                                // clickability it already had.
                                if (messageErrorCode.equals(response.getErrorCode())) {
                                    errorText
                                            .setText(response
                                                    .getErrorMessage());
                                    errorText.setClickable(false);
                                }
                                loadErrorLayout
                                        .setVisibility(RelativeLayout.VISIBLE);
                                errorText.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {

                            // A network failure shows the same error layout, with the error text
                            // serving as the retry control.
                            loadErrorLayout
                                    .setVisibility(RelativeLayout.VISIBLE);
                            errorText.setVisibility(View.VISIBLE);
                            LoadingDialog.dismiss();
                            super.onFailure(arg0, arg1);
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same name in onResume and onPause, so the analytics
        // library can pair them to time the visit.
        MobclickAgent.onPageStart("NewsDeatil");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsDeatil");
        MobclickAgent.onPause(this);
    }


}
