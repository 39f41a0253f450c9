/*
 * Reply input panel that is added straight to the activity's window through WindowManager, at the
 * bottom, rather than into the fragment layout. initState inflates the panel, bindEvents gets
 * DataStack and the voice input, and loadData wires listeners that use them, so the three must run
 * in that order. showReplyDialog labels the submit button by reply kind, attaches the panel and
 * restores the draft. An outside touch or Back detaches the panel and keeps the draft. Submit
 * sends the text plus a mobile suffix and the chosen attachment paths to ReplySubmitListener.
 * Attachments are exchanged with AddAttachmentsActivity through DataStack under "attachmentData".
 */
package cn.telvobex.feoa.collaboration.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.utility.LocaleUtils;
import cn.telvobex.android.library.utility.PasteHelper;
import cn.telvobex.android.library.view.VoiceInputView;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.meeting.helper.MeetingDataParser;

import java.util.ArrayList;

public class ReplyInputFragment extends BaseListFragment {

    /**
     * Obtained in onCreate; adds and removes the reply panel for every open and close.
     */
    private WindowManager windowManager;
    private LinearLayout replyLayout;
    private FrameLayout attachmentLayout;
    private TextView attachmentText;
    private Button submitButton;
    private EditText inputEdit;
    private Button micButton;
    private ImageButton attachmentButton;
    /**
     * Current attachment selection; replaced from DataStack when the picker returns.
     */
    private FileManagerData fileData = new FileManagerData();
    /**
     * Request code sent to the attachment picker and matched in onActivityResult.
     */
    private int attachmentRequestCode = 0;
    private ArrayList<String> checkedFiles = new ArrayList<String>();
    /**
     * Draft text saved on every touch and key. It is restored on reopen and cleared when the reply
     * kind changes or after submit.
     */
    private String inputText;
    /**
     * Reply kind of the last open. It starts as "", so the first open resets the draft.
     */
    private String attendState = "";

    private VoiceInputView voiceInput;
    private DataStack dataStack;
    private ReplySubmitListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void initState() {
        // Inflated without a parent because the panel is attached to the window later, not to the
        // fragment's view tree.
        replyLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.collaboration_detail_subreply,
                null);
        attachmentLayout = (FrameLayout) replyLayout.findViewById(R.id.attachment_layout);
        attachmentText = (TextView) replyLayout.findViewById(R.id.attachment_tv);
        inputEdit = (EditText) replyLayout.findViewById(R.id.voice_input_edit);
        inputEdit.setHint(getString(R.string.collaboration_dispose_edittext));
        micButton = (Button) replyLayout.findViewById(R.id.voice_input_mic_bnt);
        submitButton = (Button) replyLayout.findViewById(R.id.submit);
        attachmentButton = (ImageButton) replyLayout.findViewById(R.id.meeting_replay_attachment);
        // The mic button is shown only when the language type is 0.
        updateMicButton();
    }

    @Override
    public void bindEvents() {
        dataStack = DataStack.getInstance();
        voiceInput = new VoiceInputView(getActivity());
    }

    @Override
    public void loadData() {
        inputEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the paste dialog and consumes the event.
                PasteHelper.showPasteDialog(getActivity(), (EditText) v);
                return true;
            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddAttachmentsActivity.class);
                // Stores the current selection under the key onActivityResult reads back.
                dataStack.put("attachmentData", fileData);
                startActivityForResult(intent, attachmentRequestCode);
            }
        });

        micButton.setOnClickListener(new VoiceMicClickListener());
        voiceInput.setOnRecognizerDialogListener(new VoiceInputView.VoiceResultListener() {
            @Override
            public void onVoiceResult(String result) {
                // Voice results are appended to the existing text, and the cursor moves to the
                // end.
                inputEdit.append(result);
                inputEdit.setSelection(inputEdit.length());
            }
        });
    }

    private void updateMicButton() {
        if (LocaleUtils.getLanguageType() == 0) {
            micButton.setVisibility(View.VISIBLE);
        } else {
            micButton.setVisibility(View.GONE);
        }
    }

    public void setListener(ReplySubmitListener listener) {
        this.listener = listener;
    }

    public void hideAttachmentLayout() {
        attachmentLayout.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showReplyDialog(String replyKind) {

        // Switching to a different reply kind discards the draft from the previous kind.
        if (attendState == null || !attendState.equals(replyKind)) {
            inputText = "";
            attendState = replyKind;
        }
        String subReplyButtonText = null;
        // Kinds "1", "2", "3" and "0" map to attend, not attend, unknown and submit labels. Any
        // other value leaves the label null.
        if (replyKind.equals("1")) {
            subReplyButtonText = getString(R.string.meeting_attend);
        } else if (replyKind.equals("2")) {
            subReplyButtonText = getString(R.string.meeting_not_attend);
        } else if (replyKind.equals("3")) {
            subReplyButtonText = getString(R.string.meeting_unknown);
        } else if (replyKind.equals("0")) {
            subReplyButtonText = getString(R.string.submit);
        }
        submitButton.setText(subReplyButtonText);
        attachmentLayout.setVisibility(View.VISIBLE);
        // Panel window: full width, wrap height. Touches outside pass through to the window
        // behind, and an ACTION_OUTSIDE event is delivered to the panel.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        param.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Adds the panel on every call. It leaves the window by outside touch, Back or submit, and
        // onDestroy removes it if it is still attached.
        windowManager.addView(replyLayout, param);
        inputEdit.setText(inputText);
        inputEdit.setFocusable(true);
        replyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch saves the draft; only an outside touch closes the panel. Returning
                // true consumes the touch.
                inputText = inputEdit.getText().toString();
                if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
                    windowManager.removeView(replyLayout);
                }
                return true;
            }
        });

        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key saves the draft. Back closes the panel; other keys pass through to the
                // editor.
                inputText = inputEdit.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    windowManager.removeView(replyLayout);
                    return true;
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The localized mobile-origin suffix is appended to whatever was typed.
                String replyText = inputEdit.getText().toString()
                        + getActivity().getString(R.string.fe_from_android_mobile);
                inputText = "";
                windowManager.removeView(replyLayout);
                // Without a listener, the panel closes and the text is dropped. With one, the
                // loading dialog is shown before the callback.
                if (listener != null) {
                    LoadingDialog.showDefault(getActivity());
                    listener.onSubmit(checkedFiles, replyText);
                }
            }
        });

        // 延迟50ms后显示键盘
        keyboardHandler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the attachment request that carry an Intent update the selection.
        if (attachmentRequestCode == requestCode) {
            if (data != null) {
                fileData = (FileManagerData) dataStack.get("attachmentData");
                checkedFiles = MeetingDataParser.extractFilePaths(fileData.getCheckedFiles());
                // The badge shows the number of chosen files; for example, 3 files shows "3". With
                // none chosen, the badge is hidden.
                if (checkedFiles.size() > 0) {
                    attachmentText.setVisibility(View.VISIBLE);
                    attachmentText.setText(String.valueOf(checkedFiles.size()));
                } else {
                    attachmentText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 语音输入button点击事件
     */
    class VoiceMicClickListener implements View.OnClickListener {
        private int micIndex = -1;

        public VoiceMicClickListener() {
        }

        @Override
        public void onClick(View view) {

            // Results come back through the listener set in loadData, which appends them to
            // inputEdit.
            voiceInput.showDialog();
            inputEdit.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        if (dataStack != null) {
            dataStack.clear();
        }
        // A non-null parent means the panel is still attached to the window. It is removed
        // immediately so it does not outlive the fragment.
        if (replyLayout != null && replyLayout.getParent() != null) {
            windowManager.removeViewImmediate(replyLayout);
        }

        super.onDestroy();
    }

    // 表示软键盘显示的Handler
    Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (inputEdit != null) {
                DeviceUtils.showSoftInput(inputEdit);
            }
        }
    };

    /**
     * Receives the chosen attachment paths and the final reply text when submit is tapped.
     */
    public interface ReplySubmitListener {
        void onSubmit(ArrayList<String> checkedFiles, String inputText);
    }
}
