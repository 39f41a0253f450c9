/*
 * Screen for writing a new collaboration document, or for resubmitting one when setPendingDetails
 * was called first; it gathers a title, HTML content, importance, trace and modify flags, a
 * workflow and attachments, and hands them to AttachmentUploader. Pending details and the current
 * flow are static fields, so they must be set before initData runs, and onDestroy resets them.
 * Attachments are edited in AddAttachmentsActivity and handed over through the DataStack singleton
 * under the key "attachmentData". The flow is edited in WorkFlowActivity and handed over through
 * its static setter and getter. Both come back in onActivityResult, and submit validates, diffs
 * attachments, fills missing GUIDs and sends.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LocaleUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.VoiceInputView;
import cn.telvobex.android.protocol.entity.CollaborationDetailsResponse;
import cn.telvobex.android.protocol.entity.CollaborationSendDoRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsResponse;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Flow;
import cn.telvobex.android.protocol.model.FlowNode;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.commonality.util.TitleMarkUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.ImageAndTextButton;
import cn.telvobex.feoa.commonality.view.InputEditTextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 新建公文
 *
 */
public class NewCollaborationActivity extends FEActivity {

    /**
     * 待办详细数据
     */
    private static CollaborationDetailsResponse pendingDetails;

    /**
     * 标题
     */
    private InputEditTextView titleInput;

    /**
     * 内容
     */
    private EditText contentInput;

    /**
     * 语音麦克风图标
     */
    private ImageView voiceMicImage;

    /**
     * 添加流程的ImageAndTextButton
     */
    private ImageAndTextButton flowButton;

    /**
     * 添加附件按钮
     */
    private ImageAndTextButton attachmentButton;

    /**
     * 是否跟踪
     */
    private CheckBox traceCheckBox;

    /**
     * 是否允许修改
     */
    private CheckBox modifyCheckBox;

    /**
     * 重要性
     */
    private Spinner importanceSpinner;

    /**
     * 重要性适配器
     */
    private ArrayAdapter<String> importanceAdapter;

    /**
     * 语音输入View
     */
    private VoiceInputView voiceInputView;

    /**
     * Title as typed, captured by submit and sent as the request title; fillFromDetails sets it
     * without any title marks.
     */
    private String titleText;
    /**
     * HTML of the body plus the mobile-origin suffix, built only in submit just before sendRequest
     * reads it.
     */
    private String contentHtml;
    /**
     * Importance key and label sent with the request; both stay empty when the general entry is
     * selected, so general is sent as empty strings.
     */
    private String importanceKey = "";
    private String importanceValue = "";
    /**
     * Default for the trace checkbox; fillFromDetails replaces it with the edited item's flag
     * before initData applies it.
     */
    private boolean traceEnabled = true;
    private boolean modifyEnabled;
    /**
     * True only when pending details were present; it lets submit keep the existing attachment
     * GUID instead of generating a new one.
     */
    private boolean fromDetails;

    /**
     * Id sent with the request; empty for a new document, the edited item's id otherwise.
     */
    private String collaborationId = "";

    /**
     * Flow GUID; sendRequest generates a random UUID when it is null or empty.
     */
    private String flowGuid;

    /**
     * Attachment group GUID shared by the request content and the file content; submit regenerates
     * it unless an edited item supplied one.
     */
    private String attachmentGuid;

    /**
     * Request codes matched in onActivityResult; they are constant expressions, so they can be
     * used as switch case labels.
     */
    public final int attachmentRequestCode = 100;
    public final int flowRequestCode = 200;

    /**
     * Attachments the edited item already had; collectAttachmentChanges compares against this list
     * to find deletions, and it stays empty for a new document.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private DataStack dataStack;

    /**
     * Parallel lists with the same index for the same option: keys go into the request, labels are
     * shown in the spinner.
     */
    private ArrayList<String> importanceLabels = new ArrayList<>();
    private ArrayList<String> importanceKeys = new ArrayList<>();

    /**
     * Checked files, both server attachments and local files, that are shared with
     * AddAttachmentsActivity through dataStack.
     */
    private FileManagerData attachmentData = new FileManagerData();

    /**
     * Field that receives voice input; set by the focus listener and by the voice buttons.
     */
    private EditText focusedEditText;
    /**
     * Static so that openFlowEditor and onActivityResult can exchange it with WorkFlowActivity;
     * validateFlow sets it to null when it has no usable first node.
     */
    private static Flow currentFlow;

    private FEToolbar toolbar;

    private Resources resources;
    /**
     * Time of the last accepted submit tap, used for the 800 ms double-tap guard.
     */
    private long lastClickTime;
    /**
     * Id given to showDialog and matched in onCreateDialog for the exit prompt.
     */
    private final int exitDialogId = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.collaboration_newcollaboration);
        // Does nothing unless contentInput has already been assigned by initViews.
        updateVoiceVisibility();
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        attachmentButton = (ImageAndTextButton) findViewById(R.id.imagetextbuton_attac);
        attachmentButton.setBackground(R.drawable.new_collaboration_attachment_btn_bg);
        attachmentButton.setImage(R.drawable.add_appendix_fe);
        flowButton = (ImageAndTextButton) findViewById(R.id.imagetextbuton_flow);
        flowButton.setBackground(R.drawable.new_collaboration_flow_btn_bg);
        flowButton.setImage(R.drawable.add_flowpath_fe);

        titleInput = (InputEditTextView) findViewById(R.id.title);
        titleInput.setHintText(getString(R.string.collaboration_title));
        titleInput.setHintTextColor(getResources().getColor(R.color.new_collaboration_input_hint_title));
        // The title field is kept to a single line at 16sp; submit rejects titles longer than 110
        // characters.
        titleInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        titleInput.setTextColor(getResources().getColor(R.color.message_title_text_color));
        titleInput.getEditText().setSingleLine();
        contentInput = (EditText) findViewById(R.id.content_input_et);
        voiceMicImage = (ImageView) findViewById(R.id.voice_input_mic_img);
        traceCheckBox = (CheckBox) findViewById(R.id.newcollaborarion_istrace_checkbox);
        importanceSpinner = (Spinner) findViewById(R.id.newcollaboration_spinner);
        modifyCheckBox = (CheckBox) findViewById(R.id.newcollaborarion_ismodify_checkbox);
    }

    @Override
    public void initData() {
        super.initData();

        // Sends the importance request; its callback fills importanceKeys and importanceLabels,
        // the same lists the adapter built below wraps, and then notifies the adapter.
        loadImportanceOptions();
        dataStack = DataStack.getInstance();
        resources = getResources();
        // Must run before the checkbox, attachment count and flow label are set below, because it
        // supplies traceEnabled, attachments and currentFlow for an edited item.
        fillFromDetails();

        // Drops a flow whose first node has no subnodes, so the flow button label and submit both
        // treat it as missing.
        validateFlow();
        traceCheckBox.setChecked(traceEnabled);
        // The modify checkbox is shown only when the application flag supportModify is set;
        // sendRequest checks the same flag before sending isModify.
        if (((FEApplication) getApplication()).supportModify) {
            modifyCheckBox.setVisibility(View.VISIBLE);
            modifyCheckBox.setChecked(modifyEnabled);
        } else {
            modifyCheckBox.setVisibility(View.GONE);
        }
        toolbar.setTitle(R.string.flow_titlenew);
        attachmentButton.setText(getString(R.string.collaboration_attachment) + "(" + attachments.size() + ")");
        updateFlowButtonText();

        // The adapter uses the item layout for the closed spinner and a custom view for each
        // drop-down row.
        importanceAdapter = new ArrayAdapter<String>(this, R.layout.collaboration_important_listitem,
                importanceLabels) {
            @SuppressLint("InflateParams")
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Each drop-down row is a fresh centred select_dialog_item view, and the row at
                // the spinner's selected position gets the checked colour.
                View spinnerItem = LayoutInflater.from(NewCollaborationActivity.this).inflate(
                        android.R.layout.select_dialog_item, null);
                TextView spinnerText = (TextView) spinnerItem;
                spinnerText.setGravity(Gravity.CENTER);
                try {
                    spinnerText.setText(getItem(position).toString());
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                if (importanceSpinner.getSelectedItemPosition() == position) {
                    spinnerText.setTextColor(resources.getColor(R.color.text_checked_color));
                }
                return spinnerItem;
            }
        };
        importanceSpinner.setAdapter(importanceAdapter);

        voiceInputView = new VoiceInputView(this);
    }

    /**
     * 编辑待办公文
     *
     * @param collaborationDetail 待办数据对象
     */
    public static void setPendingDetails(CollaborationDetailsResponse collaborationDetail) {
        // Stored statically and read by fillFromDetails and by the importance callback, so it must
        // be set before this activity's initData runs.
        pendingDetails = collaborationDetail;
    }

    private void fillFromDetails() {
        if (pendingDetails != null) {
            fromDetails = true;
            // Each existing attachment is wrapped in a FileInfo marked as not local, so
            // collectAttachmentChanges later sends none of them for upload and only checks whether
            // they were removed.
            attachments = pendingDetails.getAttachments();
            for (Attachment a : attachments) {
                FileInfo f = new FileInfo();
                f.setDetailAttachment(a);
                f.setType(AppInfo.getFileType(a.getName()));
                f.setLocalFile(false);
                attachmentData.addCheckedFiles(f);
            }
            String title = pendingDetails.getTitle();
            String content = pendingDetails.getContent();
            String mobileSuffix = getString(R.string.fe_from_android_mobile);
            // Strips the mobile-origin suffix that submit appends, so a resubmit does not add it
            // twice; for content "abc" followed by the suffix, only "abc" is put in the editor.
            if (content != null && content.endsWith(mobileSuffix)) {
                content = content.substring(0, content.length() - mobileSuffix.length());
            }
            attachmentGuid = pendingDetails.getAttachmentGUID();
            collaborationId = pendingDetails.getId();
            flowGuid = pendingDetails.getFlow().getGUID();
            currentFlow = pendingDetails.getFlow();
            // Titles wrapped in title marks are shown without them, and submit sends the title as
            // typed.
            if (TitleMarkUtils.isWrappedInTitleMarks(title)) {
                titleText = TitleMarkUtils.extractTitle(title);
            } else {
                titleText = title;
            }
            titleInput.setText(titleText);
            if (contentInput != null) {
                // The stored HTML is parsed into styled text; submit turns it back into HTML with
                // Html.toHtml.
                contentInput.append(Html.fromHtml(content));
            }
            traceEnabled = pendingDetails.getIsTrace();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setRightText(R.string.submit);
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long clickTime = System.currentTimeMillis();
                // Double-tap guard: taps at 1000 and 1500 ms leave lastClickTime at 1000 and the
                // second is ignored; a tap at 1900 ms passes, since 900 is not below 800.
                if (clickTime - lastClickTime < 800) {
                    return ;
                }
                lastClickTime = clickTime;
                submit();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves at once when nothing was entered; otherwise asks for confirmation through
                // the exit dialog.
                if (hasUnsavedContent()) {
                    showDialog(exitDialogId);
                } else {
                    finish();
                }
            }
        });
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewCollaborationActivity.this,
                        AddAttachmentsActivity.class);
                // The shared FileManagerData is put in dataStack before launching, and
                // onActivityResult reads it back under the same key.
                dataStack.put("attachmentData", attachmentData);
                startActivityForResult(intent, attachmentRequestCode);
            }
        });

        flowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFlowEditor();
            }
        });

        // Each voice button opens the voice dialog and points focusedEditText at its own field,
        // title or content.
        titleInput.setVoiceBtnOnClickListener(new VoiceOrSubmitClickListener(R.id.title));
        voiceMicImage.setOnClickListener(new VoiceOrSubmitClickListener(R.id.voice_input_mic_img));

        voiceInputView.setOnRecognizerDialogListener(new VoiceInputView.VoiceResultListener() {
            @Override
            public void onVoiceResult(String text) {
                // Recognised text is appended to the field chosen last and the cursor moved to the
                // end; with no field chosen the text is dropped.
                if (focusedEditText != null) {
                    focusedEditText.append(text);
                    focusedEditText.setSelection(focusedEditText.length());
                }
            }
        });

        importanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 holds the general label as its key, so choosing it clears both
                // importance values. Example: with options general and urgent, picking urgent
                // sends urgent's server key and label.
                importanceKey = importanceKeys.get(position);
                importanceValue = importanceLabels.get(position);
                if (importanceKey.equals(getString(R.string.collaboration_general))) {
                    importanceKey = "";
                    importanceValue = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both fields share one listener, which records the view on focus loss as well as on focus
        // gain.
        titleInput.setOnFocusChangeListener(focusListener);
        contentInput.setOnFocusChangeListener(focusListener);
    }

    private void updateVoiceVisibility() {
        int languageType = LocaleUtils.getLanguageType();
        if (contentInput != null && titleInput.getEditText() != null) {
            // Voice controls are shown only when LocaleUtils.getLanguageType() returns 0;
            // otherwise the mic image, the title voice button and the title's right-hand drawable
            // are all hidden.
            if (languageType == 0) {
                voiceMicImage.setVisibility(View.VISIBLE);
                titleInput.setVoiceButtonVisibility(View.VISIBLE);
                titleInput.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, this
                                .loadDrawable(R.drawable.blue_microphone_fe),
                        null);
            } else {
                voiceMicImage.setVisibility(View.GONE);
                titleInput.setVoiceButtonVisibility(View.GONE);
                titleInput.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
            }
        }
    }

    /**
     * 获取Drawable对象
     *
     * @param returnID 图片id
     * @return 图片Drawable对象
     */
    public Drawable loadDrawable(int returnID) {
        return getResources().getDrawable(returnID);
    }

    /**
     * A flow counts only if its first node has at least one subnode; otherwise it is dropped.
     * sendRequest relies on this when it casts node 0 without a check, because submit only
     * sends when currentFlow is non-null.
     */
    private void validateFlow() {
        if (currentFlow != null) {
            if (currentFlow.getNodes() == null || currentFlow.getNodes().size() == 0) {
                currentFlow = null;
            } else {
                FlowNode node = (FlowNode) currentFlow.getNodes().get(0);
                if (node == null || node.getSubnode() == null || node.getSubnode().size() == 0) {
                    currentFlow = null;
                }
            }
        }
    }

    /**
     * Label reflects only whether a validated flow is present, not its contents.
     */
    private void updateFlowButtonText() {
        if (currentFlow != null) {
            flowButton.setText(getString(R.string.collaboration_flow_yes));
        } else {
            flowButton.setText(getString(R.string.collaboration_flow_not));
        }
    }

    public void submit() {
        // Hides the soft keyboard using the window token of the focused view before reading the
        // inputs.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // All inputs are read into fields before validation, so sendRequest uses exactly these
        // values.
        titleText = titleInput.getText().toString();
        contentHtml = Html.toHtml(new SpannableString(contentInput.getText()))
                + getString(R.string.fe_from_android_mobile);
        traceEnabled = traceCheckBox.isChecked();
        modifyEnabled = modifyCheckBox.isChecked();
        // Checks in order: blank title, title over 110 characters (110 itself passes), then
        // missing flow, which also opens the flow editor; only when all pass does anything get
        // sent.
        if ((titleText == null) || titleText.trim().equals("")) {
            ToastUtils.show(getString(R.string.collaboration_input_title));
            titleInput.requestFocus();
        } else if (titleText.length() > 110) {
            ToastUtils.show(getString(R.string.collaboration_toolong_title));
            titleInput.requestFocus();
        } else if (currentFlow == null) {
            ToastUtils.show(getString(R.string.collaboration_add_flow));
            openFlowEditor();
        } else {
            // Attachment changes are collected only on the send path, after validation has passed.
            collectAttachmentChanges();
            // A new document, or an edited one without a GUID, gets a random attachment GUID; an
            // edited one keeps its own so the server group is reused.
            if (!fromDetails || attachmentGuid == null) {
                attachmentGuid = UUID.randomUUID().toString();
            }
            sendRequest();
        }
    }

    private void openFlowEditor() {
        Intent intent = new Intent();
        /** 把流程传递给编辑页面 */
        WorkFlowActivity.setFlow(currentFlow, null);
        WorkFlowActivity.setType(WorkFlowActivity.TYPE_NEW);
        intent.setClass(this, WorkFlowActivity.class);
        startActivityForResult(intent, flowRequestCode);
    }

    /**
     * 发送请求
     */
    private void sendRequest() {
        LoadingDialog.dismiss();
        // A new document has no flow GUID, so one is generated and written into the flow sent
        // below.
        if (flowGuid == null || flowGuid.length() == 0) {
            flowGuid = UUID.randomUUID().toString();
        }
        if (currentFlow != null) {
            currentFlow.setGUID(flowGuid);
        }

        // The first node is marked checked before sending; submit sends only when currentFlow is
        // non-null, and validateFlow guarantees it has a first node.
        FileRequest request = new FileRequest();
        ((FlowNode) currentFlow.getNodes().get(0)).setStatus(FEEnum.NodeState.NodeStateChecked);
        FileRequestContent fileContent = new FileRequestContent();
        CollaborationSendDoRequest content = new CollaborationSendDoRequest();
        content.setId(collaborationId);
        content.setAttachmentGUID(attachmentGuid);
        content.setContent(contentHtml);
        content.setFlow(currentFlow);
        content.setImportanceKey(importanceKey);
        content.setImportanceValue(importanceValue);
        content.setIsTrace(traceEnabled);
        content.setRequestType(FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationSendDo);
        content.setTitle(titleText);
        // isModify is left unset on the request when the application does not support modify,
        // matching the hidden checkbox.
        if (((FEApplication) getApplication()).supportModify) {
            content.setIsModify(modifyEnabled);
        }

        // The file part carries local paths to upload and ids of server attachments to delete,
        // both filled by collectAttachmentChanges.
        fileContent.setAttachmentGUID(attachmentGuid);
        fileContent.setFiles(addedFilePaths);
        fileContent.setDeleteFileIds(deletedFileIds);
        request.setRequestContent(content);
        request.setFileContent(fileContent);

        AttachmentUploader attachmentUploader = new AttachmentUploader(this);
        // Passes FEMainActivity and six list request types to the uploader through setTarget
        // before uploading.
        ArrayList<FEEnum.ListRequestType> filters = new ArrayList<>();
        filters.add(FEEnum.ListRequestType.ListRequestTypeSended);
        filters.add(FEEnum.ListRequestType.ListRequestTypeToSend);
        filters.add(FEEnum.ListRequestType.ListRequestTypeToDoDispatch);
        filters.add(FEEnum.ListRequestType.ListRequestTypeToDoNornal);
        filters.add(FEEnum.ListRequestType.ListRequestTypeToDoRead);
        filters.add(FEEnum.ListRequestType.ListRequestTypeToDo);
        attachmentUploader.setTarget(FEMainActivity.class, filters);
        attachmentUploader.upload(request);
    }

    /**
     * 通过addedFilePaths、 deletedFileIds两个参数来控制
     */
    private ArrayList<String> addedFilePaths = new ArrayList<>();
    private ArrayList<String> deletedFileIds = new ArrayList<>();

    /**
     * 收集附件的变动
     */
    private void collectAttachmentChanges() {
        /**
         * 不管怎么样都是上传选中的文件，如果有新选的文件就补充过去，如果有是删除已经有的文件就是不上传它的fileID
         */
        addedFilePaths.clear();
        // Both lists are cleared first so values from an earlier submit never carry over.
        deletedFileIds.clear();
        ArrayList<Attachment> list = new ArrayList<>();
        ArrayList<FileInfo> fsList = attachmentData.getCheckedFiles();
        // Local files go to the upload list; server-side entries are kept for the deletion check
        // below.
        for (int i = 0; i < fsList.size(); i++) {
            FileInfo fs = fsList.get(i);
            String path = fs.getPath();
            if (fs.isLocalFile()) {
                addedFilePaths.add(path);
            } else {
                list.add(fs.getDetailAttachment());
            }
        }
        // Any original attachment not among the kept entries has its id queued for deletion.
        // Example: original A and B, user removes B and adds local file x: addedFilePaths is [x]
        // and deletedFileIds is [B's id]. contains uses Attachment.equals, and the kept entries
        // hold the Attachment objects that fillFromDetails took from this list.
        for (Attachment a : attachments) {
            if (!list.contains(a)) {
                deletedFileIds.add(a.getId());
            }
        }
    }

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Casts the view to EditText, so the listener may only be attached to EditText views;
            // the title and content inputs that bindListeners passes it to qualify.
            focusedEditText = (EditText) v;
        }
    };

    /**
     * With actionCode -1 a click on titlebar_button_right submits and any other click does
     * nothing; with any other code it opens the voice dialog and selects the target field by that
     * code.
     */
    class VoiceOrSubmitClickListener implements View.OnClickListener {
        private int actionCode = -1;

        public VoiceOrSubmitClickListener(int actionCode) {
            this.actionCode = actionCode;
        }

        @Override
        public void onClick(View v) {
            if (actionCode == -1) {
                switch (v.getId()) {
                    case R.id.titlebar_button_right:
                        // 提交
                        submit();
                        break;
                    default:
                        break;
                }

            } else {
                voiceInputView.showDialog();
                switch (actionCode) {
                    case R.id.title:
                        // 标题语音
                        if (titleInput != null && titleInput.getEditText() != null) {
                            focusedEditText = titleInput.getEditText();
                        }
                        break;
                    case R.id.voice_input_mic_img:
                        if (contentInput != null) {
                            focusedEditText = contentInput;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case attachmentRequestCode:
                // The attachment result is applied only when an Intent came back; the data is read
                // from dataStack, not from the Intent, and the button count is refreshed.
                if (data != null) {
                    attachmentData = (FileManagerData) dataStack.get("attachmentData");
                    attachmentButton.setText(getString(R.string.collaboration_attachment) + "("
                            + attachmentData.getCheckedFiles().size() + ")");
                }
                break;
            case flowRequestCode:
                // The flow is read back whatever the result code, then revalidated, so a flow
                // without a usable first node becomes null and the button shows no flow.
                currentFlow = WorkFlowActivity.getFlow();
                validateFlow();
                updateFlowButtonText();
                break;
            default:
                break;
        }
    }

    /**
     * 请求加载重要性级别
     */
    private void loadImportanceOptions() {
        // The callback uses the result only when the error code is "0"; otherwise the spinner
        // lists stay empty.
        ReferenceItemsRequest request = new ReferenceItemsRequest();
        request.setRequestType("0");
        ApiClient.sendRequest(request, new ModelResponseHandler<ReferenceItemsResponse>(){
            @Override
            public void onSuccess(Response<ReferenceItemsResponse> response) {
                super.onSuccess(response);
                ReferenceItemsResponse referenceItemsResponse = response.getRspContent();
                if ("0".equals(referenceItemsResponse.getErrorCode())) {
                    List<ReferenceItem> items = referenceItemsResponse.getItems();
                    // The general option is always put first, and server items whose label equals
                    // it are skipped so it appears once.
                    importanceKeys.add(getString(R.string.collaboration_general));
                    importanceLabels.add(getString(R.string.collaboration_general));
                    for (int i = 0; i < items.size(); i++) {
                        ReferenceItem item = items.get(i);
                        if(!getString(R.string.collaboration_general).equals(item.getValue())) {
                            importanceKeys.add(item.getKey());
                            importanceLabels.add(item.getValue());
                        }
                    }
                    importanceAdapter.notifyDataSetChanged();
                    // When editing, the spinner is set to the index of the stored importance
                    // label.
                    if (pendingDetails != null) {
                        importanceSpinner.setSelection(importanceLabels.indexOf(pendingDetails.getImportanceValue()), true);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared DataStack and resets the static pending details and flow so the next
        // instance starts blank.
        dataStack.clear();
        pendingDetails = null;
        currentFlow = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open voice dialog when the screen goes to the background.
        if (voiceInputView != null) {
            voiceInputView.dismissDialog();
        }
        MobclickAgent.onPageEnd("NewCollaboration");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewCollaboration");
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved input opens the exit dialog and consumes the key; otherwise normal
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedContent()) {
                showDialog(exitDialogId);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dg;
        switch (id) {
            case exitDialogId:
                // Yes dismisses the dialog and finishes the activity; No has no listener, so it
                // only closes the dialog.
                dg = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_default_title))
                        .setMessage(getString(R.string.collaboration_exit_edit_tig))
                        .setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_button_no), null)
                        .create();
                break;
            default:
                dg = super.onCreateDialog(id);
                break;
        }
        return dg;
    }

    /**
     * True if the title or the content is non-blank, a flow is set, or any file is checked. When
     * editing, the prefilled data counts, so back always prompts.
     */
    private boolean hasUnsavedContent() {
        String title = titleInput.getText().toString();
        String content = contentInput.getText().toString();
        ArrayList<FileInfo> files = null;
        if (attachmentData != null) {
            files = attachmentData.getCheckedFiles();
        }
        return (title != null && !title.trim().equals("")) ||
                (content != null && !content.trim().equals("")) ||
                currentFlow != null ||
                (files != null && files.size() != 0);
    }
}
