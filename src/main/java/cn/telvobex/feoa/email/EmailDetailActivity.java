/*
 * Shows one email, fetched by the id and request type passed in the launch intent, and lets the
 * user reply to, forward or delete it. initData adds a content fragment and an attachment
 * fragment, then calls loadDetail; on success detailCallback stores emailDetail and showDetail
 * fills the header views, fragments and action buttons. A reply is typed in a panel attached
 * straight to the window manager. On submit, submitReply either uploads the chosen files in a
 * multipart post and passes the returned guidSave to sendReply, or calls sendReply with an empty
 * guidSave. Reply attachments are picked in AddAttachmentsActivity and passed both ways through
 * the DataStack singleton under the key "attachmentData".
 */
package cn.telvobex.feoa.email;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.android.protocol.entity.EmailDeleteRequest;
import cn.telvobex.android.protocol.entity.EmailDetailRequest;
import cn.telvobex.android.protocol.entity.EmailDetailResponse;
import cn.telvobex.android.protocol.entity.EmailReplyRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.User;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.collaboration.view.CollaborationAttachmentFragment;
import cn.telvobex.feoa.collaboration.view.CollaborationContentFragment;
import cn.telvobex.feoa.email.bean.AttachmentUpdateRequest;
import cn.telvobex.feoa.email.bean.EmailAttachmentItem;
import cn.telvobex.feoa.email.bean.Query;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class EmailDetailActivity extends FEActivity {
    private TitleBar titleBar;

    private MyScrollView scrollView;
    private TextView titleView;
    private TextView sendUserView;
    private TextView addresseeView;
    private LinearLayout copyUsersLayout;
    private TextView copyUserView;
    private LinearLayout gentlySendLayout;
    private TextView gentlySendUserView;
    private TextView sendTimeView;

    private ImageButton toContentButton;
    private ImageButton toAttachmentButton;

    /**
     * Stays null until detailCallback gets errorCode "0"; forwardEmail checks for null, while
     * sendReply and showDetail assume it is set.
     */
    private EmailDetailResponse emailDetail;

    private FragmentTransaction fragmentTransaction;
    private CollaborationContentFragment contentFragment;
    private CollaborationAttachmentFragment attachmentFragment;

    /**
     * Files chosen for the reply. Replaced by the object read back from DataStack in
     * onActivityResult, and cleared after a successful reply.
     */
    private FileManagerData attachmentData = new FileManagerData();

    private ArrowBubblePopup recipientPopup;

    /**
     * Both come from intent extras in initData and are reused for retries and delete; a missing
     * extra stays null and is sent as-is.
     */
    private String emailId;
    private String requestType;

    /**
     * Joined name strings for the popups; each stays null when its user list is null or empty,
     * which recipientClickListener checks.
     */
    private String copyUsersText;
    private String addresseeText;
    private String gentlySendUsersText;

    private View actionLayout;
    private Button disposeButton;
    private Button forwardButton;
    private Button deleteButton;

    /**
     * Inflated once in initViews and reused each time the reply panel opens; it is never part of
     * the activity's content view.
     */
    private LinearLayout replyView;
    private AbsoluteLayout replyAttachmentLayout;
    private TextView replyAttachmentCountView;
    private EditText replyEdit;
    private Button replySubmitButton;
    private ImageButton replyAttachmentButton;

    /**
     * Set by the submit listener and read later by sendReply, which may run only after an
     * attachment upload finishes.
     */
    private String replyContent;

    private WindowManager windowManager;
    private DataStack dataStack;

    RelativeLayout errorLayout;
    TextView errorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the layout is set here; view lookups, data loading and listeners live in the
        // initViews, initData and bindListeners overrides.
        setContentView(R.layout.email_detail);
    }

    @Override
    public void initViews() {
        super.initViews();

        titleBar = (TitleBar) findViewById(R.id.titlebar);

        scrollView = (MyScrollView) findViewById(R.id.detail_sclv);
        titleView = (TextView) findViewById(R.id.title_show);
        sendUserView = (TextView) findViewById(R.id.send_user);
        addresseeView = (TextView) findViewById(R.id.addressee);
        copyUsersLayout = (LinearLayout) findViewById(R.id.layout_copy_users);
        copyUserView = (TextView) findViewById(R.id.copy_user);
        gentlySendLayout = (LinearLayout) findViewById(R.id.layout_gently_send_user);
        gentlySendUserView = (TextView) findViewById(R.id.gently_send_user);
        sendTimeView = (TextView) findViewById(R.id.send_time);

        toContentButton = (ImageButton) findViewById(R.id.to_content);
        toAttachmentButton = (ImageButton) findViewById(R.id.to_attachment);

        // Inflated with no parent, so no layout params come from a parent here; showReplyInput
        // supplies window params when it adds the view.
        replyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.email_replay, null);
        replyAttachmentLayout = (AbsoluteLayout) replyView.findViewById(R.id.attachment_layout);
        replyAttachmentCountView = (TextView) replyView.findViewById(R.id.attachment_tv);
        replyEdit = (EditText) replyView.findViewById(R.id.sub_reply_edt);
        replySubmitButton = (Button) replyView.findViewById(R.id.submit);
        replyAttachmentButton = (ImageButton) replyView.findViewById(R.id.meeting_replay_attachment);

        actionLayout = findViewById(R.id.action_lyt);
        disposeButton = (Button) findViewById(R.id.email_detail_dispose_bnt);
        forwardButton = (Button) findViewById(R.id.email_detail_forward_bnt);
        deleteButton = (Button) findViewById(R.id.email_detail_delete_btn);

        errorLayout = (RelativeLayout) findViewById(R.id.load_error_tip_lyt);
        errorTextView = (TextView) findViewById(R.id.error_text);
    }

    @Override
    public void initData() {
        super.initData();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        dataStack = DataStack.getInstance();

        titleBar.setTitle("邮件详情");
        emailId = getIntent().getStringExtra("emailID");
        requestType = getIntent().getStringExtra("requestType");

        // One transaction adds both fragments. commitAllowingStateLoss commits even if the
        // activity state has already been saved, instead of throwing.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        contentFragment = new CollaborationContentFragment();
        contentFragment.setScrollView(scrollView);
        fragmentTransaction.add(R.id.content_layout, contentFragment);

        attachmentFragment = new CollaborationAttachmentFragment();
        fragmentTransaction.add(R.id.content_attachment, attachmentFragment);

        fragmentTransaction.commitAllowingStateLoss();

        // The request is asynchronous; views stay at their layout defaults until detailCallback
        // runs showDetail.
        loadDetail(emailId, requestType);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        toContentButton.setOnClickListener(toggleClickListener);
        toAttachmentButton.setOnClickListener(toggleClickListener);

        addresseeView.setOnClickListener(recipientClickListener);
        copyUserView.setOnClickListener(recipientClickListener);
        gentlySendUserView.setOnClickListener(recipientClickListener);

        // Retry hides the error text and reloads with the same id and type; errorLayout itself is
        // hidden only when a later load succeeds.
        errorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTextView.setVisibility(View.GONE);
                loadDetail(emailId, requestType);
            }
        });

        disposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "0" sentinel makes showReplyInput label the submit button with
                // R.string.submit rather than the argument.
                showReplyInput("0");
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardEmail();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm();
            }
        });

        replyAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailDetailActivity.this, AddAttachmentsActivity.class);
                // The current selection is stored before launching, so the picker starts from it.
                // Request code 1 is the one onActivityResult matches.
                dataStack.put("attachmentData", attachmentData);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Shows the loading dialog and posts an EmailDetailRequest; detailCallback handles the result.
     */
    private void loadDetail(String id, String requestType) {
        LoadingDialog.showDefault(this);

        EmailDetailRequest request = new EmailDetailRequest();
        request.setId(id);
        request.setRequestType(requestType);

        ApiClient.sendRequest(request, detailCallback);
    }

    /**
     * errorCode "0" counts as success. Any other code, or a transport failure, shows the error
     * layout with its retry text.
     */
    ModelResponseHandler<EmailDetailResponse> detailCallback = new ModelResponseHandler<EmailDetailResponse>() {
        @Override
        public void onSuccess(Response<EmailDetailResponse> result) {
            super.onSuccess(result);
            EmailDetailResponse response = result.getRspContent();
            if ("0".equals(response.getErrorCode())) {
                errorLayout.setVisibility(View.GONE);
                LoadingDialog.dismiss();
                // The field must be set before showDetail, which reads emailDetail rather than
                // the local response.
                emailDetail = response;
                showDetail();
            } else {
                LoadingDialog.dismiss();
                showError();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            showError();
        }
    };

    /**
     * Fills the header and buttons from emailDetail. Empty recipient lists leave addresseeView at
     * its layout text. The CC and BCC rows are hidden when their list is null or empty, or when
     * the joined names trim to nothing; for example, a single user named " " joins to " ", which
     * is hidden.
     */
    private void showDetail() {
        actionLayout.setVisibility(View.VISIBLE);

        titleView.setText(emailDetail.getTitle());
        sendUserView.setText(emailDetail.getSendUser());
        sendTimeView.setText(emailDetail.getSendTime());
        contentFragment.loadHtml(emailDetail.getContent());

        if (emailDetail.getReceiveUsers() != null && emailDetail.getReceiveUsers().size() > 0) {
            addresseeText = joinUserNames(emailDetail.getReceiveUsers());
            addresseeView.setText(addresseeText);
        }

        if (emailDetail.getCCUsers() != null && emailDetail.getCCUsers().size() > 0) {
            copyUsersText = joinUserNames(emailDetail.getCCUsers());
            copyUserView.setText(copyUsersText);
            if ("".equals(copyUsersText.trim())) {
                copyUsersLayout.setVisibility(View.GONE);
            }
        } else {
            copyUsersLayout.setVisibility(View.GONE);
        }

        if (emailDetail.getBCCUsers() != null && emailDetail.getBCCUsers().size() > 0) {
            gentlySendUsersText = joinUserNames(emailDetail.getBCCUsers());
            gentlySendUserView.setText(gentlySendUsersText);
            if ("".equals(gentlySendUsersText.trim())) {
                gentlySendLayout.setVisibility(View.GONE);
            }
        } else {
            gentlySendLayout.setVisibility(View.GONE);
        }

        if (emailDetail.getAttachments() != null && emailDetail.getAttachments().size() > 0) {
            attachmentFragment.showAttachments(emailDetail.getAttachments());
        }

        // With requestType "1" or "2" the dispose (reply) button is hidden. With "2" the forward
        // button is also relabelled, and forwardEmail takes its edit-and-send branch.
        if ("1".equals(requestType) || "2".equals(requestType)) {
            disposeButton.setVisibility(View.GONE);
        }

        if ("2".equals(requestType)) {
            forwardButton.setText("编辑发送");
        }
    }

    /**
     * Joins names with bare commas and no spaces; for example, users A, B and C give "A,B,C", and
     * an empty list gives "".
     */
    private String joinUserNames(ArrayList<User> users) {
        StringBuffer userNames = new StringBuffer();
        int length = users.size();
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                userNames.append(users.get(i).getName());
            } else {
                userNames.append("," + users.get(i).getName());
            }
        }
        return userNames.toString();
    }

    /**
     * Shows both the layout and its text, because the retry listener hides only the text.
     */
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the detail has loaded. It opens NewEmailActivity with the title, content
     * and attachments. For requestType "2" it passes "3" and copies all three recipient lists;
     * otherwise it passes "1" with no recipients. This activity then finishes.
     */
    private void forwardEmail() {
        Intent intent = new Intent(this, NewEmailActivity.class);
        if (emailDetail != null) {
            intent.putExtra("emailID", emailDetail.getId());
            intent.putExtra("requestBox", requestType);
            if ("2".equals(requestType)) {
                intent.putExtra("requestType", "3");
                intent.putExtra("addresseelist", emailDetail.getReceiveUsers());
                intent.putExtra("copyUserlist", emailDetail.getCCUsers());
                intent.putExtra("gentlySendUserlist", emailDetail.getBCCUsers());
            } else {
                intent.putExtra("requestType", "1");
            }
            // A null attachment list becomes an empty one, so the compose screen always gets a
            // FileManagerData, possibly with no checked files.
            ArrayList<FileInfo> fileInfos = convertAttachments(emailDetail.getAttachments() != null
                    ? emailDetail.getAttachments() : new ArrayList<Attachment>());
            FileManagerData managerData = new FileManagerData();
            managerData.setCheckedFiles(fileInfos);
            intent.putExtra("attachmentDatalist", managerData);

            intent.putExtra("title", emailDetail.getTitle());
            intent.putExtra("content", emailDetail.getContent());
            startActivity(intent);
            finish();
        }
    }

    /**
     * The positive button deletes using emailId from the intent, not the id in emailDetail, so
     * delete works even if the detail never loaded.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("删除该邮件")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        deleteEmail(emailId, requestType);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void deleteEmail(String id, String requestType) {
        LoadingDialog.showDefault(this);

        EmailDeleteRequest request = new EmailDeleteRequest();
        request.setId(id);
        request.setRequestType(requestType);

        ApiClient.sendRequest(request, deleteCallback);
    }

    /**
     * On success the activity broadcasts "refreshListBroadcast" so that any registered list screen
     * can reload, then finishes. On failure it stays open with a toast.
     */
    ModelResponseHandler<ResponseContent> deleteCallback = new ModelResponseHandler<ResponseContent>() {
        @Override
        public void onSuccess(Response<ResponseContent> result) {
            super.onSuccess(result);
            LoadingDialog.dismiss();
            ResponseContent content = result.getRspContent();
            if ("0".equals(content.getErrorCode())) {
                errorLayout.setVisibility(View.GONE);
                ToastUtils.show("邮件已删除");
                Intent intent = new Intent();
                intent.setAction("refreshListBroadcast");
                sendBroadcast(intent);
                finish();
            } else {
                ToastUtils.show("邮件删除失败");
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LoadingDialog.dismiss();
            ToastUtils.show("邮件删除失败");
        }
    };


    /**
     * Each server attachment becomes a FileInfo marked as not local, with its type taken from the
     * file name by AppInfo.getFileType; list order is kept.
     */
    private ArrayList<FileInfo> convertAttachments(ArrayList<Attachment> attachments) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

        for (Attachment attachment : attachments) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setLocalFile(false);
            fileInfo.setDetailAttachment(attachment);
            fileInfo.setType(AppInfo.getFileType(attachment.getName()));

            fileInfos.add(fileInfo);
        }
        return fileInfos;
    }

    /**
     * The hint becomes the submit button text, except "0", which maps to R.string.submit. Each
     * call adds replyView to the window manager with fresh params and re-registers its listeners.
     */
    private void showReplyInput(String hint) {
        if ("0".equals(hint)) {
            hint = getString(R.string.submit);
        }

        replySubmitButton.setText(hint);

        replyAttachmentLayout.setVisibility(View.VISIBLE);

        // Reply panel floats at the bottom and is closed by a touch outside it
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // replyView lives outside the activity layout and is attached straight to the window
        // manager. The outside-touch, back-key and submit listeners below, and onDestroy, detach
        // it.
        windowManager.addView(replyView, params);

        // Clears text left from the previous opening; attachments chosen earlier are kept in
        // attachmentData.
        replyEdit.setText("");
        replyEdit.setFocusable(true);

        // Returning true consumes every touch delivered to the panel root. Only ACTION_OUTSIDE
        // closes the panel, and the typed text is not sent.
        replyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    windowManager.removeView(replyView);
                }
                return true;
            }
        });

        // Back is handled here because the panel window, not the activity, has focus. Returning
        // true stops the key from also reaching other handlers.
        replyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    windowManager.removeView(replyView);
                    result = true;
                }
                return result;
            }
        });

        // The text is suffixed with the R.string.fe_from_android_mobile string, and the panel is
        // removed before the network work starts.
        replySubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyContent = replyEdit.getText().toString();
                replyContent = replyContent + getString(R.string.fe_from_android_mobile);
                windowManager.removeView(replyView);
                submitReply();
            }
        });

        // The keyboard toggle is posted 50 ms later on the main thread, so it runs after
        // showReplyInput has returned and the panel window has been added.
        inputHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on that
     * thread's looper. toggleSoftInput shows the keyboard if it is hidden and hides it if it is
     * shown.
     */
    Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    };

    /**
     * With checked files it starts an upload with an empty server-attachment list; without them it
     * replies at once with an empty guidSave. Any exception here dismisses the loading dialog and
     * shows a failure toast.
     */
    private void submitReply() {
        try {
            LoadingDialog.showDefault(this);
            ArrayList<String> filePaths = getFilePaths(attachmentData.getCheckedFiles());
            if (filePaths.size() > 0) {
                uploadAttachments(filePaths, new ArrayList<EmailAttachmentItem>());
            } else {
                sendReply("");
            }
        } catch (Exception e) {
            LoadingDialog.dismiss();
            ToastUtils.show("邮件回复失败");
            e.printStackTrace();
        }
    }

    /**
     * Runs for request code 1 whatever the result code is, because the picker's selection comes
     * back through DataStack rather than the result intent. The badge shows the count, for example
     * "3", or hides at zero.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            attachmentData = (FileManagerData) dataStack.get("attachmentData");
            int count = attachmentData.getCheckedFiles().size();
            if (count > 0) {
                replyAttachmentCountView.setVisibility(View.VISIBLE);
                replyAttachmentCountView.setText(count + "");
            } else {
                replyAttachmentCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collects each checked file's path in list order; an empty list gives an empty result, which
     * submitReply uses to skip the upload.
     */
    private ArrayList<String> getFilePaths(ArrayList<FileInfo> checkedFiles) {
        ArrayList<String> paths = new ArrayList<String>();
        int length = checkedFiles.size();
        for (int i = 0; i < length; i++) {
            paths.add(checkedFiles.get(i).getPath());
        }
        return paths;
    }

    /**
     * Checks the files' total size from AppInfo.getTotalFileSize against 5, so a total of exactly
     * 5 is allowed. Over the limit, the loading dialog is dismissed and a warning shown, and no
     * reply is sent.
     */
    private void uploadAttachments(ArrayList<String> filePaths, ArrayList<EmailAttachmentItem> serverAttachments) {
        double totalSizeMb = AppInfo.getTotalFileSize(filePaths);

        final FEApplication application = (FEApplication) getApplication();
        Gson gson = new Gson();

        // Uploads are limited to 5 MB in total
        if (totalSizeMb > 5) {
            LoadingDialog.dismiss();
            showAttachmentSizeLimit();
        } else {
            LoadingDialog.showDefault(this);
            try {
                RequestParams clientParams = new RequestParams();

                AttachmentUpdateRequest attachmentupdaterequest = new AttachmentUpdateRequest();
                Query query = new Query();
                // The upload query carries only the user id from the application's user info;
                // emailID and requestType are sent as empty strings.
                query.setEmailID("");
                query.setUserID(application.getUserInfo().getUserID());
                query.setRequestType("");
                query.setAttachments(serverAttachments);
                attachmentupdaterequest.setQuery(query);
                // The request object is serialized with Gson and wrapped as {"iq": ...}, then sent
                // as the "json" form field beside the files.
                StringBuffer json = new StringBuffer();
                json.append("{\"iq\":");
                json.append(gson.toJson(attachmentupdaterequest)).append("}");

                // Files are sent as file[0], file[1] and so on, in the same order as filePaths.
                int length = filePaths.size();
                for (int i = 0; i < length; i++) {
                    clientParams.put("file[" + i + "]", new File(filePaths.get(i)));
                }

                String url = ApiClient.getServerUrl() + "/servlet/uploadAttachmentServlet?type=mail";

                clientParams.put("json", json.toString());

                ApiClient.postToUrl(url, clientParams, uploadCallback);
            } catch (Exception e) {
                LoadingDialog.dismiss();
                ToastUtils.show("邮件回复失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects the response JSON as iq.query with errorCode and guidSave. errorCode "0" hands
     * guidSave to sendReply, which ties the uploaded files to the reply.
     */
    ServerResponseHandler uploadCallback = new ServerResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            try {
                JSONObject json = new JSONObject(content);
                JSONObject iq = json.getJSONObject("iq");
                JSONObject query = iq.getJSONObject("query");
                String errorCode = query.getString("errorCode");
                // Both keys are read before errorCode is checked, so if either is missing
                // getString throws and the catch below dismisses the loading dialog and shows a
                // failure message; no reply is sent in that case.
                String guidSave = query.getString("guidSave");

                if ("0".equals(errorCode)) {
                    sendReply(guidSave);
                } else {
                    LoadingDialog.dismiss();
                    ToastUtils.show("邮件回复失败");
                }

            } catch (Exception e) {
                LoadingDialog.dismiss();
                ToastUtils.show("邮件回复失败");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LoadingDialog.dismiss();
        }
    };

    /**
     * guidSave is empty when no files were chosen, and otherwise is the value returned by the
     * upload servlet.
     */
    private void sendReply(String guidSave) {
        LoadingDialog.showDefault(this);

        EmailReplyRequest request = new EmailReplyRequest();
        request.setGuidSave(guidSave);
        // This uses the loaded detail's id, so emailDetail must be set. The dispose button that
        // opens this path sits in actionLayout, which showDetail makes visible.
        request.setId(emailDetail.getId());
        request.setContent(replyContent);

        ApiClient.sendRequest(request, replyCallback);
    }

    /**
     * Success clears the chosen attachments and hides the badge, so the next reply starts without
     * files; the typed text is cleared on the next opening.
     */
    ModelResponseHandler<ResponseContent> replyCallback = new ModelResponseHandler<ResponseContent>() {
        @Override
        public void onSuccess(Response<ResponseContent> result) {
            super.onSuccess(result);
            LoadingDialog.dismiss();
            ResponseContent content = result.getRspContent();
            if ("0".equals(content.getErrorCode())) {
                errorLayout.setVisibility(View.GONE);
                attachmentData.clearData();
                replyAttachmentCountView.setVisibility(View.GONE);
                ToastUtils.show("邮件回复成功");
            } else {
                ToastUtils.show("邮件回复失败");
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LoadingDialog.dismiss();
            ToastUtils.show("邮件回复失败");
        }
    };

    /**
     * Shown only from uploadAttachments, after the loading dialog has been dismissed; confirming
     * just closes the dialog.
     */
    private void showAttachmentSizeLimit() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("上传附件不能大于5M，请删除部分附件。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The content button scrolls to the top. The attachment button scrolls down by the content
     * fragment's view height, so the attachment fragment is reached however long the HTML body is.
     * Each tap swaps which button has the highlighted background.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_content:
                    scrollView.smoothScrollTo(0, 0);
                    toContentButton.setBackgroundResource(R.drawable.detail_top_btn_on);
                    toAttachmentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    break;

                case R.id.to_attachment:
                    scrollView.smoothScrollTo(0, contentFragment.getView().getHeight());
                    toContentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    toAttachmentButton.setBackgroundResource(R.drawable.detail_top_btn_on);
                    break;
            }
        }
    };

    /**
     * Shows the full joined names for the tapped row in a bubble anchored to that row, and only
     * when the text is non-empty. recipientPopup is replaced on each tap.
     */
    private View.OnClickListener recipientClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addressee:
                    if (addresseeText != null && !"".equals(addresseeText)) {
                        TextView tv = new TextView(EmailDetailActivity.this);
                        tv.setText(addresseeText);
                        tv.setTextColor(Color.WHITE);
                        recipientPopup = new ArrowBubblePopup(tv);
                        recipientPopup.showAtAnchor(v);
                    }
                    break;

                case R.id.copy_user:
                    if (copyUsersText != null && !"".equals(copyUsersText)) {
                        TextView tv = new TextView(EmailDetailActivity.this);
                        tv.setText(copyUsersText);
                        tv.setTextColor(Color.WHITE);
                        recipientPopup = new ArrowBubblePopup(tv);
                        recipientPopup.showAtAnchor(v);
                    }
                    break;

                case R.id.gently_send_user:
                    if (gentlySendUsersText != null && !"".equals(gentlySendUsersText)) {
                        TextView tv = new TextView(EmailDetailActivity.this);
                        tv.setText(gentlySendUsersText);
                        tv.setTextColor(Color.WHITE);
                        recipientPopup = new ArrowBubblePopup(tv);
                        recipientPopup.showAtAnchor(v);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Page start and end use the same name, "EmainDetail", so the analytics library can pair
        // them.
        MobclickAgent.onPageEnd("EmainDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EmainDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // A non-null parent means the reply panel is still attached to the window manager. It is
        // removed before super.onDestroy so the panel window does not outlive the activity.
        if (replyView != null && replyView.getParent() != null) {
            windowManager.removeView(replyView);
        }
        super.onDestroy();
    }
}
