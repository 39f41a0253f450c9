/*
 * Shows one collaboration or form matter and offers the actions that its list type and the server
 * response allow. open() leaves the arguments in static fields. initData() attaches the head,
 * content, attachment and reply fragments and then calls loadDetails(). The details callback
 * stores the response and merges supplementary attachments. Collaboration content is shown at
 * once, while form content is first fetched from a URL; either way fillViews() then fills the
 * fragments, the toolbar and the bottom buttons. The bottom buttons start follow-up screens
 * (handing flow data over through static setters), send a form circulation request, or toggle
 * tracing, and scrolling fades the toolbar in over the header height.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.protocol.entity.CollaborationDetailsRequest;
import cn.telvobex.android.protocol.entity.CollaborationDetailsResponse;
import cn.telvobex.android.protocol.entity.CollaborationSendDoRequest;
import cn.telvobex.android.protocol.entity.FormSendDoRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.protocol.model.SupplyContent;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.CollaborationHelper;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationDetailHeadFragment;
import cn.telvobex.feoa.collaboration.view.ReplyFragment;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;
import cn.telvobex.feoa.form.FormHandleActivity;
import cn.telvobex.feoa.form.FormInputIdeaActivity;
import cn.telvobex.feoa.form.bean.WpsAttachment;
import cn.telvobex.feoa.form.flow.FormDataProvider;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CollaborationDetailActivity extends FEActivity {

    private FEToolbar toolbar;
    private View actionLayout;
    private Button disposeButton;
    private Button returnButton;
    private Button traceButton;
    private Button addSignButton;
    private RelativeLayout headLayout;

    /**
     * Set by the details callback and then read by the content callback, the fill methods and
     * every button handler; it stays null until the first successful details response.
     */
    private CollaborationDetailsResponse detailsResponse;
    private ImageButton floatingTopButton;
    private MyScrollView scrollView;
    private CollaborationDetailHeadFragment headFragment;
    /**
     * Stays 0 until the first layout pass runs observeHeadLayout()'s listener.
     */
    private int headHeight; // 头部高度
    /**
     * Kept from initData() so onDestroy() can queue the fragment removals on the same transaction
     * object.
     */
    private FragmentTransaction transaction;
    private CollaborationContentFragment contentFragment;
    private CollaborationAttachmentFragment attachmentFragment;
    private ReplyFragment replyFragment;
    /**
     * open() sets these static values before this activity starts; each screen takes its own copy
     * when it is created, so a later open() for another matter leaves this screen's matter as it
     * is. The details callback and the action buttons update only this screen's copy.
     */
    private static String openedId, openedMsgId;
    private static FEEnum.ListRequestType openedType;
    /**
     * These initializers run when the activity object is constructed, so open() must already have
     * been called by then for the values to reach this screen.
     */
    private String collaborationId = openedId, msgId = openedMsgId;
    private FEEnum.ListRequestType listRequestType = openedType;
    private RelativeLayout errorLayout;
    private TextView errorText;
    public static String ACTION_ASSOCIATE = "CollaborationDetailActivity.ACTION_ASSOCIATE";
    /**
     * True only when the starting intent carries ACTION_ASSOCIATE as true; it then hides the
     * bottom actions, the flow-path icon and replying.
     */
    private boolean isAssociate = false;
    /**
     * Set once by fillActionButtons() when the list type is the trace list and never cleared;
     * notifyAndRelease() reads it.
     */
    private boolean fromTraceList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are synced before any request this screen sends.
        ApiClient.syncCookies(this);

        setContentView(R.layout.collaboration_detail_info_scroll_layout);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
        // A missing extra reads as false, which gives the normal, non-associate screen.
        isAssociate = this.getIntent().getBooleanExtra(ACTION_ASSOCIATE, Boolean.FALSE);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        // Background and title colour 0 make the toolbar fully transparent, which is the same
        // state that onScrollChanged() sets at scroll offset 0.
        toolbar.setBackgroundColor(0);
        toolbar.setTitleTextColor(0);
        StatusBarUtils.applyStatusBarPadding(this, toolbar);
        toolbar.setRightIcon(R.drawable.icon_header_flowpath_fe);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

        scrollView = (MyScrollView) findViewById(R.id.detail_sclv);
        actionLayout = findViewById(R.id.action_lyt);
        disposeButton = (Button) findViewById(R.id.collabortion_detail_dispose_bnt);
        returnButton = (Button) findViewById(R.id.collabortion_detail_return_bnt);
        traceButton = (Button) findViewById(R.id.collabortion_detail_trace_btn);
        addSignButton = (Button) findViewById(R.id.collabortion_detail_addsign_bnt);
        errorLayout = (RelativeLayout) findViewById(R.id.load_error_tip_lyt);
        errorText = (TextView) findViewById(R.id.error_text);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        floatingTopButton = (ImageButton) findViewById(R.id.floating_top);

        // The header height can only be measured after layout, so a listener is registered here
        // rather than reading the height now.
        observeHeadLayout();
    }

    /**
     * The to-do list and its dispatch, normal and read variants: the lists whose items show the
     * dispose and add-sign buttons (fillActionButtons), all dealt with on the dispose screen.
     */
    private static boolean isToDoList(FEEnum.ListRequestType type) {
        return type == FEEnum.ListRequestType.ListRequestTypeToDo
                || type == FEEnum.ListRequestType.ListRequestTypeToDoDispatch
                || type == FEEnum.ListRequestType.ListRequestTypeToDoNornal
                || type == FEEnum.ListRequestType.ListRequestTypeToDoRead;
    }

    void onBackClicked(View v) {
        // The refresh event and the cache clearing run before finish(), so they also happen when
        // the screen is left through the toolbar.
        notifyAndRelease();
        finish();
    }

    @Override
    public void initData() {
        FragmentManager manager = this.getSupportFragmentManager();
        // The transaction is stored in a field and not only used locally, because onDestroy()
        // reuses it.
        transaction = manager.beginTransaction();

        headFragment = new CollaborationDetailHeadFragment();
        headFragment.setScrollView(scrollView);
        transaction.add(R.id.detail_head, headFragment);

        contentFragment = new CollaborationContentFragment();
        contentFragment.setScrollView(scrollView);
        transaction.add(R.id.content_layout, contentFragment);
        // The head fragment is handed the content fragment and the attachment fragment through
        // these setters; they must be created first, which is why each setter call follows the
        // matching fragment's creation.
        headFragment.setAttachmentFragment(contentFragment);

        attachmentFragment = new CollaborationAttachmentFragment();
        transaction.add(R.id.content_attachment, attachmentFragment);
        headFragment.setReplyFragment(attachmentFragment);

        replyFragment = new ReplyFragment();
        // The reply fragment is told its caller by this fixed string.
        replyFragment.setCallerActivity("CollaborationDetailActivity");
        transaction.add(R.id.content_reply, replyFragment);

        transaction.commitAllowingStateLoss();
        // The bottom actions stay hidden until fillActionButtons() decides which of them apply;
        // for an associate screen they stay hidden for good.
        actionLayout.setVisibility(View.GONE);

        // loadDetails() runs only when this call actually executed pending transactions, so the
        // fragments are attached before the request is sent and its callback fills them.
        if (manager.executePendingTransactions()) {
            loadDetails();
        }
    }

    public void loadDetails() {
        // The reply fragment gets the same id, message id and list type as the details request, so
        // a retry also refreshes what the replies use.
        replyFragment.setRequestParams(collaborationId, msgId, listRequestType);

        // The loading dialog is dismissed by showContent() or showError(), whichever the response
        // leads to.
        LoadingDialog.showDefault(this);
        CollaborationDetailsRequest request = new CollaborationDetailsRequest();
        request.setId(collaborationId);
        request.setRequestType(listRequestType);
        request.setMsgId(msgId);

        ApiClient.sendRequest(request, detailsCallback);
    }

    /**
     * Both overloads of onSuccess run for one response: the raw string one is entered first, and
     * its super call presumably parses the body and leads to the typed overload.
     */
    ModelResponseHandler<CollaborationDetailsResponse> detailsCallback = new ModelResponseHandler<CollaborationDetailsResponse>() {

        @Override
        public void onSuccess(String response) {
            try {
                // Stores the notificationMessage extra from the intent in the handler's message
                // field before the base class handles the raw body; a failed lookup or cast is
                // only logged, and handling goes on.
                message = (NotificationMessage) getIntent().getSerializableExtra("notificationMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(response);
        }

        @Override
        public void onSuccess(Response<CollaborationDetailsResponse> response) {
            super.onSuccess(response);
            try {
                detailsResponse = response.getRspContent();
                // The id in the response replaces the one from open(), so every later request and
                // screen uses the server's id.
                collaborationId = detailsResponse.getId();
                String requestType = detailsResponse.getRequestType();
                // A request type of "1" switches this screen to the Done list type. Any other
                // value keeps the type it was opened with, so fillActionButtons() then chooses
                // buttons by that original type.
                if ("1".equals(requestType)) {
                    listRequestType = FEEnum.ListRequestType.ListRequestTypeDone;
                }
                // A null error code throws here; the catch below then logs it and shows the error
                // views. An error code of "-95" shows the server's own message in the error text.
                if (detailsResponse.getErrorCode().equals("-95")) {
                    errorText.setText(detailsResponse.getErrorMessage());
                    showError();
                } else {
                    // Runs before either branch, so the supplementary attachments are in place
                    // before the head and attachment views are filled.
                    mergeSupplyAttachments();
                    if (FEEnum.CollaborationType.CollaborationTypeCollaboration.equals(detailsResponse.getType())) {
                        showContent();
                    } else {
                        // Any type other than collaboration is handled as a form, whose body must
                        // be fetched in a second request before anything is filled.
                        loadFormContent();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            showError();
        }
    };

    public boolean hasAttachments() {
        // Returns false until the attachment fragment exists.
        return attachmentFragment != null && attachmentFragment.getHasAttachments();
    }

    public void scrollToReply() {
        // Tab index 2 is selected in the head and the view scrolls down by the content fragment's
        // height, which puts the top of the replies near the top of the screen.
        headFragment.setTabSelected(2);
        scrollView.smoothScrollTo(0, contentFragment.getView().getHeight());
    }

    private void loadFormContent() {
        String url = detailsResponse.getContent();
        // Only a content string that ends with the marker has the marker removed and turns on the
        // content fragment's overview mode; any other string is used as it is.
        if (url != null && !url.equals("") && url.endsWith("<zidingyibiaodan>")) {
            url = url.replace("<zidingyibiaodan>", "");
            contentFragment.enableOverviewMode();
        }
        // The content string is treated as a path relative to the server URL and posted with empty
        // parameters; contentCallback handles the reply.
        ApiClient.postToUrl(ApiClient.getServerUrl() + url, new RequestParams(), contentCallback);
    }

    ServerResponseHandler contentCallback = new ServerResponseHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            // The fetched body replaces the URL that was stored as content, so fillContent() then
            // shows the form itself.
            if (detailsResponse != null) {
                detailsResponse.setContent(response);
                showContent();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // The loading dialog is dismissed and the error views are shown, as in showError().
            showError();
        }

    };

    private void showContent() {
        // Both checks fail once onDestroy() has nulled the views, so a response that arrives after
        // the screen is gone changes nothing.
        if (errorLayout != null && errorText != null) {
            errorLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            fillViews();
            // The dialog is dismissed only after all views are filled, so it covers the whole
            // fill.
            LoadingDialog.dismiss();
        }
    }

    private void showError() {
        if (errorLayout != null && errorText != null) {
            LoadingDialog.dismiss();
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    private void observeHeadLayout() {
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is recorded once,
                // from the first layout pass.
                headLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headHeight = headLayout.getHeight();
            }
        });
    }

    @Override
    public void bindListeners() {
        scrollView.setScrollViewListener((view, x, y, oldx, oldy) -> onScrollChanged(view, x, y, oldx, oldy));
        floatingTopButton.setOnClickListener(v -> onScrollTopClicked(v));
        disposeButton.setOnClickListener(actionClickListener);
        returnButton.setOnClickListener(actionClickListener);
        addSignButton.setOnClickListener(actionClickListener);
        traceButton.setOnClickListener(v -> onTraceClicked(v));
        errorText.setOnClickListener(v -> onErrorRetryClicked(v));

        toolbar.setRightImageClickListener(v -> onFlowPathClicked(v));
    }

    void onScrollChanged(MyScrollView view, int scrollX, int y, int oldX, int oldY) {
        // Zero or a negative offset gives a transparent toolbar and hides the back-to-top button.
        if (y <= 0) {
            toolbar.setTitleTextColor(Color.argb(0, 255, 255, 255));
            toolbar.setBackgroundColor(Color.argb(0, 69, 162, 243));
            Drawable drawable = floatingTopButton.getBackground();
            drawable.setAlpha(0);
            floatingTopButton.setVisibility(View.GONE);
        } else if (y > 0 && y <= headHeight) {
            float scale = ((float) y) / headHeight;
            float alpha = 255 * scale;
            toolbar.setTitleTextColor(Color.argb((int) alpha, 255, 255, 255));
            toolbar.setBackgroundColor(Color.argb((int) alpha, 69, 162, 243));
            Drawable drawable = floatingTopButton.getBackground();
            int buttonAlpha = (int) (scale * 200);
            drawable.setAlpha(buttonAlpha);
            floatingTopButton.setVisibility(View.VISIBLE);
        } else {
            toolbar.setTitleTextColor(Color.argb(255, 255, 255, 255));
            toolbar.setBackgroundColor(Color.argb(255, 69, 162, 243));
            Drawable drawable = floatingTopButton.getBackground();
            drawable.setAlpha(200);
            floatingTopButton.setVisibility(View.VISIBLE);
        }

    }

    // 返回顶部
    void onScrollTopClicked(View v) {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The tracing state is first read from the response by fillActionButtons(), then flipped by
     * traceCallback after each accepted toggle.
     */
    private boolean isTrace = false;

    void onTraceClicked(View v) {
        LoadingDialog.showDefault(this);

        // Both branches send the current isTrace value with a toggle-state request; the
        // collaboration branch also sends the flow, and the form branch uses the normal deal type.
        if (FEEnum.CollaborationType.CollaborationTypeCollaboration.equals(detailsResponse.getType())) {
            CollaborationSendDoRequest request = new CollaborationSendDoRequest();
            request.setRequestType(FEEnum.SendDoRequestType.SendDoRequestTypeToggleState);
            request.setId(collaborationId);
            request.setFlow(detailsResponse.getFlow());
            request.setIsTrace(isTrace);
            ApiClient.sendRequest(request, traceCallback);
        } else {
            FormSendDoRequest request = new FormSendDoRequest();
            request.setId(collaborationId);
            request.setDealType(FEEnum.FormNodeType.FormDealTypeNormal);
            request.setTrace(isTrace);
            request.setRequestType(FEEnum.FormRequestType.FormRequestTypeToggleState);
            ApiClient.sendRequest(request, traceCallback);
        }
    }

    ModelResponseHandler<ResponseContent> traceCallback = new ModelResponseHandler<ResponseContent>() {
        @Override
        public void onSuccess(Response<ResponseContent> response) {
            super.onSuccess(response);
            LoadingDialog.dismiss();
            try {
                ResponseContent rspContent = response.getRspContent();
                String errorCode = rspContent.getErrorCode();
                // Only error code "0" counts as success. The button then shows the opposite
                // action, isTrace flips, and an event naming the trace list type is posted, so the
                // tracing change is announced at once.
                if ("0".equals(errorCode)) {
                    ToastUtils.show(getString(R.string.message_operation_alert));
                    if (isTrace) {
                        traceButton.setText(getString(R.string.trace));
                    } else {
                        traceButton.setText(getString(R.string.cancel_trace));
                    }
                    isTrace = !isTrace;
                    List<Integer> types = new ArrayList<Integer>();
                    types.add(FEEnum.ListRequestType.ListRequestTypeTrace.getValue());
                    final EventJPushRefreshProceedingMessage event = new EventJPushRefreshProceedingMessage();
                    event.types = types;
                    EventBus.getDefault().post(event);
                } else if ("-1".equals(errorCode) || "-96".equals(errorCode)) {
                } else {
                    ToastUtils.show(rspContent.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // On failure the dialog is dismissed and isTrace and the button keep their state.
            LoadingDialog.dismiss();
        }
    };

    void onErrorRetryClicked(View v) {
        // Hiding the error text lets loadDetails() show the loading dialog; showContent() or
        // showError() then sets the error views again.
        errorText.setVisibility(View.GONE);
        loadDetails();
    }

    void onFlowPathClicked(View v) {
        // The flow-path icon passes the whole response to the helper, so it needs a loaded
        // response.
        CollaborationHelper.openCollaboration(this, detailsResponse);
    }

    /**
     * A single listener serves the dispose, add-sign and return buttons, which fillActionButtons()
     * shows only when a response has loaded. It builds the shared extras first and then sets the
     * target screen by button id and list type.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The list type follows the same rule as the details callback: only "1" changes it to
            // Done, otherwise the type this screen was opened with is kept.
            if ("1".equals(detailsResponse.getRequestType())) {
                listRequestType = FEEnum.ListRequestType.ListRequestTypeDone;
            }
            collaborationId = detailsResponse.getId();
            Intent intent = new Intent();
            intent.putExtra("collaborationID", collaborationId);

            intent.putExtra("currentFlowNodeGUID", detailsResponse.getCurrentFlowNodeGUID());
            // Only form matters carry the node type; a null node type is sent as 0.
            if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeForm) {
                FEEnum.FormNodeType nodeType = detailsResponse.getNodeType();
                intent.putExtra("dealTypeValue", nodeType == null ? 0 : nodeType.getValue());
            }

            switch (v.getId()) {
                // 处理
                case R.id.collabortion_detail_dispose_bnt:
                    // For the to-send list the whole response is handed to the new-collaboration
                    // screen through a static setter, not through the intent.
                    if (FEEnum.ListRequestType.ListRequestTypeToSend == listRequestType) {
                        NewCollaborationActivity.setPendingDetails(detailsResponse);
                        intent.setClass(CollaborationDetailActivity.this, NewCollaborationActivity.class);
                    } else if (isToDoList(listRequestType)) {
                        if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeCollaboration) {//协同类型
                            // Flow data goes to the dispose screen through a static setter. Here
                            // no node GUID is passed; add-sign passes one.
                            CollaborationDisposeActivity.setFlowInfo(detailsResponse.getFlow(), null);
                            intent.putExtra("requestType", FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationDealWith.getValue());
                            intent.setClass(CollaborationDetailActivity.this, CollaborationDisposeActivity.class);
                        } else {// 表单
                            // Circulated form nodes start no screen: a circulation send-do request
                            // is sent with the WPS attachments, and the break skips
                            // startActivity().
                            if (detailsResponse.getNodeType() == FEEnum.FormNodeType.FormDealTypeCirculated) {// 传阅
                                FormSendDoRequest request = buildCirculateRequest(collaborationId);
                                final FormDataProvider provider = new FormDataProvider(CollaborationDetailActivity.this, collaborationId, null);
                                provider.sendWithAttachments(request, attachmentFragment.getWpsAttachments());
                                break;
                            }

                            intent.putExtra("requestTypeValue", FEEnum.FormRequestType.FormRequestTypeSendDo.getValue()); //待办
                            // A non-empty form handle URL picks the web form screen and passes the
                            // URL and the idea-input title; otherwise the idea input screen is
                            // used. The WPS attachments go along as JSON only when the list is not
                            // null.
                            if (detailsResponse.getFormHandleViewURL() != null && !"".equals(detailsResponse.getFormHandleViewURL())) {//通用表单
                                intent.setClass(CollaborationDetailActivity.this, FormHandleActivity.class);
                                intent.putExtra("TITLE_DATA_KEY", getResources().getString(R.string.form_input_idea_title));
                                intent.putExtra("URL_DATA_KEY", detailsResponse.getFormHandleViewURL());
                                List<WpsAttachment> wpsAttachments = attachmentFragment.getWpsAttachments();
                                if (wpsAttachments != null) {
                                    String attachments = JsonUtils.toJson(wpsAttachments);
                                    intent.putExtra("wps_file", attachments);
                                }
                            } else { //pc表单
                                intent.setClass(CollaborationDetailActivity.this, FormInputIdeaActivity.class);
                                List<WpsAttachment> wpsAttachments = attachmentFragment.getWpsAttachments();
                                if (wpsAttachments != null) {
                                    String attachments = JsonUtils.toJson(wpsAttachments);
                                    intent.putExtra("wps_file", attachments);
                                }
                            }
                        }

                    }
                    startActivity(intent);
                    break;
                // 加签
                case R.id.collabortion_detail_addsign_bnt:
                    // Add-sign is split first by matter type. Collaboration matters then split by
                    // list: to-do lists go to the dispose screen with the current node GUID, and
                    // the sent list goes to the work-flow screen.
                    if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeCollaboration) {//协同类型
                        if (isToDoList(listRequestType)) {
                            CollaborationDisposeActivity.setFlowInfo(detailsResponse.getFlow(), detailsResponse.getCurrentFlowNodeGUID());
                            intent.putExtra("requestType", FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional.getValue());
                            intent.setClass(CollaborationDetailActivity.this, CollaborationDisposeActivity.class);
                        } else if (listRequestType == FEEnum.ListRequestType.ListRequestTypeSended) {
                            intent.putExtra(WorkFlowActivity.EXTRA_ADD_SIGN, true);
                            intent.putExtra(WorkFlowActivity.EXTRA_COLLABORATION_ID, detailsResponse.getId());
                            // Each add-sign start from the sent list gets a fresh random GUID.
                            intent.putExtra(WorkFlowActivity.EXTRA_GUID, UUID.randomUUID().toString());
                            // The work-flow screen's mode and flow data are set through static
                            // setters before it is started, so they must be set before
                            // startActivity().
                            WorkFlowActivity.setType(WorkFlowActivity.TYPE_ADD_SIGN);
                            WorkFlowActivity.setFlowInfo(detailsResponse.getFlow(), detailsResponse.getCurrentFlowNodeGUID());
                            intent.setClass(CollaborationDetailActivity.this, WorkFlowActivity.class);
                        }
                    } else {
                        intent.putExtra("requestTypeValue", FEEnum.FormRequestType.FormRequestTypeAdditional.getValue());
                        //通用表单
                        if (detailsResponse.getFormHandleViewURL() != null && !"".equals(detailsResponse.getFormHandleViewURL())) {
                            intent.setClass(CollaborationDetailActivity.this, FormHandleActivity.class);
                            intent.putExtra("TITLE_DATA_KEY", getResources().getString(R.string.form_input_idea_title));
                            // The web form screen gets the handle URL with "&type=1" appended, so
                            // a URL that already has a query string keeps it.
                            intent.putExtra("URL_DATA_KEY", detailsResponse.getFormHandleViewURL() + "&type=1");
                            List<WpsAttachment> wpsAttachments = attachmentFragment.getWpsAttachments();
                            if (wpsAttachments != null) {
                                String attachments = JsonUtils.toJson(wpsAttachments);
                                intent.putExtra("wps_file", attachments);
                            }
                        } else {//pc表单
                            intent.setClass(CollaborationDetailActivity.this, FormInputIdeaActivity.class);
                            List<WpsAttachment> wpsAttachments = attachmentFragment.getWpsAttachments();
                            if (wpsAttachments != null) {
                                String attachments = JsonUtils.toJson(wpsAttachments);
                                intent.putExtra("wps_file", attachments);
                            }
                        }
                    }
                    startActivity(intent);
                    break;
                // 回退
                case R.id.collabortion_detail_return_bnt:
                    if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeCollaboration) {//协同类型
                        CollaborationDisposeActivity.setFlowInfo(detailsResponse.getFlow(), null);
                        intent.putExtra("requestType", FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationReturn.getValue());
                        intent.setClass(CollaborationDetailActivity.this, CollaborationDisposeActivity.class);
                    } else {// 表单
                        intent.putExtra("requestTypeValue", FEEnum.FormRequestType.FormRequestTypeReturn.getValue());
                        // Form returns pass on the response's flag telling whether the current
                        // node can be returned to, and always use the idea input screen.
                        intent.putExtra("isCanReturnCurrentNode", detailsResponse.getIsCanReturnCurrentNode());
                        intent.setClass(CollaborationDetailActivity.this, FormInputIdeaActivity.class);
                        // 添加wps附件提交
                        List<WpsAttachment> wpsAttachments = attachmentFragment.getWpsAttachments();
                        if (wpsAttachments != null) {
                            String attachments = JsonUtils.toJson(wpsAttachments);
                            intent.putExtra("wps_file", attachments);
                        }

                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    private void fillViews() {
        // The head runs first and reads the attachment and reply counts; the action buttons run
        // last and set isTrace and fromTraceList from the same response.
        fillHead();
        fillContent();
        fillAttachments();
        fillReplies();
        fillToolbar();
        fillActionButtons();
    }

    private void fillHead() {
        headFragment.showHeader(detailsResponse.getTitle(), detailsResponse.getSendUser(), detailsResponse.getSendTime(),
                detailsResponse.getSendUserID());
        // An empty attachment or reply list disables that header tab; a non-empty one leaves the
        // tab as it is.
        if (detailsResponse.getAttachments().size() <= 0) {
            headFragment.setAttachmentClickable(false);
        }
        if (detailsResponse.getReplies().size() <= 0) {
            headFragment.setReplyClickable(false);
        }
    }

    private void fillContent() {
        // The toolbar is passed along as well, so the content fragment can use it.
        contentFragment.showDetail(detailsResponse.getType(), detailsResponse.getContent(), detailsResponse.getFormFlowUrl(),
                detailsResponse.getSupplyContents(), detailsResponse.getTrailContents(), toolbar);
    }

    private void fillAttachments() {
        // A failure while showing attachments is only logged, so the replies, toolbar and buttons
        // are still filled.
        try {
            attachmentFragment.showAttachments(detailsResponse.getAttachments());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillReplies() {
        boolean canReply = false;
        // Replying is offered only for collaboration matters that were not opened as associates;
        // form matters never allow it here.
        if (FEEnum.CollaborationType.CollaborationTypeCollaboration.equals(detailsResponse.getType()) && !isAssociate) {
            canReply = true;
        }

        replyFragment.setReplyData(collaborationId, canReply, detailsResponse.getReplies(), detailsResponse.getIsHasSubReplyAttachment(),
                FEEnum.ReplyType.ReplyTypeCollaboration);
    }

    private void fillToolbar() {
        if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeCollaboration) { // 协同
            toolbar.setTitle(getResources().getString(R.string.collaboration_detail_title));
        } else { // 表单
            toolbar.setTitle(getResources().getString(R.string.form_detail_title));
        }

        // The associate title overrides the type title set just above, and the flow-path icon is
        // hidden.
        if (isAssociate) {
            toolbar.getRightImageView().setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(R.string.associate_collaboration_title));
        }
    }

    // 填充底部按钮
    private void fillActionButtons() {
        // For associate screens nothing here runs, so the bottom actions stay hidden, isTrace
        // keeps false and fromTraceList is never set.
        if (!isAssociate) {
            isTrace = detailsResponse.getIsTrace();
            if (listRequestType == FEEnum.ListRequestType.ListRequestTypeTrace) {
                fromTraceList = true;
            }
            if (isTrace) {
                traceButton.setText(getString(R.string.cancel_trace));
            } else {
                traceButton.setText(getString(R.string.trace));
            }
            actionLayout.setVisibility(View.VISIBLE);
            // To-send shows only the dispose button, relabelled as send. To-do lists show dispose,
            // plus add-sign and return when the response allows them. The sent list shows add-sign
            // when allowed and leaves the trace button's visibility as it was. All other lists
            // show only the trace button.
            if (listRequestType == FEEnum.ListRequestType.ListRequestTypeToSend) {
                disposeButton.setText(getString(R.string.collaboration_send));
                disposeButton.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                traceButton.setVisibility(View.GONE); // 不需要显示
                addSignButton.setVisibility(View.GONE);
            } else if (listRequestType == FEEnum.ListRequestType.ListRequestTypeToDo
                    || listRequestType == FEEnum.ListRequestType.ListRequestTypeToDoDispatch
                    || listRequestType == FEEnum.ListRequestType.ListRequestTypeToDoNornal
                    || listRequestType == FEEnum.ListRequestType.ListRequestTypeToDoRead) {
                if (detailsResponse.getIsAddsign()) {
                    addSignButton.setText(getString(R.string.add));
                    addSignButton.setVisibility(View.VISIBLE);
                } else {
                    addSignButton.setVisibility(View.GONE);
                }
                if (detailsResponse.getIsReturn()) {
                    returnButton.setText(getString(R.string.back));
                    returnButton.setVisibility(View.VISIBLE);
                } else {
                    returnButton.setVisibility(View.GONE);
                }
                //显示底部发送
                if (detailsResponse.getType() == FEEnum.CollaborationType.CollaborationTypeForm) {
                    // Form matters label the dispose button as send-do and collaboration matters
                    // label it as deal.
                    disposeButton.setText(getString(R.string.collaboration_send_do));
                } else {
                    disposeButton.setText(getString(R.string.deal));
                }
                disposeButton.setVisibility(View.VISIBLE);
                traceButton.setVisibility(View.GONE);
            } else if (listRequestType == FEEnum.ListRequestType.ListRequestTypeSended) {
                // 加签
                if (detailsResponse.getIsAddsign()) {
                    addSignButton.setText(getString(R.string.add));
                    addSignButton.setVisibility(View.VISIBLE);
                } else {
                    addSignButton.setVisibility(View.GONE);
                }
                disposeButton.setVisibility(View.GONE);
                returnButton.setVisibility(View.GONE);
            } else {
                addSignButton.setVisibility(View.GONE);
                disposeButton.setVisibility(View.GONE);
                returnButton.setVisibility(View.GONE);
                traceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the request arguments in static fields instead of intent extras; call this before
     * starting the activity, because loadDetails() reads them.
     */
    public static void open(String collaborationID, FEEnum.ListRequestType type, String messageId) {
        openedId = collaborationID;
        openedType = type;
        openedMsgId = messageId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event closes the screen, because a held key repeats with a count
        // above 0; the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            notifyAndRelease();
            finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void notifyAndRelease() {
        // The event is posted only when the screen came from the trace list and the matter is no
        // longer traced on leaving, so that list can refresh.
        if (fromTraceList && !isTrace) {
            List<Integer> types = new ArrayList<>();
            types.add(FEEnum.ListRequestType.ListRequestTypeTrace.getValue());
            EventJPushRefreshProceedingMessage event = new EventJPushRefreshProceedingMessage();
            event.types = types;
            EventBus.getDefault().post(event);
        }
        // The shared cache is cleared on every exit path that goes through this method, and again
        // in onDestroy().
        CacheManager.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CacheManager.getInstance().clear();

        // These views are nulled so that showContent() and showError() become no-ops for any
        // response that arrives after destruction.
        toolbar = null;
        actionLayout = null;
        disposeButton = null;
        returnButton = null;
        traceButton = null;
        addSignButton = null;
        errorLayout = null;
        errorText = null;

        // Each fragment that was created is queued for removal on the transaction kept from
        // initData().
        if (headFragment != null) {
            transaction.remove(headFragment);
        }
        if (contentFragment != null) {
            transaction.remove(contentFragment);
        }
        if (attachmentFragment != null) {
            transaction.remove(attachmentFragment);
        }
        if (replyFragment != null) {
            transaction.remove(replyFragment);
        }
    }

    //表单传阅
    private FormSendDoRequest buildCirculateRequest(String collaborationId) {
        // The request only carries the id, the send-do type and the circulated deal type; the
        // attachments are added by FormDataProvider when it sends it.
        FormSendDoRequest request = new FormSendDoRequest();
        request.setRequestType(FEEnum.FormRequestType.FormRequestTypeSendDo);

        request.setId(collaborationId);
        request.setDealType(FEEnum.FormNodeType.FormDealTypeCirculated);

        return request;
    }

    // 将补充内容的附件合并到附件列表
    private void mergeSupplyAttachments() {
        // Every supplementary content's attachments are appended in list order; an empty list adds
        // nothing.
        int supplyNodeCount = detailsResponse.getSupplyContents().size();
        for (int i = 0; i < supplyNodeCount; i++) {
            SupplyContent supplyContent = detailsResponse.getSupplyContents().get(i);

            detailsResponse.addAttachments(supplyContent.getAttachments());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics page start and resume pair with the page end and pause in onPause(), under
        // the same page name.
        MobclickAgent.onPageStart("CollaborationDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("CollaborationDetail");
        MobclickAgent.onPause(this);
    }
}
