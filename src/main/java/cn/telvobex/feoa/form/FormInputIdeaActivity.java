/*
 * Collects an opinion on a collaboration form, typed, spoken, picked from common words or drawn as
 * a handwritten signature, and submits it. Intent extras set the request type and deal type. The
 * request type decides what the single checkbox means, what the toolbar button says and which of
 * three submit paths runs. A path sends at once through FormDataProvider, hands a
 * FormSendToDisposeBean to FormSendToDisposeActivity through a static setter, or opens
 * FormAddsignActivity with a static listener that sends later. The handwriting view is created
 * lazily and cleared on back, navigation and destroy; common words are cached in the application
 * and fetched from the server when absent.
 */
package cn.telvobex.feoa.form;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.utility.LocaleUtils;
import cn.telvobex.android.library.view.VoiceInputView;
import cn.telvobex.android.protocol.entity.FormSendDoRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.CommonWordsActivity;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.view.ChoiceDialog;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.InputEditTextView;
import cn.telvobex.feoa.form.bean.FormSendToDisposeBean;
import cn.telvobex.feoa.form.bean.WpsAttachment;
import cn.telvobex.feoa.form.flow.FormDataProvider;
import cn.telvobex.feoa.form.view.handWritting.FEWrittingCombo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 意见输入
 */
public class FormInputIdeaActivity extends FEActivity {
	/**
	 * Read from the "collaborationID" extra and used as the id of every request or bean built
	 * here.
	 */
	private String collaborationId; // 协同id
	/**
	 * Falls back to FormDealTypeNormal whenever the extra matches neither Additional nor
	 * Circulated.
	 */
	private FEEnum.FormNodeType dealType; // 协同处理类型
	/**
	 * Stays null when the extra matches none of the three known request types, and then no
	 * request-specific branch below applies.
	 */
	private FEEnum.FormRequestType requestType; // 请求类型
	/**
	 * This flag, isTraceChecked and isReturnCurrentNodeChecked are all copied into each request or
	 * bean, but the checkbox updates only the one matching requestType; the others stay false.
	 */
	private boolean isWaitChecked; // 是否待办
	private boolean isTraceChecked; // 是否跟踪
	private FEApplication application;
	private String currentFlowNodeGuid;
	private Resources resources;
	private FEToolbar toolbar;
	private InputEditTextView inputEditView;
	/**
	 * Defaults to false; in return mode it decides whether the checkbox is shown at all.
	 */
	private boolean canReturnCurrentNode;
	private boolean isReturnCurrentNodeChecked;
	private CheckBox traceCheckBox;
	private TextView disposeWordView;
	private CheckBox writtingCheckBox;
	private FEWrittingCombo handwritingView;
	/**
	 * Chooses between typed text and a handwriting id as the submitted content.
	 */
	private boolean isHandwriting = false;
	private boolean handwritingInited = false;
	private VoiceInputView voiceInputView; // 语音输入
	/**
	 * Parsed from the "wps_file" JSON extra; stays null when that extra is absent, and the beans
	 * only receive it when non-null.
	 */
	private List<WpsAttachment> wpsAttachments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_replymessage);
		// setupTraceCheckBox reads traceCheckBox and requestType, which are only assigned in initViews
		// and initData, so both must have run by this point.
		setupTraceCheckBox();
		setupVoiceButton(); // 语言
	}

	@Override
	public void initViews() {
		super.initViews();
		toolbar = (FEToolbar) findViewById(R.id.toolBar);
		inputEditView = (InputEditTextView) findViewById(R.id.input_et);
		inputEditView.setHintText(getResources().getString(R.string.form_input_idea_edittext_hint));
		traceCheckBox = (CheckBox) findViewById(R.id.form_idea_input_checkbox);
		disposeWordView = (TextView) findViewById(R.id.form_dispose_word);
		writtingCheckBox = (CheckBox) findViewById(R.id.form_idea_isWrittingCheckBox);
		// 如果没有包含在menuList中，手写签名功能隐藏
		if (!hasHandwritingMenu()) {
			writtingCheckBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		super.initData();
		application = (FEApplication) FEApplication.getAppContext();
		readExtras();
		resources = getResources();
		toolbar.setTitle(resources.getString(R.string.form_input_idea_title));
		// bindListeners dereferences voiceInputView and resources, so it relies on initData having
		// run before it.
		voiceInputView = new VoiceInputView(this);
	}

	/**
	 * One checkbox serves three meanings. In return mode without canReturnCurrentNode it is
	 * hidden, and with a null requestType its layout text is left unchanged.
	 */
	private void setupTraceCheckBox() {
		if (this.isSendDoRequest()) {
			this.traceCheckBox.setText(this.getString(R.string.form_input_idea_istrace));
		} else if (this.isReturnRequest()) {
			if (this.canReturnCurrentNode) {
				this.traceCheckBox.setText(this.getString(R.string.form_input_idea_isReturnCurrentNode));
			} else {
				this.traceCheckBox.setVisibility(View.GONE);
			}
		} else if (this.isAdditionalRequest()) {
			this.traceCheckBox.setText(this.getString(R.string.form_input_idea_iswait));
		}
	}

	private void readExtras() {
		// 取里面的值
		Intent intent = getIntent();
		if (intent != null) {
			this.collaborationId = intent.getStringExtra("collaborationID");
			this.canReturnCurrentNode = intent.getBooleanExtra("isCanReturnCurrentNode", false);
			this.currentFlowNodeGuid = intent.getStringExtra("currentFlowNodeGUID");
			// A missing extra gives 0, which lands in the Normal branch unless 0 is the value of
			// Additional or Circulated.
			int dealTypeValue = intent.getIntExtra("dealTypeValue", 0);
			if (dealTypeValue == FEEnum.FormNodeType.FormDealTypeAdditional.getValue()) {
				this.dealType = FEEnum.FormNodeType.FormDealTypeAdditional;
			} else if (dealTypeValue == FEEnum.FormNodeType.FormDealTypeCirculated.getValue()) {
				this.dealType = FEEnum.FormNodeType.FormDealTypeCirculated;
			} else {
				this.dealType = FEEnum.FormNodeType.FormDealTypeNormal;
			}

			// There is no else branch, so an unmatched value leaves requestType at its current
			// value.
			int requestTypeValue = intent.getIntExtra("requestTypeValue", 0);
			if (requestTypeValue == FEEnum.FormRequestType.FormRequestTypeAdditional.getValue()) {
				this.requestType = FEEnum.FormRequestType.FormRequestTypeAdditional;
			} else if (requestTypeValue == FEEnum.FormRequestType.FormRequestTypeSendDo.getValue()) {
				this.requestType = FEEnum.FormRequestType.FormRequestTypeSendDo;
			} else if (requestTypeValue == FEEnum.FormRequestType.FormRequestTypeReturn.getValue()) {
				this.requestType = FEEnum.FormRequestType.FormRequestTypeReturn;
			}
			String wps_file = intent.getStringExtra("wps_file");
			if (wps_file != null) {
				// The anonymous TypeToken subclass keeps the generic List<WpsAttachment> type, so
				// JsonUtils.fromJson gets the element type rather than a raw List.
				Type type = new TypeToken<List<WpsAttachment>>() {
				}.getType();
				this.wpsAttachments = JsonUtils.fromJson(wps_file, type);
			}
		}
	}

	// 是否是加签
	private boolean isAdditionalRequest() {
		return requestType == FEEnum.FormRequestType.FormRequestTypeAdditional;
	}

	// 是否是分送办理
	private boolean isSendDoRequest() {
		return this.requestType == FEEnum.FormRequestType.FormRequestTypeSendDo;
	}

	// 是否是返回上一节点
	private boolean isReturnRequest() {
		return this.requestType == FEEnum.FormRequestType.FormRequestTypeReturn;
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		// 设定是否为待办或跟踪
		this.traceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (FormInputIdeaActivity.this.isSendDoRequest()) {
					isTraceChecked = isChecked;
				} else if (FormInputIdeaActivity.this.isReturnRequest()) {
					isReturnCurrentNodeChecked = isChecked;
				} else if (FormInputIdeaActivity.this.isAdditionalRequest()) {
					isWaitChecked = isChecked;
				}
			}
		});
		// 右侧“提交”文字
		if (this.isSendDoRequest()
				&& (this.dealType == FEEnum.FormNodeType.FormDealTypeAdditional || this.dealType == FEEnum.FormNodeType.FormDealTypeCirculated)) {
			toolbar.setRightText(resources.getString(R.string.form_submit));
		} else {
			toolbar.setRightText(resources.getString(R.string.form_next));
		}
		toolbar.setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitIdea();
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with SINGLE_TOP returns to an existing CollaborationDetailActivity in
				// the task, dropping the activities above it, instead of stacking a new one.
				startActivity(new Intent(FormInputIdeaActivity.this, CollaborationDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
				if (handwritingView != null) {
					handwritingView.clear();
					handwritingView = null;
					FELog.infoTag("aaaa-writting", "清空手写数据");
				}
				finish();
			}
		});
		// 常用语
		disposeWordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommonWords();
			}
		});
		// 手写签名
		writtingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isHandwriting is toggled rather than taken from isChecked. It stays in step with
				// the checkbox only while every change fires this listener exactly once, whereas
				// the voice button follows isChecked directly.
				isHandwriting = !isHandwriting;
				if (isHandwriting) {
					showHandwriting();
				} else {
					hideHandwriting();
				}
				if (isChecked) {
					inputEditView.setVoiceButtonVisibility(View.GONE);
				} else {
					inputEditView.setVoiceButtonVisibility(View.VISIBLE);
				}
			}
		});

		inputEditView.setVoiceBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focusing the edit text keeps the cursor in the box that onVoiceResult appends
				// to.
				voiceInputView.showDialog();
				if (inputEditView.getEditText() != null) {
					inputEditView.getEditText().requestFocus();
				}
			}
		});

		// 设置语音输入回响的结果监听
		voiceInputView.setOnRecognizerDialogListener(new VoiceInputView.VoiceResultListener() {
			@Override
			public void onVoiceResult(String result) {
				if (inputEditView.getEditText() != null) {
					// Recognised text is appended after any existing text, and the cursor moves to
					// the new end.
					inputEditView.getEditText().append(result);
					inputEditView.getEditText().setSelection(inputEditView.getEditText().length());
				}
			}
		});
	}

	private void setupVoiceButton() {
		int languageType = LocaleUtils.getLanguageType();

		if (inputEditView.getEditText() != null) {
			// Only LANGUAGE_CN_TYPE gets the voice button and microphone icon. Otherwise the icon
			// is removed and the voice button is hidden.
			if (languageType == LocaleUtils.LANGUAGE_CN_TYPE) {
				inputEditView.setVoiceButtonVisibility(View.VISIBLE);
				inputEditView.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableById(R.drawable.blue_microphone_fe), null);

			} else {
				inputEditView.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				inputEditView.setVoiceButtonVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the theme-less Resources.getDrawable(int).
	 */
	public Drawable getDrawableById(int id) {
		return getResources().getDrawable(id);
	}

	// 发送意见
	private void submitIdea() {
		final String content;
		if (!isHandwriting) {
			// Typed text always gets the fe_from_android_mobile string appended, so the content is
			// non-empty even for an empty box.
			content = inputEditView.getText().toString() + getString(R.string.fe_from_android_mobile);
		} else {
			// 手写签名固定文案
			Date date = new Date();
			String time = new SimpleDateFormat("yyyyMMdd").format(date);
			String uuid = UUID.randomUUID().toString();
			content = "FEHandwrittenGUID=" + time + uuid;
			handwritingView.saveImage(AppInfo.getRootPath() + "/handwrittenFiles", time + uuid + ".png");
		}
		// 如果是分送办理
		if (this.isSendDoRequest()) {
			// These deal types send straight away and return, skipping FormSendToDisposeActivity.
			if (dealType == FEEnum.FormNodeType.FormDealTypeAdditional || dealType == FEEnum.FormNodeType.FormDealTypeCirculated) {
				final FormSendDoRequest request = buildSendDoRequest(null, content);
				new FormDataProvider(this, this.collaborationId, null).sendWithAttachments(request, wpsAttachments); // 发送
				return;
			} else {
				// The bean is handed over statically, and control then falls through to start
				// FormSendToDisposeActivity below.
				final FormSendToDisposeBean bean = new FormSendToDisposeBean();
				bean.id = this.collaborationId;
				bean.content = content;
				bean.requiredData = null;
				bean.requestType = requestType;
				// The send-do path marks its exit request type; the return path leaves it null.
				bean.exitRequestType = FEEnum.FormExitRequestType.FormExitRequestTypeSendDo;
				bean.isWait = this.isWaitChecked;
				bean.isTrace = this.isTraceChecked;
				bean.isReturnCurrentNode = this.isReturnCurrentNodeChecked;
				if (wpsAttachments != null) bean.wpsFile = wpsAttachments;
				FormSendToDisposeActivity.setBean(bean);
			}
			// 加签
		} else if (this.isAdditionalRequest()) {
			// Static state is set before FormAddsignActivity starts. The listener runs later, when
			// the user confirms there, and builds the request from the nodes chosen on that
			// screen.
			FormAddsignActivity.setCurrentFlowNodeGuid(this.currentFlowNodeGuid);
			FormAddsignActivity.setOnSubmitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final List<FormNodeItem> additionNodes = FormAddsignActivity.getAdditionNodes();
					final FormSendDoRequest request = buildSendDoRequest(additionNodes, content);
					// Stops with a toast when no node was chosen or the first node has no value,
					// so an empty add-sign is never sent.
					if (request.getNodes() == null || request.getNodes().size() == 0 || request.getNodes().get(0).getValue() == null) {
						ToastUtils.show(getResources().getString(R.string.form_null_addsign));
						return;
					}
					new FormDataProvider(FormInputIdeaActivity.this, FormInputIdeaActivity.this.collaborationId, null).sendWithAttachments(request, wpsAttachments);
				}
			});
			Intent intent = new Intent(FormInputIdeaActivity.this, FormAddsignActivity.class);
			intent.setAction("isFormAddition");
			startActivity(intent);
			return;
		} else if (this.isReturnRequest()) {
			final FormSendToDisposeBean bean = new FormSendToDisposeBean();
			bean.id = this.collaborationId;
			bean.content = content;
			bean.requiredData = null;
			bean.requestType = requestType;
			// The return path sets no exit request type, unlike the send-do path.
			bean.exitRequestType = null;
			bean.isWait = this.isWaitChecked;
			bean.isTrace = this.isTraceChecked;
			bean.isReturnCurrentNode = this.isReturnCurrentNodeChecked;
			if (wpsAttachments != null) bean.wpsFile = wpsAttachments;
			FormSendToDisposeActivity.setBean(bean);
		}

		// Reached whenever no branch above returned, as in send-do with Normal deal type and the
		// return path, both of which have just stored a bean.
		Intent intent = new Intent();
		// REORDER_TO_FRONT brings an existing FormSendToDisposeActivity to the front instead of
		// creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent.setClass(FormInputIdeaActivity.this, FormSendToDisposeActivity.class));
	}

	/**
	 * Copies the screen state into a request. nodes is null for a direct send and holds the
	 * add-sign selection when called from the add-sign listener.
	 */
	private FormSendDoRequest buildSendDoRequest(List<FormNodeItem> nodes, String content) {
		final FormSendDoRequest request = new FormSendDoRequest();
		request.setRequestType(requestType);
		request.setId(collaborationId);
		request.setDealType(dealType);
		request.setSuggestion(content);
		request.setTrace(isTraceChecked);
		request.setWait(isWaitChecked);
		request.setReturnCurrentNode(isReturnCurrentNodeChecked);
		request.setNodes(nodes);
		// Null content keeps the plain suggestion and skips the handwriting check.
		if (content == null) {
			return request;
		}
		// Both tests must hold, so typed text that happens to start with the prefix is still sent
		// as a suggestion. Content "FEHandwrittenGUID=abc" becomes attachment GUID "abc" with a
		// null suggestion.
		if (content.startsWith("FEHandwrittenGUID=") && isHandwriting) {
			request.setAttachmentGUID(content.replace("FEHandwrittenGUID=", ""));
			request.setSuggestion(null); // 手写签名模式下不需要把uid 当做suggestion 传给服务器
		}
		return request;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key repeats the toolbar navigation and consumes the event by returning
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(FormInputIdeaActivity.this, CollaborationDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP));
			if (handwritingView != null) {
				handwritingView.clear();
				handwritingView = null;
				FELog.infoTag("aaaa-writting", "清空手写数据");
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showCommonWords() {
		// A non-null cache in the application shows the dialog with no network call.
		String[] words = application.getCommonWords();
		if (words != null) {
			showCommonWordsDialog(CommonWordsActivity.extractValues(words));
		} else {
			// The loading dialog is dismissed in both the success and failure callbacks.
			LoadingDialog.showDefault(this);
			ReferenceItemsRequest request = new ReferenceItemsRequest();
			request.setRequestType("1");
			ApiClient.sendRequest(request, referenceItemsCallback);
		}
	}

	/**
	 * Fills the application cache and then shows the dialog from that cache.
	 */
	ModelResponseHandler<ReferenceItemsResponse> referenceItemsCallback = new ModelResponseHandler<ReferenceItemsResponse>() {
		@Override
		public void onSuccess(Response<ReferenceItemsResponse> response) {
			LoadingDialog.dismiss();
			// items is read before the error check but is used only when the error code is not
			// "-98".
			final List<ReferenceItem> items = response.getRspContent().getItems();
			// Error code "-98" stores the bundled R.array.words instead of the server items.
			if ("-98".equals(response.getRspContent().getErrorCode())) { // 使用自带的常用语
				application.setCommonWords(getResources().getStringArray(R.array.words));
			} else {
				application.setCommonWords(CommonWordsActivity.encodeWords(items));
			}
			// Reads back from the application, so the dialog shows exactly what was just cached.
			showCommonWordsDialog(CommonWordsActivity.extractValues(application.getCommonWords()));
		}

		@Override
		public void onFailure(Throwable throwable, String errorMsg) {
			super.onFailure(throwable, errorMsg);
			LoadingDialog.dismiss();
			// No cache is set on failure, so the next tap on common words sends the request again.
			ToastUtils.show(getResources().getString(R.string.lbl_retry_operator));
		}
	};

	/**
	 * Picking an item appends that word to the edit text; the positive button opens
	 * CommonWordsActivity for editing.
	 */
	private void showCommonWordsDialog(String[] words) {
		new ChoiceDialog.AlertDialogBuilder(this).setCancelable(true).setTitle(getResources().getString(R.string.common_language))
				.setItems(words, new ChoiceDialog.OnItemSelectListener() {
					@Override
					public void onItemSelect(AlertDialog dialog, int position) {
						if (inputEditView.getEditText() != null) {
							inputEditView.getEditText().append(words[position]);
						}
					}
				}).setPositiveButton(getResources().getString(R.string.lbl_text_edit), new ChoiceDialog.OnDialogClickListener() {
					@Override
					public void onClick(AlertDialog dialog) {
						startActivity(new Intent(FormInputIdeaActivity.this, CommonWordsActivity.class));
					}
				}).setNegativeButton(null, null).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears handwriting data here too, in case the screen is destroyed without going through
		// back or navigation.
		if (handwritingView != null) {
			handwritingView.clear();
			handwritingView = null;
			FELog.infoTag("aaaa-writting", "清空手写数据");
		}
		// Runs on every destroy, whether or not the add-sign screen was opened.
		FormAddsignActivity.clearData();
	}

	/**
	 * Assumes handwritingView exists; it is only called after a showHandwriting has run.
	 */
	private void hideHandwriting() {
		handwritingView.setVisibility(View.GONE);
		inputEditView.setVisibility(View.VISIBLE);
		disposeWordView.setVisibility(View.VISIBLE);
	}

	private void showHandwriting() {
		inputEditView.setVisibility(View.GONE);
		// The view is built once and reused. It is added at index 0 of the input's parent, placed
		// between the toolbar and bottom_layout, with 10dp side margins and an 8dp bottom margin.
		if (!handwritingInited) {
			handwritingView = new FEWrittingCombo(this);
			handwritingView.setBackgroundColor(Color.TRANSPARENT);
			handwritingView.init();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.toolBar);
			layoutParams.leftMargin = DensityUtil.dpToPx(10);
			layoutParams.rightMargin = DensityUtil.dpToPx(10);
			layoutParams.bottomMargin = DensityUtil.dpToPx(8);
			((ViewGroup) inputEditView.getParent()).addView(handwritingView, 0, layoutParams);
			handwritingInited = true;
		}
		handwritingView.setVisibility(View.VISIBLE);
		// Common words append to the hidden text box, so their entry is hidden while drawing.
		disposeWordView.setVisibility(View.GONE);
	}

	// 是否可以显示手写签名功能
	private boolean hasHandwritingMenu() {
		FEApplication app = (FEApplication) this.getApplication();
		List<MenuInfo> menuList = app.getMenuList();
		// Handwriting is offered only when the menu list has a handwriting entry. A null or empty
		// list hides it.
		if (menuList != null && menuList.size() != 0) {
			// The first menu entry whose id equals the handwriting module value enables the
			// feature.
			for (MenuInfo menuInfo : menuList) {
				if (FEEnum.ModuleItemType.ModuleItemTypeHandWrite.getValue() == menuInfo.getId()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the voice dialog each time the screen leaves the foreground. The null check
		// covers a pause before initData has created it.
		if (voiceInputView != null) {
			voiceInputView.dismissDialog();
		}
	}
}
