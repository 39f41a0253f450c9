/*
 * Shows one work plan and lets the user reply to it. initData asks the server for the plan by id,
 * message id and related user, and adds head, content, attachment, reply and hidden reply-input
 * fragments in one transaction. When the response has error code "0", bindAllSections passes it to
 * each fragment and shows the reply bar unless the current user sent the plan. Other codes and
 * network failures show an error text; tapping it reloads, except after code -95. A sent reply
 * broadcasts "refreshWorkPlanList" with the plan id and reloads the plan, while scrolling fades
 * the toolbar and a back-to-top button in over the head's measured height.
 */
package cn.telvobex.feoa.workplan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.protocol.entity.SendReplyRequest;
import cn.telvobex.android.protocol.entity.SendReplyResponse;
import cn.telvobex.android.protocol.entity.WorkPlanRequest;
import cn.telvobex.android.protocol.entity.WorkPlanResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.collaboration.view.ReplyFragment;
import cn.telvobex.feoa.collaboration.view.ReplyInputFragment;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.workplan.detail.WorkPlanHeadFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.UUID;

public class WorkPlanDetailAcitity extends FEActivity {
    /**
     * Both start empty. initData replaces msgId with the intent extra, which is null when the
     * extra is absent. attachmentGuid gets a new UUID on each sendReply.
     */
    private String msgId = "", attachmentGuid = "";
    private UserInfo currentUser;
    private CollaborationContentFragment contentFragment;
    private WorkPlanHeadFragment headFragment;
    private CollaborationAttachmentFragment attachmentFragment;
    private FragmentTransaction fragmentTransaction;
    private ReplyFragment replyFragment;
    private ReplyInputFragment dialogFragment;
    private WorkPlanResponse workPlanResponse;
    private String relatedUserId, planId, replyContent;
    private LinearLayout actionLayout;
    private Button traceButton;
    /**
     * One handler serves every loadDetail call: the first load, error-text retries and the reload
     * after a reply.
     */
    ModelResponseHandler<WorkPlanResponse> workPlanCallback = new ModelResponseHandler<WorkPlanResponse>() {
        @Override
        public void onSuccess(String response) {
            try {
                // Before delegating, the raw-string callback reads the launching intent's
                // "notificationMessage" extra into message. A failed cast is printed and ignored,
                // so parsing still goes ahead.
                message = (NotificationMessage) getIntent().getSerializableExtra("notificationMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(response);
        }

        @Override
        public void onSuccess(Response<WorkPlanResponse> response) {
            super.onSuccess(response);
            LoadingDialog.dismiss();
            // The error tip is hidden before the code is checked, so a successful retry clears an
            // earlier error.
            errorTipLayout.setVisibility(View.GONE);
            workPlanResponse = response.getRspContent();
            if ("0".equals(workPlanResponse.getErrorCode())) {
                // The server's id replaces the id taken from the intent, and later retries and
                // replies use it.
                planId = workPlanResponse.getId();
                nextId = workPlanResponse.getNextid();
                upId = workPlanResponse.getUpid();
                if (nextId != null && "".equals(nextId.trim())) {
                }

                if (upId != null && "".equals(upId.trim())) {

                }
                bindAllSections();
            } else {
                // For -95 the server's message is shown and the text stops reacting to taps, so no
                // retry is offered. For other codes the layout's text stays and tapping it still
                // reloads.
                if ("-95".equals(workPlanResponse.getErrorCode())) {
                    errorText.setText(workPlanResponse.getErrorMessage());
                    errorText.setClickable(false);
                }
                errorTipLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                // The reply bar is hidden so that no reply can be sent for a plan that did not
                // load.
                actionLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LoadingDialog.dismiss();
            errorTipLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        }
    };
    private FEToolbar toolbar;
    private MyScrollView scrollView;
    private RelativeLayout errorTipLayout;
    private TextView errorText;
    private RelativeLayout headLayout;
    private int headHeight;
    private String upId, nextId;
    private ImageButton floatingTopButton;
    /**
     * Only the text content is sent. The attachment list given by the input fragment is not used,
     * which matches hideAttachmentLayout in the trace button handler.
     */
    private ReplyInputFragment.ReplySubmitListener replySelectListener = new ReplyInputFragment.ReplySubmitListener() {
        @Override
        public void onSubmit(ArrayList<String> attachments, String content) {
            replyContent = content;
            sendReply(content);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collaboration_detail_info_scroll_layout);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WorkPlanDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WorkPlanDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        // The toolbar starts fully transparent, and the scroll listener in bindListeners brings
        // its opacity back.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        StatusBarUtils.applyStatusBarPadding(this, toolbar);
        scrollView = (MyScrollView) findViewById(R.id.detail_sclv);
        errorTipLayout = (RelativeLayout) findViewById(R.id.load_error_tip_lyt);
        errorText = (TextView) findViewById(R.id.error_text);
        actionLayout = (LinearLayout) findViewById(R.id.action_lyt);
        traceButton = (Button) findViewById(R.id.collabortion_detail_trace_btn);
        // The layout is shared with collaboration detail. Here only the trace button is used,
        // relabelled as the reply button.
        findViewById(R.id.collabortion_detail_dispose_bnt).setVisibility(View.GONE);
        findViewById(R.id.collabortion_detail_addsign_bnt).setVisibility(View.GONE);
        findViewById(R.id.collabortion_detail_return_bnt).setVisibility(View.GONE);
        super.initViews();
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        floatingTopButton = (ImageButton) findViewById(R.id.floating_top);
        // headHeight stays 0 until the first layout pass, and the scroll listener depends on that
        // value.
        measureHeadHeight();
    }

    @Override
    public void initData() {

        currentUser = ((FEApplication) getApplication()).getUserInfo();
        actionLayout.setVisibility(View.GONE);

        msgId = getIntent().getStringExtra("MSGID");
        planId = getIntent().getStringExtra("planID");
        relatedUserId = getIntent().getStringExtra("relatedUserID");
        // The request goes out before the fragments below exist. Binding the response needs
        // headFragment, contentFragment, attachmentFragment and replyFragment to be set by the
        // time the callback runs.
        loadDetail(relatedUserId, planId, msgId);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        headFragment = new WorkPlanHeadFragment();
        headFragment.setScrollView(scrollView);
        fragmentTransaction.add(R.id.detail_head, headFragment);

        contentFragment = new CollaborationContentFragment();
        contentFragment.setScrollView(scrollView);
        fragmentTransaction.add(R.id.content_layout, contentFragment);

        attachmentFragment = new CollaborationAttachmentFragment();
        fragmentTransaction.add(R.id.content_attachment, attachmentFragment);
        // The head fragment holds references to the content and attachment fragments, so it can
        // act on them from its own view.
        headFragment.setContentFragment(contentFragment);
        headFragment.setAttachmentFragment(attachmentFragment);

        replyFragment = new ReplyFragment();
        fragmentTransaction.add(R.id.content_reply, replyFragment);

        dialogFragment = new ReplyInputFragment();
        // The fragment is added with no container, only the tag "ddfragment", so it takes no place
        // in the layout. The trace button opens it as a dialog.
        fragmentTransaction.add(dialogFragment, "ddfragment");
        fragmentTransaction.commitAllowingStateLoss();

        toolbar.setTitle(getString(R.string.workplan_detail));

        super.initData();
    }

    private void measureHeadHeight() {
        // The listener removes itself on the first global layout, so the head height is read once
        // and not recomputed on later layouts.
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headHeight = headLayout.getHeight();
            }
        });
    }

    @Override
    public void bindListeners() {
        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {

            @Override
            public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {

                // Three bands. At t <= 0 everything is hidden. Between 0 and headHeight the fade
                // is linear: with headHeight 400 and t 100, scale is 0.25, title and background
                // alpha 63 and button alpha 50. Past headHeight everything is opaque. While
                // headHeight is still 0, any t > 0 falls into the last branch, so the division
                // never runs with 0.
                if (t <= 0) {
                    toolbar.setTitleTextColor(Color.argb(0, 255, 255, 255));
                    toolbar.setBackgroundColor(Color.argb(0, 0x45, 0xa2, 0xf3));
                    floatingTopButton.getBackground().setAlpha(0);
                    floatingTopButton.setVisibility(View.GONE);
                } else if (t > 0 && t <= headHeight) {
                    float scale = (float) t / headHeight;
                    float alpha = 255 * scale;
                    toolbar.setTitleTextColor(Color.argb((int) alpha, 255, 255, 255));
                    toolbar.setBackgroundColor(Color.argb((int) alpha, 0x45, 0xa2, 0xf3));
                    floatingTopButton.getBackground().setAlpha((int) (200 * scale));
                    floatingTopButton.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setTitleTextColor(Color.argb(255, 255, 255, 255));
                    toolbar.setBackgroundColor(Color.argb(255, 0x45, 0xa2, 0xf3));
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkPlanDetailAcitity.this.finish();
            }
        });

        traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply input with "0" and hides its attachment area, because replies
                // here carry text only.
                dialogFragment.showReplyDialog("0");
                dialogFragment.hideAttachmentLayout();
            }
        });
        // dialogFragment is created in initData, so initData has to run before bindListeners.
        dialogFragment.setListener(replySelectListener);

        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries use the stored ids, so the id reloaded is the one last received from the
                // server.
                loadDetail(relatedUserId, planId, msgId);
            }
        });

    }

    /**
     * The request reads the message id from the msgId field, not from the parameter of the same
     * name. The loading dialog is dismissed in both branches of workPlanCallback.
     */
    public void loadDetail(String relatedUserId, String id, String msgId) {
        LoadingDialog.showDefault(this);
        errorText.setVisibility(View.GONE);
        WorkPlanRequest workPlanRequest = new WorkPlanRequest();
        workPlanRequest.setMsgId(this.msgId);
        workPlanRequest.setId(id);
        workPlanRequest.setRelatedUserID(relatedUserId);
        ApiClient.sendRequest(workPlanRequest, workPlanCallback);
    }

    /**
     * All five steps read the workPlanResponse field stored by workPlanCallback just before this
     * call.
     */
    private void bindAllSections() {
        bindHeadSection();
        bindContentSection();
        bindAttachmentSection();
        bindReplySection();
        showReplyButtonIfNeeded();
    }

    private void bindHeadSection() {
        headFragment.showDetail(workPlanResponse);
    }

    private void bindContentSection() {
        contentFragment.loadHtml(workPlanResponse.getContent());
    }

    private void bindAttachmentSection() {
        attachmentFragment.showAttachments(workPlanResponse.getAttachments());
    }

    private void bindReplySection() {
        // The reply list is tied to the plan id and the work-plan reply type; the two booleans are
        // passed as fixed values.
        replyFragment.setReplyData(planId, true, workPlanResponse.getReplies(), false,
                FEEnum.ReplyType.ReplyTypeWorkPlan);
    }

    private void sendReply(String content) {
        // A new GUID for every send, so two replies never share an attachment id.
        attachmentGuid = UUID.randomUUID().toString();
        SendReplyRequest sendReplyRequest = new SendReplyRequest();
        sendReplyRequest.setContent(content);
        sendReplyRequest.setId(planId);
        sendReplyRequest.setAttachmentGUID(attachmentGuid);
        // An empty reply id, so this is a new top-level reply and not an answer to an existing
        // one.
        sendReplyRequest.setReplyID("");
        sendReplyRequest.setReplyType(FEEnum.ReplyType.ReplyTypeWorkPlan);
        ApiClient.sendRequest(sendReplyRequest, new ModelResponseHandler<SendReplyResponse>() {
            @Override
            public void onSuccess(Response<SendReplyResponse> response) {
                super.onSuccess(response);
                SendReplyResponse sendReplyResponse = response.getRspContent();
                // Code "0" toasts, tells the list screen and reloads so the new reply appears. Any
                // other code only toasts. There is no onFailure override, so network errors are
                // left to the base handler.
                if ("0".equals(sendReplyResponse.getErrorCode())) {
                    ToastUtils.show(getString(R.string.reply_succ));
                    sendRefreshBroadcast();
                    loadDetail(relatedUserId, planId, msgId);
                } else {
                    ToastUtils.show(getString(R.string.message_operation_fail));
                }
            }

        });
    }

    private void showReplyButtonIfNeeded() {
        // The reply bar stays hidden, as set in initData, when the current user sent the plan. A
        // null sender id fails equals, so the bar is shown.
        if (!currentUser.getUserID().equals(workPlanResponse.getSendUserID())) {
            actionLayout.setVisibility(View.VISIBLE);
            traceButton.setText(getString(R.string.reply));
            traceButton.setTextSize(20);
        }
    }

    // 日程回执之后发送广播刷新回执列表

    private void sendRefreshBroadcast() {
        // The action string and the "planID" extra match the filter and the key read by
        // WorkPlanListActivity's RefreshReceiver.
        Intent intent = new Intent("refreshWorkPlanList");
        intent.putExtra("planID", planId);
        sendBroadcast(intent);
    }

}
