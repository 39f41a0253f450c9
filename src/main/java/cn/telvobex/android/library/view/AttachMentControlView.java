/*
 * Shows one attachment in a FrameLayout whose ViewFlipper has two pages: page 0 holds the file
 * icon, name, type, size and download controls, and page 1 holds an audio player with a seek bar
 * and time labels. setViewInfo fills page 0 from a FileInfo. It checks the download dir and the
 * shared DownloadManager task, and attaches downloadListener so progress, errors and completion
 * update the bar. On completion onSuccess may encrypt the file, then passes it to an
 * OnGetDownloadFileListener. openAttachment either opens a local file through openFile, which
 * decrypts it through DecryptCallback when needed and then hands it to the IAppOffice SDK, an
 * ACTION_VIEW intent or playAudio, or starts the download. Playback uses ProgressMediaPlayer
 * instances held by CacheManager, and setPlayState reattaches this view to a player already
 * playing the same path.
 */
package cn.telvobex.android.library.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.utility.ProgressMediaPlayer;
import cn.telvobex.android.library.utility.TimeUtils;
import cn.telvobex.android.library.utility.crypto.CryptListener;
import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadInfo;
import cn.telvobex.android.library.utility.download.DownloadListener;
import cn.telvobex.android.library.utility.download.DownloadManager;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.FileIconResolver;
import cn.telvobex.feoa.collaboration.utility.FileExtensions;
import cn.telvobex.feoa.collaboration.utility.StringMatcher;
import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;

import com.kinggrid.iappoffice.IAppOffice;

import java.io.File;

/**
 * 附件播放控制view
 */
public class AttachMentControlView extends FrameLayout {

    /* 根据viewType确定该view所表现的样式 */
    private int viewType = 0;
    /**
     * Name taken from the FileInfo last passed to openFile, returned by getSaveFileName.
     */
    private String saveFileName;
    /**
     * Result of resolveFile for the last openFile call; it is null while decryption is still
     * running.
     */
    private File seekFile;
    /**
     * Id of the attachment last passed to openAttachment; left unchanged when that FileInfo has no
     * attachment.
     */
    private String attachmentId;

    // 文件控件
    private ImageView fileTypeIcon;
    private TextView fileNameView;
    private TextView fileTypeView;
    private TextView fileSizeView;
    private ProgressBar downloadProgressBar;
    private CheckBox downloadCheckBox;

    private TextView downloadProgressText;
    private DeleteButton deleteButton;

    // 视频音频播放控件
    private CheckBox playIcon;
    private SeekBar playSeekBar;
    private TextView playTimeView;
    private TextView totalTimeView;

    private Animation pushUpInAnimation;
    private Animation pushUpOutAnimation;

    private ViewFlipper flipper;

    /**
     * Replaced by the CacheManager's player in playAudio and setPlayState, so the listeners and
     * controls follow whichever player this view last took over.
     */
    private ProgressMediaPlayer player;
    /**
     * Shared manager from DownLoadService; every call here keys its tasks by attachment id.
     */
    private DownloadManager downloadService;
    /**
     * Server address from the logged-in user's info, put in front of each attachment href to form
     * the download URL.
     */
    private String baseUrl;

    /**
     * Last resumable flag reported by onProgress; the pause path and onError read it to decide
     * whether the shown progress drops to 0.
     */
    private boolean downloadResumable = true;
    /**
     * Mirrors the download CheckBox through its checked-change listener.
     */
    private boolean downloadChecked;
    /**
     * FileInfo this view last showed or started downloading; set by setViewInfo and
     * resumeDownloadState and read by the CheckBox click handler.
     */
    private FileInfo fileInfo;

    private OnGetDownloadFileListener onGetDownloadFileListener;
    /**
     * Assigned only after the init methods run, so it is null during construction; DecryptCallback
     * and onSuccess read it later.
     */
    private Context context = null;

    private IAppOffice appOffice;


    public String getSaveFileName() {
        return saveFileName;
    }

    public File getSeekFile() {
        return seekFile;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setIAppOffice(IAppOffice appOffice) {
        this.appOffice = appOffice;
    }

    /**
     * Called from downloadListener.onSuccess with the saved file, after any encryption and after
     * the view shows the finished state.
     */
    public interface OnGetDownloadFileListener {
        void onFileReady(File ready);
    }

    /**
     * Views are bound, then animated, then given listeners, because initListeners uses views bound
     * in initView. The context must be an Activity, since initView casts it to reach the
     * application.
     */
    public AttachMentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAnimations();
        initListeners();
        this.context = context;
    }

    public AttachMentControlView(Context context) {
        this(context, null);
    }

    private void initView() {
        // Inflated with no parent and then added, so the layout root becomes the single child of
        // this FrameLayout.
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.attachment_control, null);

        flipper = (ViewFlipper) view
                .findViewById(R.id.attachment_control_flipper);

        addView(view);

        bindFileViews(view);
        bindPlayViews(view);

        baseUrl = ((FEApplication) ((Activity) context).getApplication()).getUserInfo().getUrl();
        player = new ProgressMediaPlayer();
        downloadService = DownLoadService.getInstance();
        // Office files open in WPS through the office SDK when WPS is installed.
        setIAppOffice(new IAppOffice(context));
    }

    /**
     * Both flips, to the player page and back, use the same push-up pair.
     */
    private void initAnimations() {
        pushUpInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.attachment_control_push_up_in);
        pushUpOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.attachment_control_push_up_out);

        flipper.setInAnimation(pushUpInAnimation);
        flipper.setOutAnimation(pushUpOutAnimation);
    }

    private void bindPlayViews(View view) {
        playIcon = (CheckBox) view.findViewById(R.id.attachment_control_play_icon);
        playSeekBar = (SeekBar) view.findViewById(R.id.attachment_control_play_seekbar);
        playTimeView = (TextView) view.findViewById(R.id.attachment_control_play_playtime);
        totalTimeView = (TextView) view.findViewById(R.id.attachment_control_play_totaltime);
    }

    private void bindFileViews(View view) {
        fileTypeIcon = (ImageView) view
                .findViewById(R.id.attachment_control_file_type_icon);
        fileNameView = (TextView) view.findViewById(R.id.attachment_control_file_name);
        fileTypeView = (TextView) view.findViewById(R.id.attachment_control_file_type);
        fileSizeView = (TextView) view.findViewById(R.id.attachment_control_file_size);
        downloadCheckBox = (CheckBox) view
                .findViewById(R.id.attachment_control_dowload_checkbox);
        downloadProgressText = (TextView) view.findViewById(R.id.attachment_control_download_progress_nums);
        downloadProgressBar = (ProgressBar) view
                .findViewById(R.id.attachment_control_file_download_progressbar);
        deleteButton = (DeleteButton) view
                .findViewById(R.id.attachment_control_delete);
    }

    private void initListeners() {
        playIcon.setOnClickListener(new OnClickListener() {
            // The CheckBox has already toggled by the time onClick runs, so its new state chooses
            // between start and pause.
            @Override
            public void onClick(View v) {
                boolean checked = playIcon.isChecked();
                playIcon.setChecked(checked);
                if (null != player) {
                    if (checked) {
                        player.start();
                    } else {
                        player.pause();
                    }
                }
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The bar counts whole seconds while seekTo takes milliseconds, so progress 42 seeks
            // to 42000; drags made while paused are not applied.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != player && player.isPlaying()) {
                    player.seekTo(seekBar.getProgress() * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        downloadCheckBox.setOnClickListener(new OnClickListener() {

            // CompoundButton toggles and fires the checked-change listener before onClick, so
            // downloadChecked already holds the new state: true means the user just asked to
            // start, false means pause.
            @Override
            public void onClick(View v) {
                // Without a FileInfo or an attachment there is no task to drive, so the box is
                // forced back off and its controls are hidden.
                if (fileInfo == null) {
                    downloadCheckBox.setChecked(false);
                    setDownloadViewVisible(false);
                    setDownloadProgressText("");
                    return;
                }
                final Attachment attachment = fileInfo.getDetailAttachment();
                if (attachment == null) {
                    downloadCheckBox.setChecked(false);
                    setDownloadViewVisible(false);
                    setDownloadProgressText("");
                    return;
                }
                if (downloadChecked) {
                    // Adds the task when the manager has none for this attachment, then starts it.
                    resumeDownloadState(fileInfo);
                    return;
                }
                downloadCheckBox.setChecked(false);
                downloadService.pauseTask(attachment.getId());
                // After a pause, a task the last progress callback reported as not resumable has
                // its bar and percentage put back to 0.
                if (!downloadResumable) {
                    setDownloadProgress(0);
                }
            }
        });

        downloadCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        downloadChecked = isChecked;
                    }
                });
    }

    /**
     * Codes 10 and 20 show flipper page 0 and code 30 shows page 1; any other code is stored
     * without changing the display. A NullPointerException in any branch is logged and swallowed.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        try {
            if (viewType == 10) { // 附件类型
                // 如果要显示的视图并不是当前所显示的视图，就翻转至当前视图
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                resetDownloadViews();
            } else if (viewType == 20) { // 下载中
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                downloadProgressText.setVisibility(VISIBLE);
            } else if (viewType == 30) { // 播放类型
                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
                if (null != player) {
                    setPlayTotalTime(player.getDuration());
                    setPlayMaxProgress(player.getDuration());
                    player.start();
                }
            }
        } catch (NullPointerException e) {
            FELog.debugTag("AttachMent", "setViewType出错了" + e.getMessage());
        }
    }

    /**
     * 重设下载界面控件
     */
    private void resetDownloadViews() {
        // Clears the bar, box and percentage text and hides all three; setViewType(10) calls it so
        // a reused view starts clean.
        downloadProgressBar.setProgress(0);
        downloadCheckBox.setChecked(false);
        downloadProgressText.setText("");
        downloadProgressText.setVisibility(GONE);
        setDownloadViewVisible(false);
    }

    private void resetPlayer() {
        // Resets only the visible player controls; the player itself is neither paused nor
        // released here.
        if (null != player) {
            setPlayProgress(0);
            setPlayTime(0);
            playIcon.setChecked(false);
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setDeleteListener(DeleteButton.OnConfirmClickListener listener) {
        deleteButton.setOnConfirmClickListener(listener);
    }

    public void setFileTypeImage(int resId) {
        fileTypeIcon.setImageResource(resId);
    }

    public void setFileName(String name) {
        fileNameView.setVisibility(VISIBLE);
        fileNameView.setText(name);
    }

    /**
     * A null size hides the field instead of showing empty text.
     */
    public void setFileSize(String size) {
        if (null != size) {
            fileSizeView.setVisibility(VISIBLE);
            fileSizeView.setText(size);
        } else {
            fileSizeView.setVisibility(GONE);
        }
    }

    /**
     * A null type shows the unknown-type string; the field is made visible either way.
     */
    public void setFileType(String type) {
        fileTypeView.setVisibility(VISIBLE);
        if (type == null) {
            fileTypeView.setText(getContext().getResources().getString(R.string.util_unknow_type));
        } else {
            fileTypeView.setText(type);
        }
    }


    public void resumeDownloadState(FileInfo fileInfo) {
        // Stores the FileInfo even when it is null, then asks the manager to add a task whose URL
        // is baseUrl plus the attachment href.
        this.fileInfo = fileInfo;
        if (this.fileInfo==null){
            return;
        }
        Attachment attachment = fileInfo.getDetailAttachment();
        if (attachment == null) {
            return;
        }

        int addResult = downloadService.addTask(attachment.getId(), baseUrl + attachment.getHref(), attachment.getName());

        // Any result but -1 starts the task and shows the controls; -1 is handled as an already
        // finished download. The listener is registered in both cases.
        if (addResult != -1) {
            downloadService.startTask(attachment.getId());
            downloadCheckBox.setChecked(true);
            setDownloadViewVisible(true);
        } else if (addResult == -1) {
            onDownloadFinished();
        }
        registerDownloadListener(this.fileInfo, true);
    }

    /**
     * With isSet false the task's listener is cleared; with true the single downloadListener field
     * is attached to the task.
     */
    private void registerDownloadListener(FileInfo fileInfo, boolean isSet) {
        if (fileInfo == null) {
            return;
        }
        final Attachment attachment = fileInfo.getDetailAttachment();
        if (attachment == null || downloadService == null) {
            return;
        }
        if (!isSet) {
            downloadService.setTaskListener(attachment.getId(), null);
            return;
        }

        downloadService.setTaskListener(attachment.getId(), downloadListener);
    }

    private DownloadListener downloadListener = new DownloadListener() {
        // Size and bar maximum are taken from every progress callback, as the view may be reused.

        @Override
        public void onStart(DownloadTaskInfo task) {
        }

        // Sizes arrive in bytes and the bar works in KiB: a task at 1,572,864 of 6,291,456 bytes
        // gives progress 1536 and max 6144, shown as 25%. A null task sets progress 0 against the
        // old maximum.
        @Override
        public void onProgress(DownloadTaskInfo task, boolean resumable) {
            downloadResumable = resumable;
            int progress = task == null ? 0 : (int) (task.getDownLoadSize() / 1024);
            if (task != null) {
                int max = (int) (task.getFileSize() / 1024);
                setFileSize(AppInfo.formatFileSize(task.getFileSize()));
                setDownloadProgressMax(max);
            }
            setDownloadProgress(progress);
        }

        @Override
        public void onStop(DownloadTaskInfo task, boolean resumable) {
        }

        // Unchecking the box means the next click sets downloadChecked and resumes the task.
        @Override
        public void onError(DownloadTaskInfo task) {
            downloadCheckBox.setChecked(false);
            // A failed task that is not resumable has its progress reset to 0; a resumable one
            // keeps its last value.
            if (!downloadResumable) {
                setDownloadProgress(0);
            }
        }

        // Acts only when the reported path exists on disk. With the application's encryptDownloads
        // flag on, the file is encrypted at its saved path before the view shows completion, and
        // the ready listener receives that same File.
        @Override
        public void onSuccess(DownloadTaskInfo task) {
            if (task == null) {
                return;
            }
            File saveFile = new File(task.getFilePath());
            if (saveFile != null && saveFile.exists()) {
                // 如果是加密办法，给加密
                if (getFEApplication(context).encryptDownloads) {
                    FileEncryptor fileEncryptor = new FileEncryptor();
                    fileEncryptor.encryptFile(task.getFilePath());
                }
                onDownloadFinished();
                if (onGetDownloadFileListener != null) {
                    onGetDownloadFileListener.onFileReady(saveFile);
                }
            }
        }
    };

    public boolean isDownloadChecked() {
        return downloadChecked;
    }

    public void setOnGetDownloadFileListener(OnGetDownloadFileListener onGetDownloadFileListener) {
        this.onGetDownloadFileListener = onGetDownloadFileListener;
    }

    /**
     * Shows the finished text and hides the box and bar; the text view's own visibility is left as
     * it is.
     */
    public void onDownloadFinished() {
        Context context = getContext();
        setDownloadProgressText(context.getString(R.string.util_finish_download));
        downloadCheckBox.setChecked(false);
        setDownloadViewVisible(false);
    }

    public void setDownloadViewVisible(boolean isVisibile) {
        downloadCheckBox.setVisibility(isVisibile ? VISIBLE : GONE);
        downloadProgressBar.setVisibility(isVisibile ? VISIBLE : GONE);
    }

    /**
     * Skipped while max is 0, which also keeps the percentage from dividing by zero. With max 2048
     * and progress 512 the text reads 25%; integer division truncates, so 2047 of 2048 shows 99%.
     */
    public void setDownloadProgress(int progress) {
        if (downloadProgressBar.getMax() != 0) {
            downloadProgressBar.setProgress(progress);
            setDownloadProgressText((progress * 100) / downloadProgressBar.getMax() + "%");
        }
    }

    public void setDownloadProgressMax(int progressMax) {
        downloadProgressBar.setMax(progressMax);
    }

    public void setDownloadProgressText(String text) {
        downloadProgressText.setText(text);
    }

    public void setPlayButtonBackground(int resId) {
        playIcon.setBackgroundResource(resId);
    }

    /**
     * Converts milliseconds to seconds with truncation: 95400 gives a maximum of 95, matching the
     * second-based progress and seek.
     */
    public void setPlayMaxProgress(int miniSecond) {
        playSeekBar.setMax(miniSecond / 1000);
    }

    public void setPlayProgress(int progress) {
        playSeekBar.setProgress(progress);
    }

    /**
     * Takes seconds, as delivered by the player's progress callback.
     */
    public void setPlayTime(int seconds) {
        playTimeView.setVisibility(VISIBLE);
        playTimeView.setText(TimeUtils.formatTime(seconds));
    }

    /**
     * A zero duration hides the view but keeps its space, and its text is still set to the
     * formatted zero time.
     */
    public void setPlayTotalTime(int miniSecond) {
        if (miniSecond != 0) {
            totalTimeView.setVisibility(VISIBLE);
        } else {
            totalTimeView.setVisibility(INVISIBLE);
        }
        totalTimeView.setText(TimeUtils.formatTime(miniSecond / 1000));
    }

    public void setDeleteVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    /** ********************* 播放逻辑 ********************* **/
    public void openAttachment(final FileInfo info) {
        // The expected local copy is the download dir plus "/(", the file tag, ")" and the saved
        // name, and it is adopted only when info has no file yet. An existing file opens at once.
        // Otherwise, if the box is not checked, the download starts and the ready listener only
        // stores the finished file in info, so a later call opens it. While the box is checked
        // nothing happens.
        if (null == info) {
            return;
        }
        File file = null;
        final Attachment attachment = info.getDetailAttachment();
        if (null != attachment) {
            attachmentId = attachment.getId();
            String name = DownLoadFileNameTableUtils.getSaveName(attachment.getId(), attachment.getName());
            String id = attachment.getId();
            String localPath = AppInfo.getDownloadDir() + "/("
                    + AppInfo.getFileTag(id) + ")" + name;
            file = new File(localPath);
            if (info.getFile() == null && file.exists()) {
                info.setFile(file);
            }
        }

        if (info.getFile() != null && info.getFile().exists()) {
            openFile(info);
        } else if (attachment != null && !isDownloadChecked()) {
            //没有下载当前点击的附件,开始下载
            resumeDownloadState(info);
            setOnGetDownloadFileListener(new OnGetDownloadFileListener() {
                @Override
                public void onFileReady(File ready) {
                    if (ready != null && ready.exists()) {
                        info.setFile(ready);
                    }
                }
            });
        }
    }


    /**
     * Encrypted sources map to a file in the download dir with the same last path segment, so a
     * path ending in /x.doc gives downloadDir + "/x.doc". If that file exists it is returned.
     * Otherwise decryption starts with a DecryptCallback and null is returned. Unencrypted files
     * come straight from info.
     */
    public File resolveFile(FileInfo info) {
        File file = null;
        // 如果是加密文件
        if (FileEncryptor.isEncrypted(info.getPath())) {
            // 获取保存路径
            String tempPath = info.getPath().substring(info.getPath().lastIndexOf("/"),
                    info.getPath().length());
            String path = AppInfo.getDownloadDir() + tempPath;
            file = new File(path);

            // 如果不存在则通过解密获取
            if (!file.exists()) {
                DecryptCallback decryptCallback = new DecryptCallback(info);
                FileEncryptor encryptor = new FileEncryptor();
                encryptor.setListener(decryptCallback);
                encryptor.decryptFile(info.getPath());
                file = null;
            }
        } else {
            file = info.getFile();
        }
        return file;
    }

    public void openFile(FileInfo info) {
        seekFile = resolveFile(info);
        if (seekFile == null) {
            // Decryption may still be running; DecryptCallback opens the file when it is ready.
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            //补上FLAG_ACTIVITY_NEW_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "*/*";
            saveFileName = info.getFileName();
            if (saveFileName != null && saveFileName.contains(".")) {
                String extension = saveFileName.substring(saveFileName.lastIndexOf("."));
                if (canOpenWithWps(extension)) {
                    openWithWps(seekFile, extension);
                } else {
                    if (StringMatcher.containsIgnoreCase(extension, FileExtensions.imageExtensions)) {
                        type = "image/*";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.documentExtensions)) {
                        type = "application/msword";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.pdfExtensions)) {
                        type = "application/pdf";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.apkExtensions)) {
                        type = "application/vnd.android.package-archive";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.rarExtensions)) {
                        type = "application/rar";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.zipExtensions)) {
                        type = "application/zip";
                    } else if (StringMatcher.containsIgnoreCase(extension, FileExtensions.audioExtensions)) {
                        playAudio(seekFile.getPath());
                        return;
                    }

                    intent.setDataAndType(Uri.fromFile(seekFile), type);
                    ((Activity) getContext()).startActivity(intent);
                }
            } else {
                ToastUtils.show(getContext().getResources().getString(R.string.check_attachment_no_format));
            }
        } catch (Exception e) {
            ToastUtils.show(getContext().getResources().getString(R.string.attachmentcontrolview_prompt_install_soft));
            e.printStackTrace();
        }
    }


    /**
     * True only when an IAppOffice is set, it reports its office app installed, and the extension
     * is in FileExtensions.officeExtensions.
     */
    private boolean canOpenWithWps(String extension) {
        boolean wpsInstalled = false;
        boolean officeType = false;
        if (appOffice != null) {
            wpsInstalled = appOffice.isWPSInstalled();
            FELog.infoTag("DetailAttachmentFragment", "-->>>>init:-code1:" + wpsInstalled);
            officeType = isWpsFileType(extension);
            FELog.infoTag("DetailAttachmentFragment", "-->>>>init:-code2:" + officeType);
        }
        if (appOffice == null || !wpsInstalled || !officeType) {
            return false;
        }
        return true;
    }

    /**
     * Passes the extension, the stored user's name when a user row exists, and the file path to
     * the SDK before opening; no intent is used on this path.
     */
    private void openWithWps(File file, String extension) {

        if (appOffice == null) {
            return;
        }
        appOffice.setFileType(extension);
        UserBean userBean = UserTableUtils.find();
        if (userBean != null) {
            appOffice.setUserName(userBean.getUserName());
        }
        appOffice.setFileName(file.getPath());
        FELog.infoTag("DetailAttachmentFragment", "-->>>>init:-code4:" + file.getPath());
        appOffice.appOpen(true);
    }

    private boolean isWpsFileType(String extension) {
        return StringMatcher.containsIgnoreCase(extension, FileExtensions.officeExtensions);
    }


    /**
     * Shows a horizontal progress dialog as soon as it is built, before decryption begins, and
     * dismisses it on either outcome. On success the decrypted file is stored in info and openFile
     * runs again to show it. The encryption callbacks do nothing here.
     */
    class DecryptCallback implements CryptListener {
        private FileInfo info;
        private ProgressDialog dialog;

        public DecryptCallback(FileInfo fileInfo) {
            info = fileInfo;
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("文件解密处理");
            dialog.show();
        }

        @Override
        public void onEncrypError() {
        }

        @Override
        public void onEncrypSuccess() {
        }

        @Override
        public void onDecryptProgress(int progress) {
            dialog.setProgress(progress);
        }

        @Override
        public void onDecryptError() {
            dialog.dismiss();
        }

        @Override
        public void onDecryptSuccess(File file) {
            dialog.dismiss();
            info.setFile(file);
            openFile(info);
        }
    }

    /**
     * 设置播放器事件监听器
     *
     * @param set
     */
    private void setPlayerListeners(boolean set) {
        // Attaches or detaches the completion and progress listeners together, on whichever player
        // is current.
        if (null == player) {
            return;
        }
        if (set) {
            player.setOnCompletionListener(completionListener);
            player.setProgressListener(playerListener);
        } else {
            player.setOnCompletionListener(null);
            player.setProgressListener(null);
        }
    }

    /**
     * Other cached players are stopped first. CacheManager then returns the player for this path,
     * given the current one, and it becomes this view's player. setViewType(30) comes last because
     * it reads the duration and starts playback.
     */
    public void playAudio(String path) {
        if (null == path || null == player || !ProgressMediaPlayer.isAudioFile(path)) {
            return;
        }
        CacheManager.getInstance().stopAll();
        player = CacheManager.getInstance().getPlayer(path, player);
        setPlayerListeners(true);
        player.prepareSource(path);

        // 设置播放器显示
        setViewType(30);
    }

    /**
     * Rebuilds the display for a reused view: page 0 is shown with the download controls reset,
     * and the task listener for this attachment is cleared before its state is restored.
     */
    public void setViewInfo(FileInfo info) {
        if (null == info) {
            return;
        }
        fileInfo = info;
        setViewType(10);
        setFileTypeImage((FileIconResolver.getIcon(fileInfo.getType())));
        Attachment attachment = fileInfo.getDetailAttachment();
        String name = null;
        String size = null;
        setFileType(fileInfo.getType());
        registerDownloadListener(fileInfo, false);
        // A remote attachment is resolved in order. A saved local file with no task is adopted and
        // shown as finished. An existing task restores its KiB progress, reattaches the listener
        // and resumes unless paused. Otherwise a linked document gets the link icon and type. A
        // FileInfo that is local but has no file skips all of this.
        if (fileInfo.getFile() == null || !fileInfo.isLocalFile()) { //没有检查到本地文件,或者文件不是本地文件
            if (!fileInfo.isLocalFile() && attachment != null) { //文件不是本地文件
                name = attachment.getName();
                String saveName = DownLoadFileNameTableUtils.getSaveName(attachment.getId(), attachment.getName());
                size = attachment.getSize();
                String id = attachment.getId();
                DownloadInfo taskInfo = downloadService.getTaskItem(id);
                File localFile = AppInfo.findLocalFile(id, saveName);
                setViewType(20);
                if (localFile != null && taskInfo == null) {//检查到本地保存的文件
                    fileInfo.setFile(localFile);
                    size = fileInfo.getSize();
                    fileInfo.setType(AppInfo.getFileType(name));
                    onDownloadFinished();
                } else if (taskInfo != null) {//没检查到本地保存的文件, 检查到下载列表存在对应此文件的任务
                    // Bytes are converted to KiB: 3,145,728 downloaded of 10,485,760 gives 3072 of
                    // 10240, shown as 30%.
                    int now = (int) (taskInfo.getDownloadedBytes() / 1024);
                    int total = (int) (taskInfo.getTotalBytes() / 1024);
                    size = AppInfo.formatFileSize(taskInfo.getTotalBytes());
                    setDownloadProgressMax(total);
                    setDownloadProgress(now);
                    registerDownloadListener(fileInfo, true);
                    if (!taskInfo.isPaused()) {
                        resumeDownloadState(fileInfo);
                    } else {
                        downloadCheckBox.setChecked(false);
                    }
                    setDownloadViewVisible(true);
                } else if (attachment.isAssociateMatters()) {// 关联文档
                    setFileTypeImage(R.drawable.attachment_icon_link_fe);
                    // Cleared here, but the empty-size fallback below then takes
                    // fileInfo.getSize().
                    size = null;
                    setFileType(getContext().getResources().getString(R.string.collaboration_associate_collaboration));
                }
            }
        } else { //是本地文件
            // A file missing from disk returns before the name, size and play state are set.
            size = fileInfo.getSize();
            File file = new File(fileInfo.getPath());
            if (!file.exists()) {
                return;
            }
            String fileName = file.getName();
            String serverName = "";
            // A name that starts with a parenthesised part, such as (abc)report.doc, gives
            // serverName abc for getShowName; any other name leaves it empty.
            if (fileName.contains("(") && fileName.contains(")") && fileName.indexOf("(") == 0) {
                serverName = fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")"));
            }
            name = DownLoadFileNameTableUtils.getShowName(serverName, fileName);
        }

        // Covers both a missing and an empty size string.
        if (size == null || "".equals(size)) {
            size = fileInfo.getSize();
        }

        setFileName(name);
        setFileSize(size);
        // 设置播放状态
        setPlayState(fileInfo);
    }

    /**
     * 设置播放状态
     *
     * @param info 文件信息
     */
    private void setPlayState(FileInfo info) {
        // Reattaches only when CacheManager holds a player for this path that is playing an audio
        // file; this view then swaps to that player and shows page 1. Every other case detaches
        // the listeners from the current player.
        if (null == info) {
            return;
        }

        CacheManager cache = CacheManager.getInstance();
        String path = info.getPath();
        if (null == path) {
            setPlayerListeners(false);

        } else {
            ProgressMediaPlayer cachedPlayer = cache.findPlayer(path);
            // 判断该文件是否正在播放
            if (null == cachedPlayer || !cachedPlayer.isPlaying() || !ProgressMediaPlayer.isAudioFile(path)) {
                setPlayerListeners(false);
                return;
            }

            // 为了保证本类实例的播放器和缓存中的同一，采用替换法
            player = cachedPlayer;
            setPlayerListeners(true);
            setViewType(30);
        }
    }

    /**
     * Type 2 carries seconds for the seek bar and time text and forces the play icon on. Type 0
     * resets the controls and returns to page 0. Type 1 turns the icon off, and other types are
     * ignored.
     */
    ProgressMediaPlayer.ProgressListener playerListener = new ProgressMediaPlayer.ProgressListener() {

        @Override
        public void onProgress(int type, int progress) {
            switch (type) {
                case 2: // 播放进度
                    playSeekBar.setProgress(progress);
                    setPlayTime(progress);
                    if (!playIcon.isChecked()) {
                        playIcon.setChecked(true);
                    }
                    break;

                case 0: // 重置播放器并切回附件视图
                    FELog.debug(fileInfo.getPath());
                    resetPlayer();
                    setViewType(10);
                    break;

                case 1:
                    if (playIcon.isChecked()) {
                        playIcon.setChecked(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Flips straight to page 0 without the download resets that setViewType(10) performs.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            resetPlayer();
            flipper.setDisplayedChild(0);
        }
    };

    /**
     * Returns null for a null context; any other context must be an Activity for the cast.
     */
    private static FEApplication getFEApplication(Context context) {
        if (context == null)
            return null;
        return (FEApplication) ((Activity) context).getApplication();
    }
}
