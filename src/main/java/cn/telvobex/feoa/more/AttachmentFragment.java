/*
 * Lists attachment files in one of two modes chosen by the arguments from newInstance. In the
 * "more" mode it scans the local attachment directory into the static fileManagerData and hides
 * the add buttons. When it also comes from the download manager, a broadcast receiver rescans the
 * directory after a finished download. Otherwise it restores earlier selected files from DataStack
 * and shows three buttons that add a document, a recording or a photo; results come back through
 * onActivityResult and are appended to the same static data. onCreateView builds the adapter, and
 * every change is pushed to it through refreshAdapter; DownLoadManagerTabActivity reads and clears
 * the static fields too.
 */
package cn.telvobex.feoa.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.adapter.AttachmentAdapter;
import cn.telvobex.feoa.collaboration.activity.FileManagerActivity;
import cn.telvobex.feoa.collaboration.activity.RecordActivity;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.collaboration.utility.HiddenFileFilter;
import cn.telvobex.feoa.commonality.view.ImageAndTextButton;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件管理选项
 *
 *
 */

public class AttachmentFragment extends Fragment implements View.OnClickListener {

    // 文件管理
    public static FileManagerData fileManagerData = new FileManagerData();
    /**
     * Static and overwritten by readArguments in every instance, so the most recently set-up
     * instance decides its value; DownLoadManagerTabActivity checks it on back before clearing
     * fileManagerData.
     */
    public static boolean fromMoreActivity;
    /**
     * Reset to false in onDestroy and when back is pressed in DownLoadManagerTabActivity.
     */
    public static boolean pending = false;
    // 返回以及跳转
    private final int requestCodeDoc = 100;
    /**
     * Request codes passed to startActivityForResult for the file manager and the recorder
     * screens.
     */
    private final int requestCodeRecord = 20;
    // 视图控件
    private View container;
    /**
     * Shown in place of the list when the adapter has no rows; updateEmptyView switches between
     * the two.
     */
    private View emptyTip; // 空视图
    // 选择按钮
    private ImageAndTextButton docButton; // 文档按钮
    private ImageAndTextButton recordButton; // 录音按钮
    private ImageAndTextButton imageButton; // 拍照按钮
    // 文件单列显式
    private ListView listView;
    private AttachmentAdapter adapter;
    /**
     * Created only when the photo button is clicked; the photo branches of onActivityResult call
     * it.
     */
    private BitmapUtils imageChooser; // 照片工具类
    // 是否从下载管理进入
    private boolean fromDownLoadManager = false;
    // 下载完成广播是否已注册
    private boolean finishReceiverRegistered = false;

    /**
     * The two keys written here must match readArguments exactly, spelling included; a fragment
     * created without this factory has no arguments for readArguments to read.
     */
    public static AttachmentFragment newInstance(boolean fromMoreActivity, boolean fromDownLoadManager) {
        AttachmentFragment attachmentFragment = new AttachmentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromMoreAcitivity", fromMoreActivity);
        bundle.putBoolean("FromDownLoadManager", fromDownLoadManager);
        attachmentFragment.setArguments(bundle);
        return attachmentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collaboration_addattachment, container, false);
        // Order matters: setupList needs the views found by bindViews, and bindListeners registers
        // a listener on the adapter that setupList creates.
        bindViews(view);
        setupList();
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the adapter the data that setupList prepared, either the scanned directory or the
        // restored selection.
        refreshAdapter();
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.addattachments_linearlayout);

        docButton = (ImageAndTextButton) view.findViewById(R.id.attac_doc);
        recordButton = (ImageAndTextButton) view.findViewById(R.id.attac_rec);
        imageButton = (ImageAndTextButton) view.findViewById(R.id.attac_img);

        listView = (ListView) view.findViewById(R.id.choose_on_att_list);

        emptyTip = view.findViewById(R.id.addattachment_list_empty_tip);

        View titleBar = view.findViewById(R.id.toolBar);
        // The embedded toolbar is hidden; the hosting screen supplies the title.
        titleBar.setVisibility(View.GONE);
    }

    private void setupList() {
        // 读取参数
        readArguments();
        if (fromMoreActivity) {
            // The attachment directories are set up before loadFiles scans them.
            AppInfo.initAttachmentDirs();
            // 加载文件
            loadFiles();

            if (fromDownLoadManager) {
                // Only the download-manager instance listens for finished downloads; onDestroy
                // unregisters it only if it was registered.
                registerFinishReceiver();
            }
        } else {
            // 恢复数据
            restoreData();

            showTypeButtons();
        }

        // 初始化适配器
        adapter = new AttachmentAdapter(getActivity());
        // 设置模式
        adapter.setDeleteLocalFiles(fromMoreActivity);
        listView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        // Passes the current static reference, so it is called again after every load, addition,
        // activity result or finished download.
        adapter.setFileManagerData(fileManagerData);
    }

    private void loadFiles() {
        if (fileManagerData != null) {
            fileManagerData.clearData();
        }

        // In this mode the add buttons stay hidden, so files can only be viewed or removed.
        container.setVisibility(View.GONE);

        // When the application's isEncrypt flag is true, the encrypted attachment directory is
        // scanned instead of the plain one.
        boolean isEncrypt = this.getFEApplication(getActivity()).isEncrypt;
        String path = isEncrypt ? AppInfo.getEncryptAttachmentPath() : AppInfo.getAttachmentPath();

        File file = new File(path);
        // mkdirs creates a missing directory; the exists check then skips scanning if it could not
        // be created.
        file.mkdirs();
        if (file.exists()) {
            // 扫描文件
            ArrayList<FileInfo> files = scanFiles(file);

            // 设置到文件管理器中
            fileManagerData.setCheckedFiles(files);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        fromMoreActivity = bundle.getBoolean("FromMoreAcitivity");
        fromDownLoadManager = bundle.getBoolean("FromDownLoadManager");
    }

    private void restoreData() {
        // 读取已选文件
        DataStack dataStack = DataStack.getInstance();
        // Without a stored "attachmentData" entry, the static fileManagerData keeps whatever value
        // it already held.
        if (dataStack.containsKey("attachmentData")) {
            fileManagerData = (FileManagerData) dataStack.get("attachmentData");
        }
    }

    private void showTypeButtons() {
        container.setVisibility(View.VISIBLE);

        // 文件
        docButton.setText(getString(R.string.choose_attachment_choosefile));
        // 录音
        recordButton.setText(getString(R.string.choose_attachment_record));
        // 照片
        imageButton.setText(getString(R.string.choose_attachment_photo));

        docButton.setBackground(R.drawable.message_dispose_btn_detail_bg);
        recordButton.setBackground(R.drawable.message_dispose_btn_detail_bg);
        imageButton.setBackground(R.drawable.message_dispose_btn_detail_bg);

        docButton.setText(getString(R.string.choose_attachment_choosefile));
        recordButton.setText(getString(R.string.choose_attachment_record));
        imageButton.setText(getString(R.string.choose_attachment_photo));

        docButton.setImage(R.drawable.file_icon);
        recordButton.setImage(R.drawable.voice_icon);
        imageButton.setImage(R.drawable.picture_icon);

        docButton.setTextColor(R.color.message_name_color);
        recordButton.setTextColor(R.color.message_name_color);
        imageButton.setTextColor(R.color.message_name_color);

        // View.setBackground only exists from API 16, so older devices clear the backgrounds with
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            docButton.setBackground(null);
            recordButton.setBackground(null);
            imageButton.setBackground(null);
        } else {
            docButton.setBackgroundDrawable(null);
            recordButton.setBackgroundDrawable(null);
            imageButton.setBackgroundDrawable(null);
        }
    }

    private ArrayList<FileInfo> scanFiles(File file) {
        ArrayList<FileInfo> files = new ArrayList<>();

        // 加载目录下面的文件
        File[] subFiles = file.listFiles(new HiddenFileFilter());

        if (subFiles != null) {
            for (File subFile : subFiles) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile(subFile);
                // The shown name is derived from the raw file name by AppInfo.getDisplayName;
                // addFile sets no such name.
                fileInfo.setFileName(AppInfo.getDisplayName(subFile.getName()));
                files.add(fileInfo);
            }
        }

        return files;
    }

    private void bindListeners() {
        docButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);

        // 列表事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // While delete mode is on, a tap leaves delete mode instead of opening the file.
                if (adapter.isDeleteMode()) {
                    adapter.exitDeleteMode();
                } else {
                    ((AttachMentControlView) view).openAttachment((FileInfo) adapter.getItem(position));
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A result of 0 enters delete mode at once; any other result delays it by 500 ms
                // on a Handler bound to the main thread.
                if (CacheManager.getInstance().stop() == 0) {
                    adapter.enterDeleteMode();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.enterDeleteMode();
                        }
                    }, 500);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        adapter.setListener(new AttachmentAdapter.OnFilesChangedListener() {
            @Override
            public void onFilesChanged(ArrayList<FileInfo> files) {
                // Keeps the empty tip in step whenever the adapter reports a changed file list.
                updateEmptyView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Copies the adapter's current data into the static field first, so changes made in the
        // list are carried to the next screen.
        if (adapter.getFileManagerData() != null) {
            fileManagerData = adapter.getFileManagerData();
        }
        intent.putExtra("fileManagerData", fileManagerData);

        CacheManager.getInstance().stop();
        switch (view.getId()) {
            case R.id.attac_doc:
                intent.setClass(getActivity(), FileManagerActivity.class);
                startActivityForResult(intent, requestCodeDoc);
                break;
            case R.id.attac_rec:
                intent.putExtra("fileManagerData", fileManagerData);
                intent.setClass(getActivity(), RecordActivity.class);
                startActivityForResult(intent, requestCodeRecord);
                break;
            case R.id.attac_img:

                // A new chooser is made for each photo click, and its result is handled in
                // onActivityResult.
                imageChooser = new BitmapUtils(getActivity());
                imageChooser.showChooser();

                break;
            default:
                break;
        }
    }

    private void updateEmptyView() {
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        // With 0 rows the tip is shown and the list hidden; with 1 or more rows it is the other
        // way round.
        if (count == 0) {
            emptyTip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == requestCodeDoc || resultCode == requestCodeRecord) {
            refreshAdapter();
        } else if (requestCode == BitmapUtils.REQUEST_TAKE_PHOTO) {
            // These three request codes come from the photo chooser started in onClick.
            imageChooser.onCaptureResult();
        } else if (requestCode == BitmapUtils.REQUEST_CROP_PHOTO) {
            // A crop result without data is ignored.
            if (data != null) {
                String path = imageChooser.getResultPath(data);
                addFile(path);
            }
        } else if (requestCode == BitmapUtils.REQUEST_PICK_ALBUM) {
            // A pick that returns no data ends here without a message.
            if (data == null) {
                return;
            }
            String path = imageChooser.getSelectedPath(data);
            // The chosen path must name an existing regular file; otherwise a failure toast is
            // shown and nothing is added.
            if (path != null && new File(path).isFile()) {
                addFile(path);
            } else {
                ToastUtils.show(getActivity().getString(R.string.collaboration_select_picture_fail));
            }
        }

    }

    /**
     * Appends without checking for duplicates, so adding the same path twice yields two entries.
     */
    private void addFile(String path) {
        // 设置到文件管理器中
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(new File(path));
        fileManagerData.getCheckedFiles().add(fileInfo);

        refreshAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache manager is stopped when the fragment is destroyed.
        CacheManager.getInstance().stop();
        // Only a registered receiver is unregistered.
        if (finishReceiverRegistered) {
            getActivity().unregisterReceiver(finishReceiver); // 注销
            finishReceiverRegistered = false;
        }
        // The shared flag is reset whenever the fragment is destroyed.
        pending = false;
    }

    /**
     * Registers on the host activity for the single action string and records that fact, so
     * onDestroy unregisters exactly once.
     */
    private void registerFinishReceiver() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("FINISH_DOWNLOAN");
        getActivity().registerReceiver(finishReceiver, finishFilter);
        finishReceiverRegistered = true;
    }

    /**
     * Returns null for a null context; otherwise the cast expects an Activity whose application is
     * FEApplication.
     */
    private FEApplication getFEApplication(Context context) {
        if (context == null) {
            return null;
        }
        return (FEApplication) ((Activity) context).getApplication();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; it rescans the directory
     * and then pushes the new list to the adapter.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("FINISH_DOWNLOAN")) {
                loadFiles();
                refreshAdapter();
            }
        }
    };
}
