/*
 * Shows the replies under a collaboration or meeting detail and lets the user answer one of them
 * through an input bar that is added straight to the window manager as a floating panel at the
 * bottom of the screen. The host calls setReplyData once the views exist, which binds a
 * ReplyAdapter whose click listeners record the target reply id and open the panel. Submitting
 * uploads any picked attachments together with the reply request. On success the new reply is
 * either appended locally to its parent or, when the caller is a detail activity, the list is
 * fetched again from the server. The attachment choice travels to and from AddAttachmentsActivity
 * through the shared DataStack under the key "attachmentData".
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
import android.view.ViewGroup;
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
import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.library.view.VoiceInputView;
import cn.telvobex.android.protocol.entity.CollaborationDetailsRequest;
import cn.telvobex.android.protocol.entity.CollaborationDetailsResponse;
import cn.telvobex.android.protocol.entity.MeetingInfoResponse;
import cn.telvobex.android.protocol.entity.MeetingRequest;
import cn.telvobex.android.protocol.entity.SendReplyRequest;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ProgressCallback;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.adapter.ReplyAdapter;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.CollaborationHelper;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.meeting.helper.MeetingDataParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The lint suppression covers inflating inputLayout with a null parent, which is needed because
 * that panel is later attached to the window manager and not to the fragment's view tree.
 */
@SuppressLint("InflateParams")
public class ReplyFragment extends BaseListFragment {
	/**
	 * Set by setReplyData; appendSubReply searches it for the parent of a new sub-reply.
	 */
	private List<Reply> replies;
	private Button submitButton;
	private WindowManager windowManager;
	private EditText inputEdit;
	private Button micButton;
	private ImageButton attachmentButton;
	private FrameLayout attachmentLayout;
	private TextView attachmentCountView;
	/**
	 * Id of the reply the user tapped, recorded by ReplyClickListener before the panel opens and
	 * sent as the reply target.
	 */
	private String replyId;
	private boolean canSubReply;
	private FEEnum.ReplyType replyType = FEEnum.ReplyType.ReplyTypeCollaboration;
	private VoiceInputView voiceInputView;
	private String collaborationId;
	private String replyContent;
	private DataStack dataStack;
	/**
	 * File paths chosen in the picker; null or empty means the reply goes out without files. It is
	 * reset to null after a successful send.
	 */
	private ArrayList<String> attachmentFiles;
	private UserInfo userInfo;
	/**
	 * Handed to the picker through DataStack and replaced by whatever the picker stores back, so a
	 * selection persists across picks until a successful send clears it.
	 */
	private FileManagerData fileManagerData = new FileManagerData();
	private int attachmentRequestCode = 0;
	/**
	 * A fresh random UUID per send, set on both the file content and the reply request so both
	 * parts of one upload carry the same value.
	 */
	private String attachmentGuid;
	private ReplyAdapter replyAdapter;
	private TextView replyTipText;
	private LinearLayout inputLayout;
	private ListViewWithoutScroll replyListView;
	/**
	 * The value "CollaborationDetailActivity" or "MeetingDetailActivity" makes a successful send
	 * refetch the list; any other value, including the default empty string, appends the sub-reply
	 * locally.
	 */
	private String callerActivity = "";
	/**
	 * Set to false when a send starts and to true only after it succeeds, so text from a failed
	 * send is still there when the panel reopens.
	 */
	private boolean inputCleared = false;
	private long lastClickTime = 0L;
	private long previousClickTime;
	private String detailId;
	private String messageId;
	/**
	 * Used only by the collaboration detail refetch.
	 */
	private FEEnum.ListRequestType requestType;
	public String getCallerActivity() {
		return callerActivity;
	}

	public void setCallerActivity(String callerActivity) {
		this.callerActivity = callerActivity;
	}

	public void setRequestParams(String id, String MsgId, FEEnum.ListRequestType requestType){
		this.detailId = id;
		this.messageId = MsgId;
		this.requestType = requestType;
	}
	
	/**
	 * Same as setRequestParams but leaves requestType unchanged.
	 */
	public void setDetailIds(String id, String MsgId) {
		this.detailId = id;
		this.messageId = MsgId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The input panel is inflated without a parent because showInputWindow adds it to the
		// window manager; the fragment's own view is the reply list layout.
		inputLayout = (LinearLayout) inflater.inflate(
				R.layout.collaboration_detail_subreply, null);
		return inflater.inflate(R.layout.collaboration_detail_reply,
				container, false);
	}

	@Override
	public void initState() {
		super.initState();
		replyTipText = (TextView) findView(R.id.reply_tip);
		replyListView = (ListViewWithoutScroll) findView(R.id.reply_list);
		replyListView.setDivider(null);
		// The input widgets are looked up in inputLayout, not in the fragment view, since they
		// live in the floating panel.
		attachmentLayout = (FrameLayout) inputLayout
				.findViewById(R.id.attachment_layout);
		attachmentCountView = (TextView) inputLayout
				.findViewById(R.id.attachment_tv);
		inputEdit = (EditText) inputLayout.findViewById(R.id.voice_input_edit);
		micButton = (Button) inputLayout.findViewById(R.id.voice_input_mic_bnt);
		submitButton = (Button) inputLayout.findViewById(R.id.submit);
		attachmentButton = (ImageButton) inputLayout
				.findViewById(R.id.meeting_replay_attachment);

		updateMicVisibility();
	}

	@Override
	public void bindEvents() {
		super.bindEvents();
		// The window manager hosts the floating panel, and the user's name becomes the sender on
		// locally appended sub-replies.
		dataStack = DataStack.getInstance();
		windowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		userInfo = ((FEApplication) getActivity().getApplication())
				.getUserInfo();
		voiceInputView = new VoiceInputView(getActivity());
	}
	
	@Override
	public void loadData() {
		super.loadData();
		// The current selection is put into the DataStack before the picker starts;
		// onActivityResult reads the same key back.
		attachmentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddAttachmentsActivity.class);
				dataStack.put("attachmentData", fileManagerData);
				startActivityForResult(intent, attachmentRequestCode);
			}
		});

		// Returning true consumes the long press so the field's default long-press handling does
		// not also run.
		inputEdit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PasteHelper.showPasteDialog(getActivity(), (EditText) v);
				return true;
			}
		});
	}
	
	private void updateMicVisibility() {
		// The mic button is shown only when LocaleUtils reports language type 0 and is hidden for
		// any other value.
		if (LocaleUtils.getLanguageType() == 0) {
			micButton.setVisibility(View.VISIBLE);
		} else {
			micButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run after initState, since it touches attachmentLayout. canSubReply is stored here
	 * because bindReplyAdapter reads it when building each adapter.
	 */
	public void setReplyData(String requestId, boolean canSubReply, List<Reply> replies,
			boolean needAttachment, FEEnum.ReplyType replyType) {
		this.replyType = replyType;
		this.replies = replies;
		this.collaborationId = requestId;
		this.canSubReply = canSubReply;
		if (needAttachment) {
			attachmentLayout.setVisibility(View.VISIBLE);
		} else {
			attachmentLayout.setVisibility(View.GONE);
		}
		
		showReplies(replies, canSubReply);
	}
	
	/**
	 * A null or empty list hides both the list and the count tip. The isAdded check is there
	 * because getResources throws when the fragment is not attached; in that case the tip keeps
	 * its previous text but is still made visible.
	 */
	public void showReplies(List<Reply> replies, boolean canSubReply) {
		if (replies != null && replies.size() > 0) {
			bindReplyAdapter(replies);
			if(this.isAdded()){
				replyTipText.setText(String.format(getResources().getString(R.string.reply_count_tip), replies.size()));
			}
			
			replyListView.setVisibility(View.VISIBLE);
			replyTipText.setVisibility(View.VISIBLE);
		} else {
			replyListView.setVisibility(View.GONE);
			replyTipText.setVisibility(View.GONE);
		}
	}
	
	private void showInputWindow() {
		// The panel spans the full width and wraps its height. FLAG_NOT_TOUCH_MODAL passes outside
		// touches to the window behind, while FLAG_WATCH_OUTSIDE_TOUCH still delivers
		// ACTION_OUTSIDE so the panel can close itself.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Each call adds the panel again, so it has to be removed (by an outside touch, back or
		// submit) before it is shown again; adding a view that is already attached throws.
		windowManager.addView(inputLayout, layoutParams);
		if (inputCleared) {
			inputEdit.setText("");
		}
		inputEdit.setFocusable(true);
		inputLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch captures the trimmed text; only an outside touch hides the keyboard
				// and removes the panel.
				replyContent = inputEdit.getText().toString().trim();
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					FEApplication.toggleKeyboard(false, inputLayout);
					windowManager.removeView(inputLayout);
				}
				return true;
			}
		});
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean back = false;
				// Back removes the panel and consumes the key; every other key returns false so
				// typing goes on normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					windowManager.removeView(inputLayout);
					back = true;
				}
				return back;
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is empty after trimming shows a toast and leaves the panel open.
				// Otherwise the fixed suffix string resource is appended (so "ok" is sent as "ok"
				// followed by that suffix), the panel is removed and the send starts.
				replyContent = inputEdit.getText().toString().trim();
				if (replyContent == null || replyContent.length() == 0) {
					ToastUtils.show(getResources().getString(R.string.reply_empty_msg));
				} else {
					replyContent = replyContent + getResources().getString(R.string.fe_from_android_mobile);
					windowManager.removeView(inputLayout);
					sendReply();
				}

			}
		});
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceInputView.showDialog();
				inputEdit.requestFocus();
			}
		});
		voiceInputView.setOnRecognizerDialogListener(new VoiceInputView.VoiceResultListener() {
			@Override
			public void onVoiceResult(String text) {
				// Recognized text is appended at the end and the cursor is moved after it.
				inputEdit.append(text);
				inputEdit.setSelection(inputEdit.length());
			}
		});
		// The keyboard is requested 50 ms later instead of at once, which gives the newly added
		// panel time to attach and take focus.
		keyboardHandler.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * Any message shows the soft input for inputEdit; the null check covers a message arriving
	 * before initState has run.
	 */
	Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (inputEdit != null) {
				DeviceUtils.showSoftInput(inputEdit);
			}
		}
	};

	@SuppressLint("InflateParams")
	public void showAttachmentDialog(View view, List<Attachment> attachments) {
		// The view argument is unused; each call builds a new dialog under the tag "100".
		new AttachmentDialogFragment().setAttachments(attachments).show(getFragmentManager(), "100");
	}

	/**
	 * The loading dialog opened here stays up until the upload callback dismisses it. The GUID is
	 * set on the request even when no files are attached.
	 */
	private void sendReply() {
		LoadingDialog.showDefault(getActivity());
		inputCleared = false;
		attachmentGuid = UUID.randomUUID().toString();
		FileRequest fileRequest = new FileRequest();

		// File content is added only when files were picked; otherwise the FileRequest carries
		// just the reply request.
		if (attachmentFiles != null && attachmentFiles.size() > 0) {
			FileRequestContent fileContent = new FileRequestContent();
			fileContent.setAttachmentGUID(attachmentGuid);
			fileContent.setFiles(attachmentFiles);
			fileRequest.setFileContent(fileContent);
		}
		SendReplyRequest sendReplyRequest = new SendReplyRequest();
		sendReplyRequest.setAttachmentGUID(attachmentGuid);
		sendReplyRequest.setContent(replyContent);
		sendReplyRequest.setId(collaborationId);
		sendReplyRequest.setReplyID(replyId);
		sendReplyRequest.setReplyType(replyType);
		fileRequest.setRequestContent(sendReplyRequest);

        new AttachmentUploader(getActivity()).uploadWithCallback(fileRequest, new ProgressCallback<ResponseContent>() {
            @Override
            public void onSuccess(Response<ResponseContent> response) {
                super.onSuccess(response);

                ResponseContent rspContent = response.getRspContent();
                // Error code "0" counts as success. Any other code shows a failure toast and keeps
                // both the text and the attachments, since inputCleared stays false.
                if ("0".equals(rspContent.getErrorCode())) {
                    ToastUtils.show(getResources().getString(R.string.reply_succ));
                    // 反馈
                    if (!isDetailActivity(getCallerActivity())) {
                        appendSubReply();
                    } else {
                        if (isDetailActivity(getCallerActivity())) {
                            if ("CollaborationDetailActivity".equals(getCallerActivity())) {
                                requestCollaborationDetails();
                            } else {
                                requestMeetingDetails();
                            }
                        }
                    }
                    // 回复成功清空数据
                    if (fileManagerData != null)
                        fileManagerData.clearData();
                    // The attachment selection, badge and paths are cleared only after
                    // appendSubReply has used attachmentFiles.
                    if (attachmentCountView != null)
                        attachmentCountView.setVisibility(View.GONE);
                    if (attachmentFiles != null) attachmentFiles = null;
                    inputCleared = true;
                } else {
                    ToastUtils.show(getResources().getString(R.string.reply_failure));
                }

                LoadingDialog.dismiss();
            }

            @Override
            public void onProgress(int UploadedBytes) {
                super.onProgress(UploadedBytes);

                // Upload progress is forwarded to the loading dialog as it arrives.
                LoadingDialog.updateProgress(UploadedBytes);
            }
        });
	}

	private boolean isDetailActivity(String callerActivity) {
		// True only for the two exact detail activity names; null or empty gives false.
		return !StringUtils.isEmpty(callerActivity) && ("CollaborationDetailActivity".equals(callerActivity) || "MeetingDetailActivity".equals(callerActivity));
	}

	/**
	 * The scan visits every reply, so if several share the id the last one wins; no match appends
	 * nothing. The new entry uses the current user, the current time in "yyyy-MM-dd HH:mm" form
	 * (9:02 pm shows as "21:02"), the content including its suffix, and the parent's avatar. Any
	 * exception, such as a null list, is printed and ignored.
	 */
	private void appendSubReply() {
		try {
			Reply parent = null;
			for (int i = 0, count = replies.size(); i < count; i++) {
				Reply reply = replies.get(i);
				if (reply.getId().equals(replyId)) {
					parent = reply;
				}
			}
			if (parent != null) {
				List<Reply> subReplies = parent.getSubReplies();
				String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				Reply subreply = new Reply();
				subreply.setSendUser(userInfo.getUserName());
				subreply.setSendTime(sendTime);
				subreply.setContent(replyContent);
				subreply.setSendUserImg(parent.getSendUserImg());
				subReplies.add(subreply);
				CollaborationHelper.addAttachments(subreply, attachmentFiles);
				// Setting the same adapter again makes the list redraw with the added sub-reply.
				replyListView.setAdapter(replyAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);

		// A null intent, for example when the picker is closed without returning data, leaves the
		// selection unchanged. Otherwise the badge shows the file count, so three files show "3",
		// and a count of zero hides it.
		if (attachmentRequestCode == requestCode && intent != null) {
			fileManagerData = (FileManagerData) dataStack.get("attachmentData");
			attachmentFiles = MeetingDataParser.extractFilePaths(fileManagerData.getCheckedFiles());
			if (attachmentFiles.size() > 0) {
				attachmentCountView.setVisibility(View.VISIBLE);
				attachmentCountView.setText(String.valueOf(attachmentFiles.size()));
			} else {
				attachmentCountView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels voice input so recognition does not continue while the fragment is paused.
		if (voiceInputView != null) {
			voiceInputView.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.replyContent = null;
		// The panel is removed only while it still has a parent, meaning it is attached.
		// removeViewImmediate takes it out synchronously before the fragment goes away.
		if (windowManager != null && inputLayout != null && inputLayout.getParent() != null) {
			windowManager.removeViewImmediate(inputLayout);
		}
		if (replyAdapter != null) {
			replyAdapter.release();
		}
	}

	/**
	 * The collaborationId argument is ignored; sendReply uses the fragment's own field.
	 */
	class ReplyClickListener implements ReplyAdapter.OnReplyClickListener {
		@Override
		public void onReplyClick(View view, String collaborationId, String replyId) {
			ReplyFragment.this.replyId = replyId;
			showInputWindow();
		}
	}

	class AttachmentClickListener implements ReplyAdapter.OnAttachmentClickListener {
		@Override
		public void onAttachmentClick(View view, List<Attachment> attachments) {
			// Both times move on every click, including ignored ones. With clicks at 1000 ms and
			// 1600 ms the gap is 600, under 950, so the second is dropped. The first click
			// compares against 0 and always passes.
			previousClickTime = lastClickTime;
			lastClickTime = System.currentTimeMillis();
			if (lastClickTime - previousClickTime < 950) {
				return;
			}
			showAttachmentDialog(view, attachments);
		}
	}

	/**
	 * Uses the ids and request type given through setRequestParams or setDetailIds; the result
	 * arrives in collaborationDetailsCallback.
	 */
	public void requestCollaborationDetails() {
		LoadingDialog.showDefault(getActivity());//查看协同详情请求
		CollaborationDetailsRequest request = new CollaborationDetailsRequest();
		request.setId(detailId);
		request.setRequestType(requestType);
		request.setMsgId(messageId);
		ApiClient.sendRequest(request, collaborationDetailsCallback);
	}

	/**
	 * The meeting request type is fixed at "9". If building or sending the request throws, the
	 * loading dialog is dismissed here.
	 */
	private void requestMeetingDetails() {
		try {
			LoadingDialog.showDefault(getActivity());

			MeetingRequest meetingRequest = new MeetingRequest();
			meetingRequest.setMsgId(messageId);
			meetingRequest.setMeetingId(detailId);
			meetingRequest.setRequestType("9");
			ApiClient.sendRequest(meetingRequest, meetingInfoCallback);
		} catch (Exception e) {
			LoadingDialog.dismiss();
			e.printStackTrace();
		}
	}

	ModelResponseHandler<CollaborationDetailsResponse> collaborationDetailsCallback = new ModelResponseHandler<CollaborationDetailsResponse>() {
		@Override
		public void onSuccess(String msg) {
			// Reads the "notificationMessage" extra of the host activity's intent into the
			// handler's message field before delegating. A failure, for example when the fragment
			// is detached and getActivity returns null, is printed and ignored.
			try {
				message = (NotificationMessage) getActivity().
						getIntent().getSerializableExtra("notificationMessage");
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(msg);
		}

		@Override
		public void onSuccess(Response<CollaborationDetailsResponse> response) {
			super.onSuccess(response);
			LoadingDialog.dismiss();
			try {
				CollaborationDetailsResponse rspContent = response
						.getRspContent();
				// The list is rebound only for the collaboration type with a non-null reply list;
				// anything else leaves the current adapter in place.
				if (FEEnum.CollaborationType.CollaborationTypeCollaboration.equals(rspContent
						.getType())) {
					List<Reply> replies = rspContent.getReplies();
					if (replies != null) {
						bindReplyAdapter(replies);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable throwable, String msg) {
			super.onFailure(throwable, msg);
		}

	};

	/**
	 * Each call builds a fresh adapter with the current canSubReply and wires both listeners. That
	 * adapter becomes the one appendSubReply redraws and onDestroy releases.
	 */
	private void bindReplyAdapter(List<Reply> replies) {
		replyAdapter = new ReplyAdapter(getActivity(), replies, canSubReply);
		replyAdapter.setOnReplyClickListener(new ReplyClickListener());
		replyAdapter.setOnAttachmentClickListener(new AttachmentClickListener());
		replyListView.setAdapter(replyAdapter);
	}

	private ModelResponseHandler<MeetingInfoResponse> meetingInfoCallback = new ModelResponseHandler<MeetingInfoResponse>() {
		@Override
		public void onSuccess(String msg) {
			try { message = (NotificationMessage) getActivity().
						getIntent().getSerializableExtra("notificationMessage");
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(msg);
		}

		@Override
		public void onSuccess(Response<MeetingInfoResponse> response) {
			super.onSuccess(response);

			LoadingDialog.dismiss();

			MeetingInfoResponse rspContent = response.getRspContent();
			// The list is rebound only for error code "0" with non-null replies.
			if ("0".equals(rspContent.getErrorCode())) {
				List<Reply> replies = rspContent.getReplies();
				if (replies != null) {
					bindReplyAdapter(replies);
				}
			}
		}

		@Override
		public void onFailure(Throwable throwable, String msg) {
			super.onFailure(throwable, msg);
			// Closes the loading dialog that requestMeetingDetails opened, so it does not stay up
			// after a failure.
			LoadingDialog.dismiss();
		}
	};
}
