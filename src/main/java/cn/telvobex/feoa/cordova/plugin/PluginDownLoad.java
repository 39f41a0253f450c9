/*
 * Cordova plugin that downloads a file named by the web page into the app's download folder, using
 * the shared DownloadManager. execute reads the URL, name, id and type, then startDownload builds
 * the target path and checks that it stays inside the folder. It then asks the manager for the
 * task state and adds a new task, resumes a stopped one, or offers to open a file that already
 * exists. The shared listener is attached per task. On success it optionally encrypts the file,
 * shows a toast and asks whether to open it. The fields filePath, fileType and callbackContext are
 * overwritten on every call.
 */
package cn.telvobex.feoa.cordova.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadListener;
import cn.telvobex.android.library.utility.download.DownloadManager;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.utility.AppInfo;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginDownLoad extends CordovaPlugin {

    private DownloadManager downloadManager;
    private boolean isDownloading;
    private static final String ACTION = "FileDownload";
    private String filePath = null;
    private CallbackContext callbackContext;
    /**
     * Taken from the fourth argument. It is appended as given when a long name is cut short.
     */
    private String fileType = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext context) throws JSONException {
        this.callbackContext = context;
        if (action.equals(ACTION)) {
            String fileUrl = args.getString(0);
            String filename = args.getString(1);
            String id = args.getString(2);
            fileType = args.getString(3);
            // Names longer than 40 characters keep their first 40 and get fileType added. A
            // 50-character name with type ".pdf" becomes 44 characters.
            if (filename.length() > 40) {
                filename = filename.substring(0, 40) + fileType;
            }
            startDownload(fileUrl, filename, id);
            FELog.debugTag("ddd", "fileUrl::" + fileUrl + "---filename-- >" + filename + "--id---" + id);
        }

        return true;
    }

    private void startDownload(final String serverUrl, String filename, final String id) {

        // Any null or empty argument ends the call silently. The page gets no callback and no
        // listener is attached.
        if (serverUrl == null || filename == null || id == null) {
            return;
        }
        if (serverUrl.equals("") || filename.equals("") || id.equals("")) {
            return;
        }
        downloadManager = DownLoadService.getDownloadManager();
        String downloadPath = AppInfo.getDownloadPath();
        // The file is stored as downloadPath + "/(" + taskId + ")" + filename, so two tasks with
        // the same file name do not collide.
        filePath = downloadPath + "/(" + AppInfo.getTaskId(id) + ")"
                + filename;// 存文件的路径
        // Rejects names such as "../x" that would resolve outside the download folder once
        // canonicalised.
        if (!isInsideFolder(downloadPath, filePath)) {
            return;
        }
        boolean taskActive = downloadManager.isTaskActive(id);
        // Only three states are handled: 1 adds a new task, -1 offers to open the file already at
        // filePath, and 0 restarts the task when it is not active. Any other value only attaches
        // the listener.
        int downloadState = downloadManager.checkTaskState(id, filename, filePath);
        System.out.println("downloadState:" + downloadState);
        if (downloadState == 1) {// 去下载
            downloadManager.addTaskWithPath(id, serverUrl, filename, filePath);
        } else {// 正在下载，已经下载最后手续
            if (downloadState == -1) {
                final File file = new File(filePath);
                if (file != null && file.exists()) {
                    // execute runs on the page's bridge thread; the dialog needs the main thread.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            offerToOpen(file);
                        }
                    });
                }
            } else if (downloadState == 0 && !taskActive) {
                // 下载中
                downloadManager.startTask(id);
            }
        }
        // Runs for every state, including -1, so the same listener follows whichever task the id
        // names.
        downloadManager.setTaskListener(id, downLoadListener);

    }

    /**
     * One listener instance serves all tasks. Progress, stop and start events are ignored.
     */
    private DownloadListener downLoadListener = new DownloadListener() {

        @Override
        public void onProgress(DownloadTaskInfo task, boolean isWifiChange) {

        }

        @Override
        public void onStop(DownloadTaskInfo task, boolean forceStop) {

        }

        @Override
        public void onStart(DownloadTaskInfo task) {
        }

        @Override
        public void onSuccess(DownloadTaskInfo task) {

            String taskFilePath = null;

            if (task == null) {
                return;
            } else {
                taskFilePath = task.getFilePath();
            }
            File file = new File(task.getFilePath());

            if (file == null || !file.exists()) {
                return;
            }

            // When the application-wide flag is set, the file is encrypted at its own path before
            // the user is offered to open it.
            if (PluginDownLoad.getFEApplication(cordova.getActivity()).fileEncryptEnabled) {
                new FileEncryptor().encryptFile(taskFilePath);
            }

            // The toast text is the display name, a full-width comma, then the finished-download
            // string.
            String tipName = AppInfo.getDisplayName(file.getName())
                    + "，" + cordova.getActivity().getString(
                    R.string.util_finish_download);
            ToastUtils.show(tipName);
            offerToOpen(file);
        }

        /**
         * 下载失败
         */
        @Override
        public void onError(DownloadTaskInfo task) {
            // Failure only shows a toast. The page is not told.
            Resources resources = cordova.getActivity().getResources();
            ToastUtils.show(resources
                    .getString(R.string.util_download_failed));
        }
    };

    /**
     * A trailing separator is added to the canonical base so that a sibling folder is not taken as
     * inside it. With base "/dl", the path "/dl2/a" does not match the prefix "/dl/". An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // 获取FEApplication
    private static FEApplication getFEApplication(Context activity) {
        if (activity == null) return null;
        // The cast assumes the context is an Activity.
        return (FEApplication) ((Activity) activity).getApplication();
    }

    /**
     * The OK button wraps the file in a FileInfo and hands it to AttachMentControlView to open.
     * Cancel only closes the dialog.
     */
    protected void offerToOpen(final File file) {
        final Context context = cordova.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
        builder.setTitle(context.getResources().getString(R.string.dialog_default_title));
        builder.setMessage(context.getResources().getString(R.string.downlowned_or_see));
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttachMentControlView attachMentControlView = new AttachMentControlView(cordova.getActivity());
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile(file);
                attachMentControlView.openFile(fileInfo);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_default_cancel_button_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
