/*
 * Composes a mail that starts blank or is prefilled from intent extras, then either sends it or
 * saves it as a draft. initData seeds the title, the HTML body, the attachment set and three
 * recipient lists. The recipient and attachment buttons open picker screens, and their results
 * come back through onActivityResult under request codes 99, 98, 97 and 100. Both send and save go
 * through submit, which copies the form into fields and validates it. It then calls sendEmail
 * directly, or first uploads the checked attachments and calls sendEmail with the guid the server
 * returns; sendCallback closes the screen on error code "0".
 */
package cn.telvobex.feoa.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.android.protocol.entity.EmailSendDoRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.protocol.model.User;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.view.ImageAndTextButton;
import cn.telvobex.feoa.email.bean.AttachmentUpdateRequest;
import cn.telvobex.feoa.email.bean.EmailAttachmentItem;
import cn.telvobex.feoa.email.bean.Query;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class NewEmailActivity extends FEActivity {

	private TitleBar titleBar;

	private TextView sendUserView;// 值取自登录信息

	private ImageAndTextButton attachButton;

	private Button addresseeButton;// 收件人

	private Button copyButton;// 抄送人

	private Button gentlySendButton;// 密送人

	private EditText titleEdit;// 标题

	private EditText contentEdit;// 邮件内容

	private DataStack dataStack;

	private UserInfo userInfo;
	
	/**
	 * Shared by all instances and used only to serialise the attachment query in
	 * uploadAttachments.
	 */
	private static Gson gson = new Gson();

	private ArrayList<AddressBookItem> receiveList = new ArrayList<AddressBookItem>();// 收件人集合

	private ArrayList<AddressBookItem> copyList = new ArrayList<AddressBookItem>();// 抄送人集合

	private ArrayList<AddressBookItem> gentlySendList = new ArrayList<AddressBookItem>();// 密送人集合

	/**
	 * Passed to AddAttachmentsActivity through DataStack under the key "attachmentData", not as an
	 * intent extra, and read back from the same key in onActivityResult.
	 */
	private FileManagerData attachmentData = new FileManagerData();

	private String requestType = "0";// 0:新建 1:转发 2:存草稿

	private String requestBox;// 上传附件时对应的邮箱box

	private String emailId;// 邮件ID

	private String ccIds;// 抄送人ID

	private String bccIds;// 密送人ID

	private String sendUserId;// 发送人ID

	private String receiveIds;//收件人ID

	private boolean trace;// 是否回执

	private String title;// 标题

	private String content;// 内容

	/**
	 * Sent as is only on the path with no checked files; with attachments, the guid from the
	 * upload reply is passed to sendEmail instead.
	 */
	private String attachmentGuid = "";

	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Computed once, when the activity object is built, so the date in the signature is the time
	 * the screen opened, not the time of sending.
	 */
	private String currentDate = dateFormat.format(new Date());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids that initViews looks up belong to this layout.
		this.setContentView(R.layout.email_new);

	}

	@Override
	public void initViews() {
		super.initViews();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		sendUserView = (TextView) findViewById(R.id.send_user);
		attachButton = (ImageAndTextButton) findViewById(R.id.imagetextbuton_att);
		addresseeButton = (Button) findViewById(R.id.addressee);
		copyButton = (Button) findViewById(R.id.copy_user);
		gentlySendButton = (Button) findViewById(R.id.gently_send_user);
		titleEdit = (EditText) findViewById(R.id.newemail_title);
		contentEdit = (EditText) findViewById(R.id.newemail_content);
	}

	@Override
	public void initData() {
		super.initData();
		
		userInfo = ((FEApplication) getApplication()).getUserInfo();
		titleBar.setTitle("新建邮件");
		attachButton.setText("附件（0）");
		FEApplication app = (FEApplication) this.getApplication();
		sendUserView.setText(app.getUserInfo().getUserName());
		sendUserId = app.getUserInfo().getUserID();
		dataStack = DataStack.getInstance();
		Intent intent = getIntent();
		// Each extra is checked for null, so a missing one keeps the field's default; for example
		// requestType stays "0".
		if (intent != null) {
			// 接受转发邮件信息
			if (intent.getStringExtra("emailID") != null) {
				emailId = intent.getStringExtra("emailID");
			}
			if (intent.getStringExtra("requestBox") != null) {
				requestBox = intent.getStringExtra("requestBox");
			}
			if (intent.getStringExtra("requestType") != null) {
				requestType = intent.getStringExtra("requestType");
			}
			if (intent.getStringExtra("title") != null) {
				title = intent.getStringExtra("title");
				// This prefix depends on requestType having been read just above, so the title and
				// content checks must stay after the requestType extra.
				if ("1".equals(requestType)) {
					title = "Fw:" + title;
				}
				titleEdit.setText(title);
			}
			if (intent.getStringExtra("content") != null) {
				content = intent.getStringExtra("content");
				if ("1".equals(requestType)) {
					content = "你好！<BR><BR><BR><BR>================下面是转发邮件=================="
							+ "<BR>"
							+ content
							+ "<BR><BR>================================================<BR>"
							+ "<BR>　　　　　　　　致<BR>礼！"
							+ "<BR>　　　　　　　　　　　"
							+ userInfo.getUserName()
							+ "<BR>　　　　　　　　　　　　　　"
							+ 
							currentDate;// 转发邮件之后才出现的提示语。
				}
				// The stored content is HTML, so it is converted to styled text for the editor.
				// readForm turns it back into HTML with Html.toHtml.
				contentEdit.append(Html.fromHtml(content));
			}
			// Replaces the empty default set, and the button label shows the number of checked
			// files.
			if (intent.getSerializableExtra("attachmentDatalist") != null) {
				attachmentData = (FileManagerData) intent
						.getSerializableExtra("attachmentDatalist");
				attachButton.setText("附件（" + attachmentData.getCheckedFiles().size()
						+ "）");
			}
			//数据接转收件人，抄送人，密送人。
			if (intent.getSerializableExtra("addresseelist") != null) {
				// Incoming User objects are copied into AddressBookItem because the pickers and
				// joinIds work on that type.
				ArrayList<User> addresseelist = (ArrayList<User>) intent
						.getSerializableExtra("addresseelist");
				for (int i = 0; i < addresseelist.size(); i++) {
					AddressBookItem item = new AddressBookItem();
					item.setId(addresseelist.get(i).getId());
					item.setName(addresseelist.get(i).getName());
					receiveList.add(item);
				}
				addresseeButton.setText(joinNames(receiveList));
			}
			if (intent.getSerializableExtra("copyUserlist") != null) {
				ArrayList<User> copyUserlist = (ArrayList<User>) intent
						.getSerializableExtra("copyUserlist");
				for (int i = 0; i < copyUserlist.size(); i++) {
					// Only this copy list skips entries whose id equals ""; the receive and
					// blind-copy loops add every entry.
					if(!"".equals(copyUserlist.get(i).getId())){//过滤空数据
					AddressBookItem item = new AddressBookItem();
					item.setId(copyUserlist.get(i).getId());
					item.setName(copyUserlist.get(i).getName());
					copyList.add(item);
					}
				}
				copyButton.setText(joinNames(copyList));
			}
			if (intent.getSerializableExtra("gentlySendUserlist") != null) {
				ArrayList<User> gentlySendUserlist = (ArrayList<User>) intent
						.getSerializableExtra("gentlySendUserlist");
				for (int i = 0; i < gentlySendUserlist.size(); i++) {
					AddressBookItem item = new AddressBookItem();
					item.setId(gentlySendUserlist.get(i).getId());
					item.setName(gentlySendUserlist.get(i).getName());
					gentlySendList.add(item);
				}
				gentlySendButton.setText(joinNames(gentlySendList));
			}
		}
		// Runs after the extras are read, so it applies only while the type is still "0"; any
		// content extra is kept and the greeting and signature are appended after it.
		if ("0".equals(requestType)) {
			content = "你好！<BR><BR><BR><BR><BR><BR>　　　　　　　　致<BR>礼！"
					+ "<BR>　　　　　　　　　　　" + userInfo.getUserName()
					+ "<BR>　　　　　　　　　　　　　　" + currentDate;// 新建邮件的默认问候语。
			contentEdit.append(Html.fromHtml(content));
		}
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		attachButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewEmailActivity.this,
						AddAttachmentsActivity.class);
				// The attachment screen gets the same object through DataStack, and
				// onActivityResult reads back whatever is stored under that key.
				dataStack.put("attachmentData", attachmentData);
				startActivityForResult(intent, 100);
			}
		});
		addresseeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewEmailActivity.this,
						PersonSelectActivity.class);
				// The current list is sent so the picker opens with the existing selection; the
				// request code tells onActivityResult which of the three lists to replace.
				intent.putExtra("PERSON_LIST", receiveList);
				intent.putExtra("title", "收件人");
				startActivityForResult(intent, 99);
			}
		});

		copyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewEmailActivity.this,
						PersonSelectActivity.class);
				intent.putExtra("PERSON_LIST", copyList);
				intent.putExtra("title", "抄送人");
				startActivityForResult(intent, 98);
			}
		});
		gentlySendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewEmailActivity.this,
						PersonSelectActivity.class);
				intent.putExtra("PERSON_LIST", gentlySendList);
				intent.putExtra("title", "密送人");
				startActivityForResult(intent, 97);
			}
		});
		titleBar.setRightButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns a draft type back into a new mail, so pressing send after a save or on a
				// draft sends the mail instead of saving it again.
				if("2".equals(requestType)){
					requestType = "0";
				}
				submit();
			}
		}, "发送");
		
		// The save-draft button is added only when requestType is "0" at the moment listeners are
		// bound, so forwarded mail gets no save-draft button.
		if("0".equals(requestType)){
			titleBar.setLeftButton(new OnClickListener() {  
	
				@Override
				public void onClick(View v) {
					//保存草稿
					requestType = "2";
					submit();
				}
			}, "存草稿");
		}
	}

	/**
	 * Names joined with "、", for example A and B give "A、B"; an empty list gives an empty label.
	 */
	private String joinNames(ArrayList<AddressBookItem> userList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < userList.size(); i++) {
			if (i == 0) {
				sb.append(userList.get(i).getName());
			} else {
				sb.append("、" + userList.get(i).getName());
			}
		}
		return sb.toString();
	}
	/**
	 * Ids joined with commas, for example "1,2,3". An empty list gives "", which
	 * submit rejects for recipients.
	 */
	private String joinIds(ArrayList<AddressBookItem> userList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < userList.size(); i++) {
			if (i == 0) {
				sb.append(userList.get(i).getId());
			} else {
				sb.append("," + userList.get(i).getId());
			}
		}
		return sb.toString();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning data leaves the lists and the attachment set as they
		// were.
		if (data == null) return;
		switch (requestCode) {
		case 99:
				// The list object is replaced by the returned one, and later clicks pass this new
				// list back to the picker.
				receiveList = (ArrayList<AddressBookItem>) data.getSerializableExtra("PERSON_LIST");
			addresseeButton.setText(joinNames(receiveList));
			break;
		case 98:
				copyList = (ArrayList<AddressBookItem>) data.getSerializableExtra("PERSON_LIST");
			copyButton.setText(joinNames(copyList));
			break;
		case 97:
				gentlySendList = (ArrayList<AddressBookItem>) data.getSerializableExtra("PERSON_LIST");
			gentlySendButton.setText(joinNames(gentlySendList));
			break;
		case 100:
			if (data != null) {
				// The attachment result is read from DataStack and not from the intent; the intent
				// only signals that the screen returned.
				attachmentData = (FileManagerData) dataStack.get("attachmentData");
				attachButton.setText("附件（" + attachmentData.getCheckedFiles().size()
						+ "）");
			}
			break;
		}
	}
	private void readForm() {
		title = titleEdit.getText().toString();
		// Turns the styled editor text back into HTML, the reverse of the Html.fromHtml calls in
		// initData.
		content = Html.toHtml(contentEdit.getText());
		// 收件人
		receiveIds = joinIds(receiveList);
		// 抄送人
		ccIds = joinIds(copyList);
		// 密送人
		bccIds = joinIds(gentlySendList);
	}

	/**
	 * Runs for both send and save-draft. readForm must come first: the checks below and the
	 * later upload callback read the title, content and id fields it fills in.
	 */
	private void submit() {
		readForm();
		// The title is checked before the recipients, so one toast appears at a time; copy and
		// blind-copy lists may be empty.
		if (title == null || title.equals("")) {
			titleEdit.requestFocus();  //手动设置焦点，以便提示信息不被忽略
			ToastUtils.show("请输入标题");
		} else if (receiveIds == null || receiveIds.equals("")) {
			ToastUtils.show("请选择收件人");
		} else {
			// Checked files are split by isLocalFile: local files are uploaded as file parts, and
			// the others are listed by name in the JSON query.
			if (attachmentData.getCheckedFiles().size() > 0) {
				ArrayList<FileInfo> files = attachmentData.getCheckedFiles();
				ArrayList<String> localFilePaths = localFilePaths(files);
				ArrayList<EmailAttachmentItem> mailAttachments = remoteAttachmentItems(files);
				uploadAttachments(localFilePaths, mailAttachments);
			} else {// 没上传附件的情况
				sendEmail(emailId, requestType, title, content, trace, attachmentGuid, sendUserId, receiveIds, ccIds, bccIds);
			}
		}
	}
	private void sendEmail(String emailId, String requestType, String title, String content, boolean trace, String attachmentGuid, String sendUserId, String receiveIds, String ccIds, String bccIds) {
		// The upload path has already shown the dialog, so it is shown here only if it is not up
		// yet; one dialog then covers both the upload and the send.
		if(!LoadingDialog.isShowing()){
			LoadingDialog.showDefault(this);
		}
		try {
			EmailSendDoRequest doRequest = new EmailSendDoRequest();
			doRequest.setAttachmentGUID(attachmentGuid);
			doRequest.setId(emailId);
			doRequest.setRequestType(requestType);
			doRequest.setTitle(title);
			doRequest.setContent(content);
			doRequest.setTrace(trace);
			doRequest.setSendUser(sendUserId);
			doRequest.setReceiveUsers(receiveIds);
			doRequest.setCCUsers(ccIds);
			doRequest.setBCCUsers(bccIds);
			
			// The reply is handled by sendCallback; an exception while building or dispatching the
			// request hides the dialog and shows a failure toast.
			ApiClient.sendRequest(doRequest, sendCallback);
		} catch (Exception e) {
			LoadingDialog.dismiss();
			ToastUtils.show("操作失败");
			e.printStackTrace();
		}
	}
	

	
	ModelResponseHandler<ResponseContent> sendCallback = new ModelResponseHandler<ResponseContent>() {

		@Override
        public void onSuccess(Response<ResponseContent> response) {
			LoadingDialog.dismiss();
			super.onSuccess(response);
			// Only error code "0" closes the screen; any other code keeps the form open so the
			// user can try again.
			if ("0".equals(response.getRspContent().getErrorCode())) {
				ToastUtils.show("操作成功");
				// For types "1" and "3", a "refreshListBroadcast" intent is broadcast so any
				// registered list screen can reload.
				if ("1".equals(requestType) || "3".equals(requestType)) {
					Intent intent = new Intent();
					intent.setAction("refreshListBroadcast");
					NewEmailActivity.this.sendBroadcast(intent);
				}
				finish();
			} else {
				ToastUtils.show("操作失败");
			}
			
		}

		@Override
        public void onFailure(Throwable error, String content) {
			LoadingDialog.dismiss();
			ToastUtils.show("操作失败");
			super.onFailure(error, content);
		}

	};
	
	private void uploadAttachments(ArrayList<String> filePaths, ArrayList<EmailAttachmentItem> mailAttachments) {
		// Only the local paths are counted; a total above 5 on this scale opens the dialog, and
		// nothing is sent or uploaded.
		if (AppInfo.getFileSizeMb(filePaths) > 5) {
			showSizeLimitDialog();
		} else {
			LoadingDialog.showDefault(this);
			try {
				RequestParams entity = new RequestParams();

				AttachmentUpdateRequest attUp = new AttachmentUpdateRequest();
				Query query = new Query();
				query.setEmailID(emailId);
				query.setUserID(userInfo.getUserID());
				// The mailbox value from the extras goes in the query's requestType slot, not the
				// send type.
				query.setRequestType(requestBox);//邮箱
				query.setAttachments(mailAttachments);
				attUp.setQuery(query);
				
				// Wraps the query as {"iq": …}; uploadCallback reads the reply under the same "iq"
				// key.
				StringBuffer stringBuffer = new StringBuffer("{\"iq\":");
				stringBuffer.append(gson.toJson(attUp)).append("}");

				int count = filePaths.size();
				for (int i = 0; i < count; i++) {
					// Local files are posted as file[0], file[1] and so on; remote attachments are
					// only named in the query and are not sent again.
					entity.put("file[" + i + "]", new File(filePaths.get(i)));
				}
				String url = ApiClient.getServerUrl()
						+ "/servlet/uploadAttachmentServlet?type=mail";
				entity.put("json", stringBuffer.toString());
				Log.d("dd","上传邮件附件的协议--> "+ entity.toString());
				// uploadCallback handles the reply and continues with sendEmail on success.
				ApiClient.postToUrl(url, entity, uploadCallback);
				
			} catch (Exception e) {
				LoadingDialog.dismiss();
				ToastUtils.show("操作失败");
				e.printStackTrace();
			}
		}
	}
	
	//上传完附件后，得到返回的guidSave，再发送email
	ServerResponseHandler uploadCallback = new ServerResponseHandler() {
		@Override
	    public void onSuccess(String body) { 
			super.onSuccess(body);
			Log.d("dd", "邮件附件上传成功---> " +body);
			try { 
				// The reply is read as iq.query; a missing key throws a JSONException, which the
				// catch below turns into a failure toast.
				JSONObject json = new JSONObject(body);   //上传完attachment后，之后返回response的guid值
				json =json.getJSONObject("iq");
				json = json.getJSONObject("query");
				String errorCode = json.getString("errorCode");
				String guid = json.getString("guidSave");
				if ("0".equals(errorCode)) {
					// Reuses the fields captured by readForm when send was pressed, so edits
					// made during the upload are not included.
					sendEmail(emailId, requestType, title, content, trace, guid, sendUserId, receiveIds, ccIds, bccIds);
				} else {
					LoadingDialog.dismiss();
					ToastUtils.show("操作失败");
				}
			} catch (Exception e) {
				LoadingDialog.dismiss();
				ToastUtils.show("操作失败");
				e.printStackTrace();
			}
		}
	
		@Override
		public void onFailure(Throwable error, String content) {
			// The loading dialog shown by uploadAttachments is hidden here too, so a failed upload
			// does not leave the screen blocked.
			super.onFailure(error, content);
			ToastUtils.show("操作失败");
			LoadingDialog.dismiss();
			Log.d("dd", "发送失败---》 " + content);
		}
	};

	
	/**
	 * Together with remoteAttachmentItems this splits the checked files by isLocalFile, so each
	 * file lands in exactly one of the two lists.
	 */
	private ArrayList<String> localFilePaths(ArrayList<FileInfo> files) {
		ArrayList<String> filePaths = new ArrayList<String>();
		FileInfo fileInfo;
		int count = files.size();
		for (int i = 0; i < count; i++) {
			fileInfo = files.get(i);
			if (fileInfo.isLocalFile()) {
				filePaths.add(fileInfo.getPath());
			}
		}
		return filePaths;
	}
	
	private ArrayList<EmailAttachmentItem> remoteAttachmentItems(ArrayList<FileInfo> files) {
		ArrayList<EmailAttachmentItem> mailAttachments = new ArrayList<EmailAttachmentItem>();
		FileInfo fileInfo;
		int count = files.size();
		for (int i = 0; i < count; i++) {
			fileInfo = files.get(i);
			if (!fileInfo.isLocalFile()) {
				EmailAttachmentItem item = new EmailAttachmentItem();
				// Only the name is carried over for a file already on the server.
				item.setAttachmentName(fileInfo.getDetailAttachment().getName());
				mailAttachments.add(item);
			}
		}
		
		return mailAttachments;
	}
	/**
	 * Closing the dialog leaves the form and the attachment set unchanged, so the user can remove
	 * files and press send again.
	 */
	private void showSizeLimitDialog() {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("上传附件不能大于5M，请删除部分附件。")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired, so the analytics agent counts only
		// the time this screen is in front.
		MobclickAgent.onPageStart("NewEmail");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟页面时间统计
		MobclickAgent.onPageEnd("NewEmail");
		MobclickAgent.onPause(this);
	}
}
