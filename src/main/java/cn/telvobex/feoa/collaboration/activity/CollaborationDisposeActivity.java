/*
 * Lets the user write an opinion on a collaboration item and submit it as one of three actions:
 * deal with, additional sign, or return. The request type read from the launching intent sets the
 * toolbar title and whether the flow (add person) button is shown. Submitting goes through a
 * confirmation dialog to submitRequest, which packs the text, flags, flow and chosen files into a
 * FileRequest for AttachmentUploader. Attachment selection travels to and from
 * AddAttachmentsActivity as a FileManagerData in the DataStack singleton under the key
 * "attachmentData". The flow comes in through the static setFlowInfo before launch and is replaced
 * by the WorkFlowActivity result.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LocaleUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.VoiceInputView;
import cn.telvobex.android.protocol.entity.CollaborationSendDoRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsResponse;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.Flow;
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
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.CommonWordsActivity;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.commonality.view.ChoiceDialog;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.ImageAndTextButton;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CollaborationDisposeActivity extends FEActivity {

    private final String separator = LocaleUtils.isSupportedLocale() ? "，" : ",";
    /**
     * Static, so it is shared by every instance: setFlowInfo fills it before the screen opens, the
     * request code 40 result replaces it, and onDestroy clears it.
     */
    private static Flow flow;
    private static String currentNodeGUID;
    private static String attachmentGuid;
    private String collaborationId;
    private EditText inputEdit;
    private FEApplication app;
    private Button micButton;
    /**
     * Stays null when the intent's value matches none of the three known types; initData then
     * shows the deal title, and onSubmitClicked opens no dialog.
     */
    private FEEnum.SendDoRequestType requestType;
    private boolean isHidden = false;
    private boolean isTrace = false;
    private String content;
    private DataStack dataStack;
    private VoiceInputView voiceInputView;

    private TextView wordTextView;
    private CheckBox hideCheckBox, followingCheckBox;
    private ImageAndTextButton attachmentButton, flowButton;
    private View disposeLine;
    private FEToolbar toolbar;

    /**
     * Set only from the WorkFlowActivity result (request code 40); in additional mode it decides
     * whether submit first asks about adding a person.
     */
    private boolean hasAddPerson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.collaboration_moreaction);
        // Reads micButton and inputEdit, so those fields must already be bound by initViews when
        // this runs.
        updateVoiceVisibility();
    }

    /**
     * 设置流程信息
     */
    public static void setFlowInfo(Flow flow, String currentNodeGUID) {
        CollaborationDisposeActivity.flow = flow;
        CollaborationDisposeActivity.currentNodeGUID = currentNodeGUID;
    }

    @Override
    public void initViews() {
        super.initViews();

        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        wordTextView = (TextView) findViewById(R.id.collaboration_dispose_word);
        hideCheckBox = (CheckBox) findViewById(R.id.collaboration_dispose_hide);
        followingCheckBox = (CheckBox) findViewById(R.id.collaboration_dispose_following);

        attachmentButton = (ImageAndTextButton) findViewById(R.id.collaboration_dispose_attachment_bnt);
        attachmentButton.setBackground(R.drawable.new_collaboration_attachment_btn_bg);
        attachmentButton.setImage(R.drawable.add_appendix_fe);

        flowButton = (ImageAndTextButton) findViewById(R.id.collaboration_dispose_flow_bnt);
        flowButton.setBackground(R.drawable.new_collaboration_flow_btn_bg);
        flowButton.setImage(R.drawable.add_flowpath_fe);

        disposeLine = findViewById(R.id.dispose_line);

        View inputEditContainer = findViewById(R.id.collaboration_dispose_edittext);
        // The EditText and mic button sit inside the included voice-input container, so they are
        // looked up from that view and not from the activity root.
        inputEdit = (EditText) inputEditContainer.findViewById(R.id.voice_input_edit);
        inputEdit.setHint(getString(R.string.collaboration_dispose_edittext));
        inputEdit.setHintTextColor(getResources().getColor(R.color.new_collaboration_input_hint_content));
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputEdit.setTextColor(getResources().getColor(R.color.message_title_text_color));
        micButton = (Button) inputEditContainer.findViewById(R.id.voice_input_mic_bnt);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            collaborationId = intent.getStringExtra("collaborationID");

            // A missing extra defaults to 1, and the int is matched against each enum constant's
            // getValue() in turn.
            int value = intent.getIntExtra("requestType", 1);
            if (value == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationDealWith.getValue()) {
                requestType = FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationDealWith;
            } else if (value == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional.getValue()) {
                requestType = FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional;
            } else if (value == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationReturn.getValue()) {
                requestType = FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationReturn;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        readIntentExtras();
        app = (FEApplication) FEApplication.getAppContext();

        // Both are hidden by default; only the additional-sign branch below shows the flow button
        // and its divider line.
        flowButton.setVisibility(View.GONE);
        disposeLine.setVisibility(View.GONE);

        // 协同类型
        if (requestType == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationReturn) {
            toolbar.setTitle(R.string.collaboration_back);

        } else if (requestType == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional) {
            flowButton.setVisibility(View.VISIBLE);
            disposeLine.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.collaboration_add);

        } else {
            toolbar.setTitle(R.string.collaboration_deal);
        }

        // This is the same singleton store that the attachment screen reads and writes, keyed by
        // "attachmentData".
        dataStack = DataStack.getInstance();
        attachmentButton.setText(getString(R.string.collaboration_attachment_0));
        flowButton.setText(getString(R.string.collaboration_add_person_not));
        // bindListeners registers a listener on this object, so initData has to run before
        // bindListeners.
        voiceInputView = new VoiceInputView(this);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        wordTextView.setOnClickListener(this::onWordClicked);
        flowButton.setOnClickListener(this::onFlowClicked);
        attachmentButton.setOnClickListener(this::onAttachmentClicked);
        hideCheckBox.setOnCheckedChangeListener(this::onHideChanged);
        followingCheckBox.setOnCheckedChangeListener(this::onFollowingChanged);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        toolbar.setRightText(getString(R.string.submit));
        toolbar.setRightTextClickListener(this::onSubmitClicked);

        // With mode 529 the listener shows the voice dialog and then focuses the input field.
        micButton.setOnClickListener(new ModeClickListener(529));
        voiceInputView.setOnRecognizerDialogListener(this::appendText);
    }

    void onWordClicked(View view) {
        showCommonWords();
    }

    void onFlowClicked(View view) {
        openFlowPicker();
    }

    void onAttachmentClicked(View view) {
        // Publishes the current selection so the attachment screen can start from it; the new
        // selection comes back under request code 100 in onActivityResult.
        dataStack.put("attachmentData", attachmentData);
        Intent intent = new Intent();
        intent.setClass(this, AddAttachmentsActivity.class);
        startActivityForResult(intent, 100);
    }

    void onHideChanged(CompoundButton buttonView, boolean isChecked) {
        isHidden = isChecked;
    }

    void onFollowingChanged(CompoundButton buttonView, boolean isChecked) {
        isTrace = isChecked;
    }

    void onBackClicked(View view) {
        finish();
    }

    /**
     * Dialog id 100 confirms a deal and 200 confirms a return; in additional mode, 700 asks
     * whether to add a person, unless one has already been added, in which case the request is
     * sent at once.
     */
    void onSubmitClicked(View view) {
        if (requestType == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationDealWith) {
            showDialog(100);
        } else if (requestType == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional) {
            if (!hasAddPerson) {
                showDialog(700);
            } else {
                submitRequest();
            }
        } else if (requestType == FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationReturn) {
            showDialog(200);
        }
    }

    void appendText(String text) {
        inputEdit.append(text);
        // Moves the cursor to the end so later typing continues after the recognized text.
        inputEdit.setSelection(inputEdit.length());
    }

    private void updateVoiceVisibility() {
        // Voice input is offered only for language type 0; for any other type the trailing
        // microphone drawable is removed and the button is hidden.
        if (LocaleUtils.getLanguageType() == 0) {
            micButton.setVisibility(View.VISIBLE);
            inputEdit.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    loadDrawable(R.drawable.blue_microphone_fe),
                    null);
        } else {
            inputEdit.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null);
            micButton.setVisibility(View.GONE);
        }
    }

    public Drawable loadDrawable(int id) {
        return getResources().getDrawable(id);
    }


    private void openFlowPicker() {
        Intent intent = new Intent(this, WorkFlowActivity.class);
        // Forces the additional-sign type and passes the add-sign mode and the current flow to the
        // picker through its static setters; the result comes back under request code 40.
        requestType = FEEnum.SendDoRequestType.SendDoRequestTypeCollaborationAdditional;
        WorkFlowActivity.setFlowType(WorkFlowActivity.TYPE_ADD_SIGN);
        WorkFlowActivity.setFlowInfo(CollaborationDisposeActivity.flow, CollaborationDisposeActivity.currentNodeGUID);
        startActivityForResult(intent, 40);
    }


    private void showCommonWords() {
        // The application caches the words, and null means they have not been loaded yet. In that
        // case they are fetched with request type "1" behind a loading dialog, and the callback
        // caches them and opens the dialog.
        String[] words = app.getCommonWords();
        if (words != null) {
            showWordDialog(CommonWordsActivity.extractValues(words));
        } else {
            LoadingDialog.showDefault(this);
            ReferenceItemsRequest wordRequest = new ReferenceItemsRequest();
            wordRequest.setRequestType("1");
            ApiClient.sendRequest(wordRequest, referenceItemsCallback);
        }
    }

    ModelResponseHandler<ReferenceItemsResponse> referenceItemsCallback = new ModelResponseHandler<ReferenceItemsResponse>() {
        @Override
        public void onSuccess(Response<ReferenceItemsResponse> response) {
            LoadingDialog.dismiss();
            List<ReferenceItem> itemList = response.getRspContent().getItems();
            // Error code "-98" falls back to the bundled R.array.words; otherwise the server items
            // are encoded. Either way the value is stored first and read back through
            // getCommonWords for display.
            if ("-98".equals(response.getRspContent().getErrorCode())) {
                app.setCommonWords(getResources().getStringArray(R.array.words));
            } else {
                app.setCommonWords(CommonWordsActivity.encodeWords(itemList));
            }
            showWordDialog(CommonWordsActivity.extractValues(app.getCommonWords()));

        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            LoadingDialog.dismiss();
            // The cache stays null on failure, so the next tap on the word view sends the request
            // again.
            ToastUtils.show(CollaborationDisposeActivity.this.getResources().getString(R.string.lbl_retry_operator));
        }
    };

    private void showWordDialog(final String[] words) {
        new ChoiceDialog.AlertDialogBuilder(this).setCancelable(true)
                .setTitle(getResources().getString(R.string.common_language)).setItems(words, new ChoiceDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(AlertDialog dialog, int position) {
                // The chosen phrase is appended at the end of the text, not inserted at the
                // cursor.
                inputEdit.append(words[position]);
            }
        })
                .setPositiveButton(getResources().getString(R.string.lbl_text_edit), new ChoiceDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(AlertDialog dialog) {
                        startActivity(new Intent(CollaborationDisposeActivity.this, CommonWordsActivity.class));
                    }
                }).setNegativeButton(null, null).create().show();
    }

    /**
     * Replaced from attachmentData.getCheckedFiles() whenever request code 100 returns data; only
     * the paths are sent with the request.
     */
    private ArrayList<FileInfo> attachments = new ArrayList<FileInfo>();

    private FileManagerData attachmentData = new FileManagerData();

    private void submitRequest() {
        // A fresh GUID is made for each submission, and the same value is set on both the
        // collaboration request and the file content.
        attachmentGuid = UUID.randomUUID().toString();
        // The mobile-origin suffix is always appended, so even empty input sends a non-empty
        // content.
        content = inputEdit.getText().toString() + getString(R.string.fe_from_android_mobile);

        ArrayList<String> filePaths = new ArrayList<String>();
        for (FileInfo attachment : attachments) {
            filePaths.add(attachment.getPath());
        }

        FileRequest request = new FileRequest();
        FileRequestContent fileContent = new FileRequestContent();
        CollaborationSendDoRequest collaborationRequest = new CollaborationSendDoRequest();
        collaborationRequest.setId(collaborationId);
        collaborationRequest.setAttachmentGUID(attachmentGuid);
        collaborationRequest.setContent(content);
        collaborationRequest.setFlow(flow);
        collaborationRequest.setIsTrace(isTrace);
        collaborationRequest.setIsHidden(isHidden);
        collaborationRequest.setRequestType(requestType);

        // The attitude is always the R.string.read text, whatever the request type.
        collaborationRequest.setAttitude(getString(R.string.read));
        fileContent.setAttachmentGUID(attachmentGuid);
        fileContent.setFiles(filePaths);

        request.setRequestContent(collaborationRequest);
        request.setFileContent(fileContent);

        AttachmentUploader uploader = new AttachmentUploader(this);
        // These four to-do list types and FEMainActivity are handed to the uploader as its target.
        ArrayList<FEEnum.ListRequestType> types = new ArrayList<FEEnum.ListRequestType>();
        types.add(FEEnum.ListRequestType.ListRequestTypeToDo);
        types.add(FEEnum.ListRequestType.ListRequestTypeToDoDispatch);
        types.add(FEEnum.ListRequestType.ListRequestTypeToDoNornal);
        types.add(FEEnum.ListRequestType.ListRequestTypeToDoRead);

        uploader.setTarget(FEMainActivity.class, types);

        uploader.upload(request);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Called by Activity.showDialog(id), which builds each managed dialog once and reuses it
        // on later calls with the same id.
        switch (id) {
            case 100:
                dlg = buildConfirmDialog(getString(R.string.collaboration_really_deal));
                break;
            case 200:
                dlg = buildConfirmDialog(getString(R.string.collaboration_really_back));
                break;
            case 700:
                dlg = new AlertDialog.Builder(this).setTitle(R.string.dialog_default_title)
                        .setMessage(R.string.collaboration_add_message)
                        .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // "Yes" opens the flow picker without submitting; the user submits
                                // again after returning.
                                openFlowPicker();
                            }
                        })
                        .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // "No" sends the additional-sign request without any added person.
                                submitRequest();
                            }
                        }).create();
                break;
            default:
                dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    private Dialog buildConfirmDialog(String message) {
        // Only the positive button submits; the negative button has no listener and just closes
        // the dialog.
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_default_title).setMessage(message)
                .setPositiveButton(R.string.collaboration_recorder_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRequest();
                    }
                }).setNegativeButton(R.string.collaboration_recorder_cancel, null)
                .create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 40:
                // Handled whatever the resultCode is: the flow and the added-person flag are read
                // from WorkFlowActivity's static state.
                flow = WorkFlowActivity.getFlow();
                hasAddPerson = WorkFlowActivity.hasAddedPerson();
                if (hasAddPerson) {
                    flowButton.setText(getString(R.string.collaboration_add_person_yes));
                } else {
                    flowButton.setText(getString(R.string.collaboration_add_person_not));
                }
                break;
            case 100:
                // A null data intent, as when the child finishes without setting a result, keeps
                // the previous selection and label.
                if (data != null) {
                    // If the key is missing, the existing attachmentData is kept and its checked
                    // files are reused.
                    if (dataStack.containsKey("attachmentData")) {
                        attachmentData = (FileManagerData) dataStack.get("attachmentData");
                    }
                    attachments = attachmentData.getCheckedFiles();
                    // The label shows the count, for example three checked files give the
                    // attachment text followed by "(3)".
                    attachmentButton.setText(getString(R.string.collaboration_attachment) + "(" + attachments.size() + ")");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flow keeps a later instance from reusing it unless setFlowInfo is
        // called again; clearing the DataStack drops the shared attachment selection.
        flow = null;
        if (dataStack != null) {
            dataStack.clear();
        }
    }

    /**
     * Click handler for the mic button: it always shows the voice dialog, and focuses the input
     * only for modes 529 and 528.
     */
    class ModeClickListener implements View.OnClickListener {

        private int mode = -1;

        public ModeClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            voiceInputView.showDialog();
            switch (mode) {
                case 529:
                    inputEdit.requestFocus();
                    break;
                case 528:
                    inputEdit.requestFocus();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check is needed because voiceInputView is only created in initData.
        if (voiceInputView != null) voiceInputView.dismissDialog();
        // Page-end and pause analytics calls pair with the page-start and resume calls in onResume
        // under the same page name.
        MobclickAgent.onPageEnd("CollaborationDispose");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CollaborationDispose");
        MobclickAgent.onResume(this);
    }
}
