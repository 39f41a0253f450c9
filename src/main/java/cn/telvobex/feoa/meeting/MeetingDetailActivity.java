/*
 * Shows one meeting's details and lets the user reply with whether they will attend. initData adds
 * head, content, attachment and reply fragments plus a view-less reply-input fragment, then
 * requests the meeting by meeting id and message id. A successful response is kept in the static
 * meetingInfo: it fills the fragments, loads the body from a server URL and builds an attendee
 * popup. An error shows a retry text. The attend, not-attend and pending buttons record a status
 * code and open the reply dialog; its submit uploads the reply with any files and closes the
 * screen with the status as the result. Scrolling fades the toolbar in over the header's height.
 */
package cn.telvobex.feoa.meeting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.protocol.entity.MeetingInfoResponse;
import cn.telvobex.android.protocol.entity.MeetingReplyRequest;
import cn.telvobex.android.protocol.entity.MeetingRequest;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.MeetingAttendUser;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ProgressCallback;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationDetailHeadFragment;
import cn.telvobex.feoa.collaboration.view.ReplyFragment;
import cn.telvobex.feoa.collaboration.view.ReplyInputFragment;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.meeting.helper.MeetingStatusHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 描述：会议详情
 */
public class MeetingDetailActivity extends FEActivity {

    /**
     * Static so that AttendTheMeetingDetail can read the same loaded meeting. meetingInfoCallback
     * sets it on every response, and onDestroy clears it.
     */
    public static MeetingInfoResponse meetingInfo;//会议详情信息类

    /**
     * Intent extra key that initData reads the meeting id from.
     */
    public static String KEY_MEETING_ID = "meetingID";//会议id

    /**
     * Read from the "MSGID" extra. It is sent with the meeting request and also passed to the
     * reply fragment.
     */
    private String msgId = "";


    private FEToolbar toolBar; // 标题
    /**
     * The single transaction that adds all five fragments in initData.
     */
    private FragmentTransaction transaction;
    private CollaborationDetailHeadFragment headFragment; // 头部
    private CollaborationContentFragment contentFragment; //内容
    private CollaborationAttachmentFragment attachmentFragment; // 附件
    private ReplyFragment replyFragment; // 回复
    /**
     * Added by tag only, with no container. The buttons open its reply dialog, and it reports
     * submissions through replyListener.
     */
    private ReplyInputFragment actionFragment; // 底部操作栏
    /**
     * Built in fillMeetingInfo. It stays null until a meeting loads, which is why the toolbar
     * icon's click checks for null.
     */
    private ArrowBubblePopup popupWindow;
    private RelativeLayout loadErrorLayout;
    private TextView errorText; // 加载错误提示
    private MyScrollView scrollView;
    private LinearLayout actionLayout;
    /**
     * submitReply replaces it with a new random GUID each time. It is sent as the reply's annex id
     * and, when files exist, as their upload GUID.
     */
    private String attachmentGuid = "";
    /**
     * Holds "1", "2" or "3", set by the attend, not-attend and pending buttons before the dialog
     * opens. It is sent with the reply and returned in the result's "status" extra.
     */
    private String replyStatus; // 回复的类型
    private String meetingId; // 详情ＩＤ


    private Button attendButton;//参加
    private Button notAttendButton;//不参加
    private Button unknownButton;//待定
    private RelativeLayout headLayout;
    /**
     * Header height in pixels, measured after the first layout pass; it is 0 until then.
     */
    private int headHeight;
    private ImageButton floatingTopButton;

    /**
     * True when the intent carries CollaborationDetailActivity.ACTION_ASSOCIATE. The title then
     * changes, the reply action bar stays hidden, and the reply fragment receives false for its
     * flag.
     */
    private boolean isFromCollaboration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
        isFromCollaboration = getIntent().getBooleanExtra(CollaborationDetailActivity.ACTION_ASSOCIATE, false);
        setContentView(R.layout.meeting_detail);
    }



    @Override
    public void initViews() {
        toolBar = (FEToolbar) this.findViewById(R.id.toolBar);
        toolBar.setBackgroundColor(Color.TRANSPARENT);
        StatusBarUtils.applyStatusBarPadding(this, toolBar);
        errorText = (TextView) this.findViewById(R.id.error_text);
        loadErrorLayout = (RelativeLayout) this.findViewById(R.id.load_error_tip_lyt);
        scrollView = (MyScrollView) this.findViewById(R.id.detail_sclv);
        actionLayout = (LinearLayout) this.findViewById(R.id.action_lyt);

        // Hidden until a meeting loads. showMeetingInfo shows it only for meeting status "0" when
        // not opened from collaboration.
        actionLayout.setVisibility(View.GONE);

        attendButton = (Button) this.findViewById(R.id.meeting_detail_attend_btn);
        notAttendButton = (Button) this.findViewById(R.id.meeting_detail_notattend_btn);
        unknownButton = (Button) this.findViewById(R.id.meeting_detail_Unknown_btn);
        headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
        floatingTopButton = (ImageButton) this.findViewById(R.id.floating_top);

        // Needs headLayout, so it runs after the views above are found.
        measureHeadHeight();
    }

    @Override
    public void initData() {
        if (isFromCollaboration){
            toolBar.setTitle(getString(R.string.associate_collaboration_title));
        }else {
            toolBar.setTitle(getString(R.string.meeting_detail));
        }
        transaction = getSupportFragmentManager().beginTransaction();

        headFragment = new CollaborationDetailHeadFragment();

        headFragment.setScrollView(scrollView);
        // 填充头标题

        transaction.add(R.id.detail_head, headFragment);
        contentFragment = new CollaborationContentFragment();

        contentFragment.setScrollView(scrollView);
        // 填充主体内容
        transaction.add(R.id.content_layout, contentFragment);

        headFragment.setAttachmentFragment(contentFragment);

        // 附件
        attachmentFragment = new CollaborationAttachmentFragment();
        transaction.add(R.id.content_attachment, attachmentFragment);

        headFragment.setReplyFragment(attachmentFragment);
        // 回复
        replyFragment = new ReplyFragment();
        transaction.add(R.id.content_reply, replyFragment);

        // 操作总控核心
        actionFragment = new ReplyInputFragment();
        transaction.add(actionFragment, "ddfragment");

        // commitAllowingStateLoss lets the commit proceed even after the activity state has been
        // saved, in which case the added fragments are not kept on restore.
        transaction.commitAllowingStateLoss();

        meetingId = getIntent().getStringExtra(MeetingDetailActivity.KEY_MEETING_ID);
        msgId = getIntent().getStringExtra("MSGID"); // 消息id

        if (replyFragment != null) {
            replyFragment.setDetailIds(meetingId, msgId);
            replyFragment.setCallerActivity("MeetingDetailActivity");
        }

        // Sent after the fragment transaction, because the response callbacks fill those
        // fragments.
        requestMeetingInfo(meetingId, msgId);//获取会议详情
    }

    private void measureHeadHeight() {
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is read only once, at the first
                // layout pass.
                headLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headHeight = headLayout.getHeight();
            }
        });
    }

    @Override
    public void bindListeners() {
        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() { // 滑动监听器
            @Override
            public void onScrollChanged(MyScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // At the top (or overscrolled above it) the title and background are fully
                // transparent, and the back-to-top button is hidden.
                if (y <= 0) {
                    toolBar.setTitleTextColor(Color.argb(0, 255, 255, 255));
                    toolBar.setBackgroundColor(Color.argb(0, 69, 162, 243));
                    floatingTopButton.getBackground().setAlpha(0);
                    floatingTopButton.setVisibility(View.GONE);
                } else if (y > 0 && y <= headHeight) {
                    //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
                    float scale = (float) y / headHeight;
                    float alpha = (255 * scale);
                    toolBar.setTitleTextColor(Color.argb((int) alpha, 255, 255, 255));
                    toolBar.setBackgroundColor(Color.argb((int) alpha, 69, 162, 243));
                    floatingTopButton.getBackground().setAlpha((int) (200 * scale));
                    floatingTopButton.setVisibility(View.VISIBLE);
                } else {
                    //滑动到banner下面设置普通颜色
                    toolBar.setTitleTextColor(Color.argb(255, 255, 255, 255));
                    toolBar.setBackgroundColor(Color.argb(255, 69, 162, 243));
                    floatingTopButton.getBackground().setAlpha(200);
                    floatingTopButton.setVisibility(View.VISIBLE);


                }
            }
        });
        //返回顶部
        floatingTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //参加
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is stored before the dialog opens because replyListener sends
                // whatever was stored last.
                replyStatus = "1";
                actionFragment.showReplyDialog("1");
            }
        });
        //未参加
        notAttendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyStatus = "2";
                actionFragment.showReplyDialog("2");
            }
        });
        //待定
        unknownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyStatus = "3";
                actionFragment.showReplyDialog("3");
            }
        });

        // 加载错误，重新加载一次
        errorText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying hides the error text and sends the same meeting and message ids again.
                errorText.setVisibility(View.GONE);
                requestMeetingInfo(meetingId, msgId);//获取会议详情
            }
        });

        // replyListener is initialised as a field when the activity is constructed, so it is
        // already set here.
        actionFragment.setListener(replyListener);
    }

    ReplyInputFragment.ReplySubmitListener replyListener = new ReplyInputFragment.ReplySubmitListener() {

        @Override
        public void onSubmit(ArrayList<String> selectfiles, String content) {
            // The loaded meeting's meeting_join_id is sent as the meeting id, along with the
            // status from the last button pressed and the files chosen in the dialog.
            submitReply(meetingInfo.getMeeting_join_id(), content,
                    replyStatus, selectfiles);
        }
    };

    private void requestMeetingInfo(String meetingID, String msgID) {
        try {
            // If building or sending the request throws, the loading dialog is closed and the
            // exception is only printed.
            LoadingDialog.showDefault(this);
            MeetingRequest meetingRequest = new MeetingRequest();
            meetingRequest.setMsgId(msgID);
            meetingRequest.setMeetingId(meetingID);
            meetingRequest.setRequestType("9");
            ApiClient.sendRequest(meetingRequest, meetingInfoCallback);
        } catch (Exception e) {
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void showMeetingInfo() {
        loadErrorLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        // The reply buttons appear only for meeting status "0" and not when opened from
        // collaboration.
        if (("0").equals(meetingInfo.getMeetingStatus()) && !isFromCollaboration) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        // 显示头部
        headFragment.showHeader(meetingInfo.getTitle(),
                meetingInfo.getSendUser(), meetingInfo.getSendTime(), meetingInfo.getSendUserID());
        // With no attachments, the head fragment's attachment link is made unclickable instead;
        // likewise for replies below.
        if (meetingInfo.getAttachments() != null && meetingInfo.getAttachments().size() > 0) {
            // 显示附件
            attachmentFragment.showAttachments(meetingInfo.getAttachments());
        } else {
            headFragment.setAttachmentClickable(false);
        }
        if (meetingInfo.getReplies() != null && meetingInfo.getReplies().size() > 0) {
            // 显示回复
            replyFragment.setReplyData(meetingInfo.getId(), !isFromCollaboration,
                    meetingInfo.getReplies(), false, FEEnum.ReplyType.ReplyTypeMeeting);
        } else {
            headFragment.setReplyClickable(false);
        }
        // 显示主体内容
        ApiClient.postToUrl(ApiClient.getServerUrl()
                + meetingInfo.getContent(), new com.loopj.android.http.RequestParams(), contentCallback);


        // Builds the popup before the right icon's click listener is attached, so the click finds
        // it.
        fillMeetingInfo();//获取会议信息

        toolBar.setRightIcon(R.drawable.icon_header_meeting_fe);
        toolBar.setRightImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.showAtAnchor(v);
                }
            }
        });
    }


    private void showLoadError() {
        loadErrorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
    }

    ServerResponseHandler contentCallback = new ServerResponseHandler() {

        @Override
        public void onSuccess(String theSucessValue) {
            // The raw response text is handed to contentFragment as the page. Any exception while
            // loading is printed, not rethrown.
            super.onSuccess(theSucessValue);
            try {
                contentFragment.loadContentPage(theSucessValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable error, String msg) {
            // A failed body fetch closes the loading dialog but leaves the rest of the loaded
            // meeting on screen.
            LoadingDialog.dismiss();
            super.onFailure(error, msg);
        }

    };

    ModelResponseHandler<MeetingInfoResponse> meetingInfoCallback = new ModelResponseHandler<MeetingInfoResponse>() {

        @Override
        public void onSuccess(String result) {
            try {
                // Copies the intent's "notificationMessage" extra into the handler's inherited
                // message field before the base class processes the raw result.
                message = (NotificationMessage) getIntent()
                        .getSerializableExtra("notificationMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(result);
        }

        @Override
        public void onSuccess(Response<MeetingInfoResponse> agendaResponse) {// 显示会议详情内容
            super.onSuccess(agendaResponse);
            // meetingInfo is stored before its error code is checked, so the static field holds
            // the response even when that response is an error.
            meetingInfo = agendaResponse.getRspContent();

            if ("0".equals(meetingInfo.getErrorCode())) {
                showMeetingInfo();
            } else {
                // Error code "-95" shows the server's own message and disables the tap-to-retry;
                // any other non-zero code keeps the default text with retry.
                if ("-95".equals(meetingInfo.getErrorCode())) {
                    errorText.setText(meetingInfo.getErrorMessage());
                    errorText.setClickable(false);
                }
                LoadingDialog.dismiss();
                showLoadError();
            }
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            LoadingDialog.dismiss();
            showLoadError();
        }

    };


    // 填充会议信息
    private void fillMeetingInfo() {
        // The popup content is inflated fresh each time a meeting is shown, with no parent.
        View infoView = LayoutInflater.from(this).inflate(
                R.layout.meeting_info, null);

        TextView meetingName = (TextView) infoView.findViewById(R.id.Moderator);
        TextView meetingCount = (TextView) infoView.findViewById(R.id.Participate_no);
        TextView meetingCancle = (TextView) infoView.findViewById(R.id.not_Participate_no);
        TextView meetingConsider = (TextView) infoView.findViewById(R.id.unkown);
        TextView meetingUntreated = (TextView) infoView.findViewById(R.id.untreated);
        LinearLayout meetingUsers = (LinearLayout) infoView.findViewById(R.id.content_layout);

        TextView seemore = (TextView) infoView.findViewById(R.id.see_more);
        //查看更多
        seemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AttendTheMeetingDetail receives no extras; it reads the static meetingInfo.
                startActivity(new Intent(MeetingDetailActivity.this,AttendTheMeetingDetail.class));
            }
        });

        meetingName.setText(meetingInfo.getMaster());
        meetingCount.setText(meetingInfo.getMeetingAttendNumber());
        meetingCancle.setText(meetingInfo.getMeetingNotAttendNumber());
        meetingConsider.setText(meetingInfo.getMeetingConsiderNumber());
        meetingUntreated.setText(meetingInfo.getMeetingNotDealNumber());

        final List<MeetingAttendUser> meetingAttendUsers = meetingInfo.getMeetingAttendUsers();
        if (meetingAttendUsers.size() > 0) {
            seemore.setVisibility(View.VISIBLE);
            int userSize = meetingAttendUsers.size();
            //如果用户数量大于五个则只显示前五个用户信息
            userSize = userSize > 5 ? 5 : userSize;
            for (int i = 0; i < userSize; i++) {
                MeetingAttendUser meetingAttendUser = meetingAttendUsers.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.meeting_info_content, null);

                TextView username = (TextView) view.findViewById(R.id.name);
                TextView userStatus = (TextView) view.findViewById(R.id.status);

                username.setText(meetingAttendUser.getMeetingAttendUser());
                MeetingStatusHelper.setStatusStyle(this, userStatus, meetingAttendUser.getMeetingAttendStatus());
                meetingUsers.addView(view);
            }
        } else {
            seemore.setVisibility(View.GONE);
        }

        // The popup is 210 dp wide, converted to pixels, and as tall as its content.
        popupWindow = new ArrowBubblePopup(infoView, DensityUtil.dpToPx(210),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void submitReply(final String meetingID, final String replyInfo, final String meetingStatus, final ArrayList<String> filePaths) {

        attachmentGuid = UUID.randomUUID().toString();

        FileRequest request = new FileRequest();

        // Files are attached only when at least one path exists, but the GUID is sent as the annex
        // either way.
        if (filePaths != null && filePaths.size() > 0) {
            FileRequestContent requestContent = new FileRequestContent();
            requestContent.setAttachmentGUID(attachmentGuid);
            requestContent.setFiles(filePaths);
            request.setFileContent(requestContent);
        }
        MeetingReplyRequest replyRequest = new MeetingReplyRequest();
        replyRequest.setMeetingId(meetingID);
        replyRequest.setMeetingStatus(meetingStatus);
        replyRequest.setMeetingContent(replyInfo);
        replyRequest.setMeetingAnnex(attachmentGuid);
        replyRequest.setRequestType("10");
        request.setRequestContent(replyRequest);

        ProgressCallback<ResponseContent> callback = new ProgressCallback<ResponseContent>() {

            @Override
            public void onSuccess(Response<ResponseContent> agendaResponse) {
                super.onSuccess(agendaResponse);
                // Dismissed only if still showing, since the dialog may already be closed.
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }

                // Error code "0" returns the chosen status to the caller and closes the screen;
                // any other code shows a failure toast and stays.
                if (("0").equals(agendaResponse.getRspContent().getErrorCode())) {
                    Intent data = new Intent();
                    data.putExtra("status", replyStatus);
                    MeetingDetailActivity.this.setResult(0, data);
                    finish();
                } else {
                    ToastUtils.show(getString(R.string.message_operation_fail));
                }
            }

            @Override
            public void onProgress(int percent) {
                // Upload progress percent is shown in the loading dialog.
                LoadingDialog.updateProgress(percent);
            }
        };
        // AttachmentUploader sends the request with any files and reports progress and the
        // response through callback.
        new AttachmentUploader(this).uploadWithCallback(request, callback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCache();
        // Both callbacks are nulled and the static meetingInfo is cleared, so an
        // AttendTheMeetingDetail opened later finds null.
        contentCallback = null;
        meetingInfoCallback = null;
        if (meetingInfo != null) {
            meetingInfo = null;
        }
    }

    private void releaseCache() {
        // Runs on back press and again in onDestroy, so leaving by back clears the shared
        // CacheManager twice.
        CacheManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking: the page start here is paired with the page end in onPause.
        MobclickAgent.onPageStart("MeetingDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeetingDetail");
        MobclickAgent.onPause(this);
    }

}
