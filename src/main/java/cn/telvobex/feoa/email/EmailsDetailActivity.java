/*
 * Shows one mail's detail: open() stores the mail id, list type and push message id in static
 * fields, and the next instance sends them in loadDetail. initData adds the head, content,
 * attachment and reply fragments in one transaction, runs it at once, and only then requests the
 * detail. detailCallback keeps the response, builds the recipient popup, and fills the header,
 * content and attachments through showDetail. The title bar's right button opens that popup once
 * it exists, and onDestroy clears the shared cache and drops view references.
 */
package cn.telvobex.feoa.email;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.android.protocol.entity.EmailsDetailsRequest;
import cn.telvobex.android.protocol.entity.EmailsDetailsResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.collaboration.view.ReplyFragment;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmailsDetailActivity extends FEActivity {

    /**
     * Static, so shared by every instance; they keep the values from the last open call.
     */
    private static String msgId;
    private static String emailId;
    private static FEEnum.ListRequestType requestType;

    /**
     * Sets the mail the next start of this activity shows (as CollaborationDetailActivity.open).
     *
     * @param emailID   邮件id
     * @param type      the list of the mail, e.g. ListRequestTypeEmail
     * @param messageId the push message's id, or null
     */
    public static void open(String emailID, FEEnum.ListRequestType type, String messageId) {
        // open only stores the values; a start without a new open call shows the previously stored
        // mail again.
        emailId = emailID;
        requestType = type;
        msgId = messageId;
    }

    private TitleBar titleBar;

    private MyScrollView scrollView;
    private View actionLayout;

    private FragmentTransaction transaction;

    private EmailDetailHeadFragment headFragment;
    private CollaborationContentFragment contentFragment;
    private CollaborationAttachmentFragment attachmentFragment;
    private ReplyFragment replyFragment;

    /**
     * Null until detailCallback succeeds; the bind methods dereference it, so they run only from
     * showDetail.
     */
    private EmailsDetailsResponse emailDetail;

    private Button traceButton;
    private boolean traced = false;
    /**
     * Null until the first detail response; the right-button handler checks for null, so a tap
     * before loading does nothing.
     */
    private ArrowBubblePopup recipientPopup;

    private boolean pendingTrace = false;

    public static String actionAssociate = "CollaborationDetailActivity.ACTION_ASSOCIATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are synced before any request is sent from this screen.
        ApiClient.syncCookies(this);
        setContentView(R.layout.email_detail_info);
    }

    @Override
    public void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        scrollView = (MyScrollView) findViewById(R.id.detail_sclv);
        actionLayout = findViewById(R.id.action_lyt);
        traceButton = (Button) findViewById(R.id.collabortion_detail_trace_btn);
        titleBar.init();
    }

    @Override
    public void initData() {
        FragmentManager manager = getSupportFragmentManager();
        // Kept in a field because onDestroy uses it again.
        transaction = manager.beginTransaction();
        headFragment = new EmailDetailHeadFragment();
        // The head and content fragments both get the scroll view; the attachment and reply
        // fragments do not.
        headFragment.setScrollView(scrollView);
        transaction.add(R.id.detail_head, headFragment);
        contentFragment = new CollaborationContentFragment();
        contentFragment.setScrollView(scrollView);
        transaction.add(R.id.content_layout, contentFragment);
        headFragment.setAttachmentFragment(contentFragment);
        attachmentFragment = new CollaborationAttachmentFragment();
        transaction.add(R.id.content_attachment, attachmentFragment);
        headFragment.setReplyFragment(attachmentFragment);
        replyFragment = new ReplyFragment();
        transaction.add(R.id.content_reply, replyFragment);
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state was
        // saved, at the cost of possibly losing that fragment state.
        transaction.commitAllowingStateLoss();
        titleBar.setTitle(getResources().getString(R.string.detail_title));
        actionLayout.setVisibility(View.GONE);
        // executePendingTransactions runs the commit now and returns true only if something was
        // pending, so the detail is requested only after the fragments are attached.
        if (manager.executePendingTransactions())
            loadDetail();
    }

    private void loadDetail() {
        LoadingDialog.showDefault(EmailsDetailActivity.this);
        EmailsDetailsRequest request = new EmailsDetailsRequest();
        request.setId(emailId);
        request.setRequestType(requestType);
        // msgId is sent as given, null when open received no message id.
        request.setMsgId(msgId);
        ApiClient.sendRequest(request, detailCallback);
    }

    private void showDetail() {
        bindAllViews();
        // The dialog is dismissed after binding, so it stays up while the fragments are filled.
        LoadingDialog.dismiss();
    }

    @Override
    public void bindListeners() {
        // The button is labeled with the recipients string and shows the popup under the tapped
        // view.
        titleBar.setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recipientPopup != null) {
                    recipientPopup.showAtAnchor(view);
                }
            }
        }, getResources().getString(R.string.email_reciver_user));
    }

    private void bindAllViews() {
        bindHeader();
        bindContent();
        bindAttachments();
        setDetailTitle();
    }

    private void bindHeader() {
        headFragment.bindHeader(emailDetail.getSubject(), emailDetail.getAddresser(), emailDetail.getSentDate(), emailDetail.getSendUserId());
        // A non-null Sa01 value turns off the header's expand control.
        if (emailDetail.getSa01() != null) {
            headFragment.setExpandable(false);
        }
    }

    private void bindContent() {
        // The content fragment gets the mail type together with the body, not just the body text.
        contentFragment.showContent(emailDetail.getType(), emailDetail.getContext());
    }

    private void bindAttachments() {
        attachmentFragment.showAttachments(emailDetail.getAttachments());
    }

    private void setDetailTitle() {
        titleBar.setTitle(getResources().getString(R.string.menu_email));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; repeats of a held key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (pendingTrace && !traced) {
                List<Integer> types = new ArrayList<>();
                types.add(FEEnum.ListRequestType.ListRequestTypeTrace.getValue());
                EventJPushRefreshProceedingMessage eventMessage = new EventJPushRefreshProceedingMessage();
                eventMessage.types = types;
                EventBus.getDefault().post(eventMessage);
            }
            // The shared cache is cleared here and again in onDestroy.
            CacheManager.getInstance().clear();
            finish();
            System.gc();
        }
        // The base handler still runs after finish().
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the same shared cache as onKeyDown, covering closes that do not go through the
        // back key.
        CacheManager.getInstance().clear();
        titleBar = null;
        scrollView = null;
        actionLayout = null;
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

    ModelResponseHandler<EmailsDetailsResponse> detailCallback = new ModelResponseHandler<EmailsDetailsResponse>() {
        @Override
        public void onSuccess(String response) {
            try {
                // 取出通知消息
                message = (NotificationMessage) getIntent()
                        .getSerializableExtra("notificationMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(response);
        }

        @Override
        public void onSuccess(Response<EmailsDetailsResponse> response) {
            super.onSuccess(response);
            // The dialog is dismissed before parsing, so a failure in the try block does not leave
            // it showing.
            LoadingDialog.dismiss();
            try {
                emailDetail = response.getRspContent();

                // The popup is built before showDetail, so the right button works as soon as the
                // detail is visible.
                showRecipients(emailDetail.getTto(), emailDetail.getCCTo(), emailDetail.getBCCTo(), emailDetail.getSendUserId());
                // Logs the whole response as JSON under the "emailsde" tag.
                FELog.infoTag("emailsde", "--->>>emails:" + JsonUtils.toJson(emailDetail));
                showDetail();
            } catch (Exception e) {
                // Any exception while reading or binding is only printed, so the screen may stay
                // partly filled.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    };

    //跟踪接口
    ModelResponseHandler<ResponseContent> traceCallback = new ModelResponseHandler<ResponseContent>() {
        @Override
        public void onSuccess(Response<ResponseContent> response) {
            super.onSuccess(response);
            LoadingDialog.dismiss();

            try {
                ResponseContent content = response.getRspContent();
                String errorCode = content.getErrorCode();
                if ("0".equals(errorCode)) {
                    ToastUtils.show(getString(R.string.message_operation_alert));
                    if (traced) {
                        traceButton.setText(getString(R.string.trace));
                    } else {
                        traceButton.setText(getString(R.string.cancel_trace));
                    }
                    traced = !traced;

                    List<Integer> types = new ArrayList<>();
                    types.add(FEEnum.ListRequestType.ListRequestTypeTrace.getValue());
                    EventJPushRefreshProceedingMessage eventMessage = new EventJPushRefreshProceedingMessage();
                    eventMessage.types = types;
                    EventBus.getDefault().post(eventMessage);
                } else if ("-1".equals(errorCode) || "-96".equals(errorCode)) {

                } else {
                    ToastUtils.show(content.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LoadingDialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("CollaborationDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CollaborationDetail");
        MobclickAgent.onPause(this);
    }

    /**
     * 展示收件人名单
     *
     * @param toRecipients  收件人
     * @param ccRecipients  抄送人
     * @param bccRecipients 密送人
     * @param sendUserId    发送人id
     */
    private void showRecipients(String toRecipients, String ccRecipients, String bccRecipients, String sendUserId) {
        // A new view and popup are built for each response, replacing any earlier popup.
        View view = LayoutInflater.from(this).inflate(R.layout.emails_detail_test, null);
        TextView tto = (TextView) view.findViewById(R.id.tto);
        TextView ccto = (TextView) view.findViewById(R.id.ccto);
        TextView bccto = (TextView) view.findViewById(R.id.bccto);
        TextView bctoTile = (TextView) view.findViewById(R.id.bccto_title);

        // The current user's id comes from the application object and decides whether the BCC list
        // is shown.
        String userId = ((FEApplication) FEApplication.getAppContext()).getUserInfo().getUserID();
        FELog.infoTag("email", "--->>>userId:" + userId + "--sendUserId：" + sendUserId);
        // BCC is visible only when sendUserId is non-empty and equals the current user; an empty
        // sendUserId always hides it.
        if (!TextUtils.isEmpty(sendUserId) && userId.equals(sendUserId)) {
            bccto.setVisibility(View.VISIBLE);
            bctoTile.setVisibility(View.VISIBLE);
        } else {
            bccto.setVisibility(View.GONE);
            bctoTile.setVisibility(View.GONE);
        }

        // Empty recipient strings leave the layout's default text in place.
        if (!TextUtils.isEmpty(toRecipients))
            tto.setText(toRecipients);
        if (!TextUtils.isEmpty(ccRecipients))
            ccto.setText(ccRecipients);
        if (!TextUtils.isEmpty(bccRecipients))
            bccto.setText(bccRecipients);

        // The popup wraps its content in both directions.
        recipientPopup = new ArrowBubblePopup(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
