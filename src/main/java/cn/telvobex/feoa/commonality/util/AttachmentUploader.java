/*
 * Uploads a FileRequest after decrypting any encrypted attachments into cache copies, then gates
 * the upload on total attachment size. uploadWithCallback builds an UploadTask, and its start()
 * splits the file list into plain paths and encrypted paths. Encrypted files are decrypted one at
 * a time, and each decryption callback resumes the queue. Once every path is readable, the list is
 * written back into the request. shouldUpload then blocks the request, asks for confirmation, or
 * lets dispatchRequest send it through ApiClient or the multipart uploader. With the default
 * callback, a success response opens the activity chosen by setTarget.
 */
package cn.telvobex.feoa.commonality.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.utility.crypto.CryptListener;
import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.http.HttpMultipartUpload;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ProgressCallback;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;
import cn.telvobex.feoa.location.LocationChooseWithSlideActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AttachmentUploader {
    /**
     * Activity opened after a successful default upload; null means no navigation.
     * navigateToTarget compares it by fully qualified class name.
     */
    private Class<?> targetClass;
    /**
     * List types whose integer values are posted in the refresh event, used only when the target
     * is the main activity.
     */
    private ArrayList<FEEnum.ListRequestType> messageTypes;
    private Context context;
    /**
     * One multipart uploader per instance, reused by every upload; cancel() acts on this shared
     * instance.
     */
    private HttpMultipartUpload uploader;
    /**
     * Reset by each uploadWithCallback call and checked after asynchronous decryption, so a cancel
     * during decryption stops the upload before it is dispatched.
     */
    private boolean cancelled = false;
    /**
     * When false, navigating to the location activity leaves its static refresh flag untouched;
     * defaults to true.
     */
    private boolean locationFlag = true;
    /**
     * Callback used by upload(). It forwards progress to the loading dialog, and it decides
     * between navigating and showing the server's error message.
     */
    ProgressCallback<ResponseContent> defaultCallback = new ProgressCallback<ResponseContent>() {
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            LoadingDialog.updateProgress(progress);
        }

        @Override
        public void onRequest(String msg, RequestContent request) {
            super.onRequest(msg, request);
        }

        @Override
        public void onSuccess(Response<ResponseContent> response) {
            ResponseContent rspContent = response.getRspContent();
            String errorCode = rspContent.getErrorCode();
            String errorMsg = rspContent.getErrorMessage();
            // Only the exact string "0" counts as success; a null or any other code falls to the
            // else branch and shows errorMsg.
            if ("0".equals(errorCode)) {
                ToastUtils.show(context.getString(R.string.message_operation_alert));
                navigateToTarget();
            } else {
                LoadingDialog.dismiss();
                ToastUtils.show(errorMsg);
            }
            super.onSuccess(response);
        }

        @Override
        public void onFailure(Throwable ex, String msg) {
            // Transport failures close the loading dialog without navigating.
            LoadingDialog.dismiss();
            super.onFailure(ex, msg);

        }
    };

    public AttachmentUploader(Context context) {
        this.context = context;
        uploader = new HttpMultipartUpload();
    }

    /**
     * Passes the callback unchanged to shouldUpload and dispatchRequest, so setTarget has an
     * effect only when the callback is defaultCallback.
     */
    public <T extends ResponseContent> void uploadWithCallback(FileRequest request, ProgressCallback<T> callback) {
        cancelled = false;
        new UploadTask(request, callback).start();
    }

    /**
     * Uses defaultCallback, so setTarget and setLocationFlag must be called before the response
     * arrives for navigation to happen.
     */
    public <T extends ResponseContent> void upload(FileRequest request) {
        uploadWithCallback(request, defaultCallback);
    }

    /**
     * Also wired to the loading dialog's cancel action. It stops an in-flight multipart upload and
     * blocks the dispatch that would follow decryption.
     */
    public void cancel() {
        cancelled = true;
        uploader.cancel();
    }

    /**
     * Returns true only when there are no files or AppInfo.totalSizeMb reports at most 1. Above 5
     * it closes the dialog, shows a toast and returns false. Between 1 and 5 it opens a
     * confirmation dialog that dispatches by itself, so it also returns false: a total of 3.2
     * opens the dialog and the caller does not dispatch.
     */
    private <T extends ResponseContent> boolean shouldUpload(FileRequest request, ProgressCallback<T> callback) {
        Boolean proceed = Boolean.TRUE;
        if (request.getFileContent() != null) {
            List<String> files = request.getFileContent().getFiles();
            if (files != null && files.size() != 0) {
                double totalSize = AppInfo.totalSizeMb(files);
                if (totalSize > 5) {
                    LoadingDialog.dismiss();
                    ToastUtils.show(context.getString(R.string.collaboration_attachment_over_6m));
                    proceed = Boolean.FALSE;
                } else if (totalSize > 1) {
                    showLargeAttachmentDialog(totalSize, request, callback);
                    proceed = Boolean.FALSE;
                }
            }
        }
        return proceed;
    }

    /**
     * Closes the loading dialog first, then notifies the target and brings it to the front; with
     * no target set it only dismisses.
     */
    private void navigateToTarget() {
        LoadingDialog.dismiss();

        if (targetClass != null) {
            if ("cn.telvobex.feoa.FEMainActivity".equals(targetClass.getName())) {
                // Converts each list type to its integer value and posts the list on EventBus, so
                // subscribers can refresh those message lists.
                if (messageTypes != null) {
                    int size = messageTypes.size();
                    List<Integer> types = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        types.add(messageTypes.get(i).getValue());
                    }
                    EventJPushRefreshProceedingMessage event = new EventJPushRefreshProceedingMessage();
                    event.types = types;
                    EventBus.getDefault().post(event);
                }
            } else if ("cn.telvobex.feoa.location.LocationChooseWithSlideActivity".equals(targetClass.getName())) {
                // Sets the location activity's static needRefresh flag before the activity is
                // started below.
                if (locationFlag)
                    LocationChooseWithSlideActivity.needRefresh = true;
            }


            Intent intent = new Intent(context, targetClass);
            // CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target in the task,
            // finishing the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the loading dialog again, because shouldUpload or the size dialog may have dismissed
     * it. Then it routes the request: with no files and a non-null request content, ApiClient
     * sends a plain request; otherwise the multipart uploader sends it.
     */
    private <T extends ResponseContent> void dispatchRequest(FileRequest request, ProgressCallback<T> callback) {
        LoadingDialog.showDefault(context);
        LoadingDialog.setCancelListener(new LoadingDialog.CancelCallback() {
            @Override
            public void onCancel() {
                cancel();
            }
        });
        RequestContent requestContent = request.getRequestContent();
        if (request.isFileEmpty() && requestContent != null) {
            ApiClient.sendRequest(requestContent, callback);
        } else {
            uploader.upload(request, callback);
        }
    }

    /**
     * Formats the size with two decimals, so 3.456 shows as "3.46". It closes the loading dialog
     * and asks the user: only the positive button dispatches, and the negative button drops the
     * request without calling the callback.
     */
    private <T extends ResponseContent> void showLargeAttachmentDialog(double totalSize, final FileRequest request, final ProgressCallback<T> callback) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String format = decimalFormat.format(totalSize);
        LoadingDialog.dismiss();
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.collaboration_attachment_size) + format + "M")
                .setTitle(context.getString(R.string.dialog_default_title))
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dispatchRequest(request, callback);

                    }
                })
                .setNegativeButton(R.string.collaboration_recorder_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Per-upload state for decrypting encrypted attachments before dispatch. pendingFiles is a
     * queue of encrypted paths still to process, consumed from index 0. uploadedPaths collects the
     * paths that will replace the request's file list.
     */
    class UploadTask {
        private FileRequest request;
        private ProgressCallback<? extends ResponseContent> callback;
        private ArrayList<String> pendingFiles = new ArrayList<>();
        private ArrayList<String> uploadedPaths = new ArrayList<>();
        /**
         * Null when the request has no file content or no file list; start() then dispatches
         * without the size gate.
         */
        private List<String> files;

        public <T extends ResponseContent> UploadTask(FileRequest request, ProgressCallback<T> callback) {
            this.request = request;
            this.callback = callback;
            if (request.getFileContent() != null && request.getFileContent().getFiles() != null) {
                files = request.getFileContent().getFiles();
            }
        }

        /**
         * Shared by every FileEncryptor this task creates, so each successful decryption resumes
         * draining pendingFiles; the encryption callbacks and decrypt progress do nothing.
         */
        CryptListener fileCryptoListener = new CryptListener() {
            @Override
            public void onEncrypError() {

            }

            @Override
            public void onEncrypSuccess() {

            }

            @Override
            public void onDecryptProgress(int progress) {

            }

            // Ends the chain: the remaining pending files are left unprocessed and nothing is
            // dispatched.
            @Override
            public void onDecryptError() {
                LoadingDialog.dismiss();
                ToastUtils.show("附件上传处理出错！");
            }

            @Override
            public void onDecryptSuccess(File file) {
                uploadedPaths.add(file.getPath());
                int size = pendingFiles.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        String path = pendingFiles.get(0);
                        pendingFiles.remove(0);
                        // The cache copy is keyed by file name only, e.g. "/sdcard/x/a.doc" maps
                        // to getCacheDir() + "/a.doc". Two encrypted files with the same name
                        // therefore share one cache file. A copy older than the encrypted file is
                        // decrypted again.
                        File cachedCopy = new File(AppInfo.getCacheDir() + path.substring(path.lastIndexOf("/"), path.length()));
                        if (!cachedCopy.exists() || cachedCopy.lastModified() < new File(path).lastModified()) {
                            FileEncryptor encryptor = new FileEncryptor();
                            encryptor.setListener(fileCryptoListener);
                            encryptor.decryptFile(path);
                            return;
                        } else {
                            uploadedPaths.add(cachedCopy.getPath());
                        }
                    }
                    // Reached only when no further decryption was started, so uploadedPaths now
                    // holds every file.
                    request.getFileContent().setFiles(uploadedPaths);
                    // The cancel flag is checked here because the user may have cancelled while
                    // decryption was running.
                    if (!cancelled && AttachmentUploader.this.shouldUpload(request, callback)) {
                        AttachmentUploader.this.dispatchRequest(request, callback);
                    }
                } else {
                    // The file just decrypted was the last pending one, so the list is complete.
                    request.getFileContent().setFiles(uploadedPaths);
                    if (!cancelled && AttachmentUploader.this.shouldUpload(request, callback)) {
                        AttachmentUploader.this.dispatchRequest(request, callback);
                    }
                }
            }
        };

        /**
         * Plain paths go straight into uploadedPaths, and encrypted paths are queued in
         * pendingFiles. As a result, plain files come first in the final list: for [a (encrypted),
         * b] the list becomes [b, cached copy of a].
         */
        public void start() {
            LoadingDialog.showDefault(context);
            LoadingDialog.setCancelListener(new LoadingDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    cancel();
                }
            });
            if (files != null && files.size() != 0) {
                for (int i = 0; i < files.size(); i++) {
                    String path = files.get(i);
                    if (FileEncryptor.isEncrypted(path)) {
                        pendingFiles.add(path);
                    } else {
                        uploadedPaths.add(path);
                    }
                }
                // Existing cache copies are reused without decrypting again, unless the
                // encrypted file is newer.
                if (pendingFiles.size() != 0) {
                    int size = pendingFiles.size();
                    for (int i = 0; i < size; i++) {
                        String path = pendingFiles.get(0);
                        pendingFiles.remove(0);
                        File cachedCopy = new File(AppInfo.getCacheDir() + path.substring(path.lastIndexOf("/"), path.length()));
                        if (!cachedCopy.exists() || cachedCopy.lastModified() < new File(path).lastModified()) {
                            FileEncryptor encryptor = new FileEncryptor();
                            encryptor.setListener(fileCryptoListener);
                            encryptor.decryptFile(path);
                            return;
                        } else {
                            uploadedPaths.add(cachedCopy.getPath());
                        }
                    }
                    // Every encrypted file had a current cache copy, so no decryption was started
                    // and the request is checked at once.
                    request.getFileContent().setFiles(uploadedPaths);
                    if (AttachmentUploader.this.shouldUpload(request, callback)) {
                        AttachmentUploader.this.dispatchRequest(request, callback);
                    }
                } else if (AttachmentUploader.this.shouldUpload(request, callback)) {
                    // With no encrypted files, the plain files pass the same size gate.
                    AttachmentUploader.this.dispatchRequest(request, callback);
                }
            } else {
                // No files: skip the size gate and send the request directly.
                AttachmentUploader.this.dispatchRequest(request, callback);
            }

        }
    }

    /**
     * Sets where defaultCallback navigates after a success, and which list types to announce when
     * the target is the main activity.
     */
    public void setTarget(Class<?> targetClass, ArrayList<FEEnum.ListRequestType> messageTypes) {
        this.targetClass = targetClass;
        this.messageTypes = messageTypes;
    }

    /**
     * Controls whether a location-activity target gets its needRefresh flag set before it is
     * opened.
     */
    public void setLocationFlag(boolean locationFlag) {
        this.locationFlag = locationFlag;
    }
}
