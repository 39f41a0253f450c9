/*
 * Shows and edits a list of attachments held in the static attachmentData, in one of two modes
 * chosen by intent extras. In picker mode it restores the selection from DataStack and lets the
 * user add files through FileManagerActivity, RecordActivity or a camera/album dialog. On leaving
 * it puts the selection back into DataStack and returns result 100. In file-manager mode it scans
 * the app's storage directory into a fresh list and lets the adapter delete local files. When
 * opened from the download manager it listens for a broadcast so the next resume rescans, and
 * refreshAdapter rebinds the adapter to attachmentData after each change.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.adapter.AttachmentAdapter;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.collaboration.utility.HiddenFileFilter;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.ImageAndTextButton;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/*
 * 文件上传界面,处理这次添加附件的逻辑
 */
public class AddAttachmentsActivity extends FEActivity{
	/**
	 * Static, so the same object outlives this activity and is shared by every instance;
	 * loadStackData may replace it with the one held in DataStack, and loadAttachmentFiles with a
	 * new one, so the folder scan never touches a selection held there.
	 */
	private static FileManagerData attachmentData = new FileManagerData();//用户已经上传的附件信息
	/**
	 * Static and public, so it is shared across instances; it is reset to false on back, on
	 * toolbar navigation in file-manager mode and in onDestroy.
	 */
	public static boolean attachmentsPending = false;//附件已添加标志
	private FEToolbar toolbar;
	private ImageAndTextButton docButton;//文档按钮
	/**
	 * Set only by loadStackData, so it is non-null only in picker mode; the back and navigation
	 * paths touch it only when fromMoreActivity is false.
	 */
	private DataStack dataStack;//屏幕栈
	private ImageAndTextButton recordButton;//录音按钮
	private ImageAndTextButton photoButton;//图片按钮
	private ListView attachmentList;//附件列表
	private AttachmentAdapter attachmentAdapter;
	private BitmapUtils cameraHelper;
	/**
	 * Read from the "FromMoreAcitivity" extra; true selects file-manager mode, false the picker
	 * mode with the three add buttons.
	 */
	private boolean fromMoreActivity;//是否来自更多页面(附件管理器模式)
	
	private View emptyTip;
	private View contentLayout;
	
	/**
	 * Also compared against the result code in onActivityResult, so a child finishing with result
	 * code 100 triggers a refresh.
	 */
	private int fileRequestCode = 100;//FileManagerActivity跳出请求码
	private final int recordRequestCode = 20;//录音跳出请求码(跳出结果码一致)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaboration_addattachment);
		// Points the adapter at the current static data, which relies on initData having already
		// created attachmentAdapter by this point.
		refreshAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rescan happens only when onPause carried a finished download over, so returning to
		// this screen after a download shows the new file.
		if(fromDownloadManager){
			if(downloadFinished){
				loadAttachmentFiles();
				refreshAdapter();
			}			
			MobclickAgent.onPageStart("AttachmentManager");
		}else{
			MobclickAgent.onPageStart("AddAttachment");
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pending flag carries a broadcast seen since the last pause into downloadFinished for
		// the next resume, then is cleared; if none arrived, the next resume does not rescan.
		if(downloadFinishedPending){
			downloadFinished = true;
		}else{
			downloadFinished = false;
		}
		downloadFinishedPending = false;
		if(fromDownloadManager){
			MobclickAgent.onPageEnd("AttachmentManager");
		}else{
			MobclickAgent.onPageEnd("AddAttachment");
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		toolbar = (FEToolbar) this.findViewById(R.id.toolBar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In file-manager mode the scanned list is discarded rather than saved, because it
				// only mirrors the directory contents.
				if(fromMoreActivity){
					attachmentData.clearData();
					AddAttachmentsActivity.attachmentsPending = false;
					finish();
					return;
				}
				// The selection is handed back through DataStack instead of the result intent,
				// which stays empty apart from result code 100.
				dataStack.put("attachmentData", attachmentData);
				Intent intent = new Intent();
				AddAttachmentsActivity.this.setResult(100, intent);
				AddAttachmentsActivity.this.finish();
			}
		});
		contentLayout = this.findViewById(R.id.addattachments_linearlayout);
		docButton = (ImageAndTextButton) this.findViewById(R.id.attac_doc);// 找到界面对应按钮
		recordButton = (ImageAndTextButton) this.findViewById(R.id.attac_rec);// 找到界面对应按钮
		photoButton = (ImageAndTextButton) this.findViewById(R.id.attac_img);// 找到界面对应按钮
		attachmentList = (ListView) this.findViewById(R.id.choose_on_att_list);// 找到界面对应列表
		emptyTip = this.findViewById(R.id.addattachment_list_empty_tip);
	}

	@Override
	public void initData() {
		super.initData();
		this.readIntentExtras();
		// File-manager mode rebuilds the list from disk, while picker mode reuses any selection
		// already held in DataStack and shows the add buttons.
		if (fromMoreActivity) {
			AppInfo.initDirectories();
			loadAttachmentFiles();
			// The receiver is registered only when both flags are set, which is the same condition
			// onDestroy checks before unregistering.
			if(fromDownloadManager){
				toolbar.setVisibility(View.GONE);
				registerDownloadReceiver();
			}
		} else {
			this.loadStackData();
			this.setupButtons();
			toolbar.setTitle(this.getString(R.string.choose_attachment_title));
		}

		// The adapter is built after attachmentData is settled; deleting local files is allowed
		// only in file-manager mode, so picker removals leave the files on disk.
		attachmentAdapter = new AttachmentAdapter(this);
		attachmentAdapter.setDeleteLocalFiles(fromMoreActivity);
		attachmentList.setAdapter(attachmentAdapter);
	}
	
	private void refreshAdapter(){
		// Rebinding is how every change reaches the list, whether the object was replaced or only
		// its checked files were altered.
		attachmentAdapter.setFileManagerData(attachmentData);
	}
	
	private void loadAttachmentFiles(){
		// A new instance replaces the static one, so a picker selection stored in DataStack is not
		// overwritten by the scan.
		attachmentData = new FileManagerData();
		contentLayout.setVisibility(View.GONE);
		toolbar.setTitle(getString(R.string.more_filemanager));
		String path;
		// The application-wide flag picks which of the two AppInfo directories is listed.
		if (getApp(this).useAlternateDirectory) {
			path = AppInfo.getAlternateDirectory();
		} else {
			path = AppInfo.getDefaultDirectory();
		}
		File file = new File(path);
		// If the directory cannot be created, nothing is scanned and the new list stays empty.
		file.mkdirs();				
		// If mkdirs failed and the path still does not exist, nothing is scanned and the list
		// stays empty.
		if(file.exists()){
			ArrayList<FileInfo> list = scanFiles(file);
			attachmentData.setCheckedFiles(list);
		}
	}
	
	private void readIntentExtras(){
		Intent intent = this.getIntent();
		if(intent != null){
			fromMoreActivity = intent.getBooleanExtra("FromMoreAcitivity", false);
			fromDownloadManager = intent.getBooleanExtra("FromDownLoadManager", false);
		}
	}
	
	private void loadStackData(){
		dataStack = DataStack.getInstance();
		// Without a stored entry the existing static object is kept, so a selection from an
		// earlier instance still shows.
		if (dataStack.containsKey("attachmentData")) {// 有栈,先从栈内取出attachmentData
			attachmentData = (FileManagerData) (dataStack.get("attachmentData"));
		}
	}
	
	private void setupButtons(){
		contentLayout.setVisibility(View.VISIBLE);
		docButton.setBackground(R.drawable.message_dispose_btn_detail_bg);
		recordButton.setBackground(R.drawable.message_dispose_btn_detail_bg);
		photoButton.setBackground(R.drawable.message_dispose_btn_detail_bg);
		docButton.setText(this.getString(R.string.choose_attachment_choosefile));// 界面文字区域
		recordButton.setText(this.getString(R.string.choose_attachment_record));// 界面文字区域
		photoButton.setText(this.getString(R.string.choose_attachment_photo));// 界面文字区域
		docButton.setImage(R.drawable.file_icon);// 界面图片区域
		recordButton.setImage(R.drawable.voice_icon);// 界面图片区域
		photoButton.setImage(R.drawable.picture_icon);// 界面图片区域
		docButton.setTextColor(this.getResources().getColor(
				R.color.message_item_bg));
		recordButton.setTextColor(this.getResources().getColor(
				R.color.message_item_bg));
		photoButton.setTextColor(this.getResources().getColor(
				R.color.message_item_bg));
	}
	
	private ArrayList<FileInfo> scanFiles(File file){
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		// listFiles returns null when the path is not a readable directory, which gives an empty
		// list; names are passed through AppInfo.formatFileName for display.
		File[] files = file.listFiles(new HiddenFileFilter());
		if (files != null) {
			for (File f : files) {
				FileInfo info = new FileInfo();
				info.setFile(f);
				info.setFileName(AppInfo.formatFileName(f.getName()));
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		docButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Edits made in the adapter are copied back before the data is sent as the
				// "fileManagerData" extra, so the next screen starts from the current selection.
				if (attachmentAdapter.getFileManagerData() != null)
					attachmentData = attachmentAdapter.getFileManagerData();// 更新新的附件数据
				intent.putExtra("fileManagerData", attachmentData);// 将附件数据传入下一个界面
				CacheManager.getInstance().clear();
				intent.setClass(AddAttachmentsActivity.this,
						FileManagerActivity.class);
				AddAttachmentsActivity.this.startActivityForResult(intent,
						fileRequestCode);// 启动界面切换
			}
		});
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (attachmentAdapter.getFileManagerData() != null)
					attachmentData = attachmentAdapter.getFileManagerData();// 更新新的附件数据
				intent.putExtra("fileManagerData", attachmentData);// 将附件数据传入下一个界面
				CacheManager.getInstance().clear();
				intent.setClass(AddAttachmentsActivity.this,
						RecordActivity.class);
				AddAttachmentsActivity.this.startActivityForResult(intent,
						recordRequestCode);// 启动界面切换
			}
		});
		photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh helper is made on each tap; the cached dialog's buttons read the field
				// when clicked, so they always use the newest helper.
				cameraHelper = new BitmapUtils(AddAttachmentsActivity.this);
				showDialog(5);
			}
		});
		attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While in delete mode, a tap only leaves delete mode and does not open the file.
				if (attachmentAdapter.isDeleteMode()) {
					attachmentAdapter.exitDeleteMode();
				} else {
					((AttachMentControlView) view)
							.openAttachment((FileInfo) attachmentAdapter
									.getItem(position));
				}
			}
		});
		
		attachmentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When clear returns 0, delete mode starts at once; any other count delays it by
				// 500 ms on the main thread.
				if (CacheManager.getInstance().clear() == 0) {
					attachmentAdapter.enterDeleteMode();
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							attachmentAdapter.enterDeleteMode();
						}
					}, 500);
				}
				return true;
			}
		});
		// Every change in the adapter's file list re-evaluates the empty tip.
		attachmentAdapter.setListener(new AttachmentAdapter.OnFilesChangedListener() {
			
			@Override
			public void onFilesChanged(ArrayList<FileInfo> files) {
				updateEmptyTip();
			}
		});
	}
	
	/**
	 * Exactly one of the empty tip and the list is visible: the tip when the adapter has no items,
	 * otherwise the list.
	 */
	private void updateEmptyTip(){
		if(attachmentAdapter != null){
			if(attachmentAdapter.getCount() == 0){
				emptyTip.setVisibility(View.VISIBLE);
				attachmentList.setVisibility(View.GONE);
			}else{
				emptyTip.setVisibility(View.GONE);
				attachmentList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 5:
			// Dialogs from onCreateDialog are created once per id and then reused by showDialog,
			// so this builder runs only on the first photo tap.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.collaboration_get_picture));

			builder.setNegativeButton(R.string.collaboration_album,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							cameraHelper.pickFromAlbum();
						}
					});

			builder.setPositiveButton(R.string.collaboration_take_photo,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							cameraHelper.takePhoto();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first branch tests the result code, not the request code, so any result of 100 or 20
        // just rebinds the adapter.
        if (resultCode == fileRequestCode || resultCode == recordRequestCode) {
            refreshAdapter();
        }else if(requestCode == 200 && resultCode == RESULT_OK){//拍照
        	try {
        		if(cameraHelper != null)
        			addPictureFile(cameraHelper.getPhotoPath());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if(requestCode == 400 && data != null){//相册
        	String path = "";
            if(cameraHelper != null){
            	try {
            		path = cameraHelper.getPathFromResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            	if(!StringUtils.isEmpty(path) && new File(path).isFile()){
            		addPictureFile(path);
            	}else{
            		ToastUtils.show(getString(R.string.collaboration_select_picture_fail));
            	}
            }
        }
    }

    /**
     * 添加一个附件
     */
    private void addPictureFile(String path){
    	// Blank paths are ignored; unlike scanFiles, only the file is set on the new FileInfo, not
    	// a display name.
    	if(StringUtils.isBlank(path))
			return;
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFile(new File(path));
		attachmentData.getCheckedFiles().add(fileInfo);
		refreshAdapter();
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in picker mode saves the selection and returns result 100, mirroring the toolbar
		// navigation path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromMoreActivity){
				attachmentData.clearData();
			}else{
				dataStack.put("attachmentData", attachmentData);
				Intent intent = new Intent();// 创建Intent对象
				this.setResult(100, intent);// 返回值
				this.finish();// 关闭界面
			}
			AddAttachmentsActivity.attachmentsPending = false;
		}
		// The key event is still passed to the superclass after the handling above.
		return super.onKeyDown(keyCode, event);// 返回上一层
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheManager.getInstance().clear();
		// Matches the registration condition in initData, so unregisterReceiver is called only for
		// a receiver that was registered.
		if(fromMoreActivity && fromDownloadManager){
			unregisterReceiver(downloadReceiver);
		}
		attachmentsPending = false;
	}
	
	private boolean fromDownloadManager = false;
	private boolean downloadFinished = false;
	private boolean downloadFinishedPending = false;
	public void registerDownloadReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("FINISH_DOWNLOAN");
		registerReceiver(downloadReceiver, filter);
	}
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both flags are set: downloadFinished for a resume that follows directly, pending so
			// onPause keeps the flag for the next resume.
			if(intent.getAction().equals("FINISH_DOWNLOAN")){
				downloadFinished = true;
				downloadFinishedPending = true;
			}
		}
	};

	private FEApplication getApp(Context context) {
		if (context == null) {
			return null;
		}

		// Assumes the context is an Activity; a null context returns null.
		return (FEApplication) ((Activity) context).getApplication();
	}

}
