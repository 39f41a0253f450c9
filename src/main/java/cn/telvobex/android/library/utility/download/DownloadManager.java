/*
 * Keeps the list of download tasks for one task group and lets callers add, start, pause, cancel
 * and query them by file id. loadGroup rebuilds the list from tasks stored by DownloadDataKeeper,
 * and addTask or addTaskWithPath append new ones after checking for duplicates and existing files.
 * Every task is given one five-thread executor and one completion listener that drops the matching
 * task from the list when it reports completion. The paused flag set through setPaused is handed
 * to each task created afterwards.
 */
package cn.telvobex.android.library.utility.download;

import android.content.Context;

import cn.telvobex.android.library.utility.download.store.DownloadDataKeeper;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private Context context;

    private ThreadPoolExecutor executor;

    private ArrayList<DownloadTask> workers;

    /**
     * Stored as the user id of new tasks; null makes loadTasks read every stored task.
     */
    private String taskGroup;

    private final int maxTasks = 5;

    private DownloadTask.CompleteListener workerListener = null;

    /**
     * Handed to each new task; setPaused only reacts to it turning true.
     */
    private boolean paused = false;

    public DownloadManager(Context context) {
        this.context = context;
        initExecutor(context);
    }

    private void initExecutor(Context context) {
        // Core and maximum sizes are both 5, so the pool never grows past five threads and the 30
        // second idle timeout has no extra threads to end; more than 2000 queued runnables are
        // rejected by the default policy.
        this.executor = new ThreadPoolExecutor(maxTasks, maxTasks, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(2000));

        this.workerListener = new DownloadTask.CompleteListener() {
            @Override
            public void onComplete(String taskId) {
                int len = DownloadManager.this.workers.size();
                // Removes only the first match; the break also avoids reading past the shortened
                // list.
                for (int i = 0; i < len; i++) {
                    DownloadTask worker = DownloadManager.this.workers.get(i);
                    if (worker.getFileId().equals(taskId)) {
                        DownloadManager.this.workers.remove(worker);
                        break;
                    }
                }
            }
        };
        // An empty list lets the other methods work before loadGroup is called.
        this.workers = new ArrayList();
    }

    private void loadTasks(Context context, String taskGroup) {
        // Earlier workers are dropped from the list without being stopped or cancelled.
        this.workers = new ArrayList();

        DownloadDataKeeper dataKeeper = new DownloadDataKeeper();
        ArrayList<DownloadTaskInfo> taskArray = null;

        if (taskGroup == null) {
            taskArray = dataKeeper.loadAllTasks();
        } else {
            taskArray = dataKeeper.loadTasksByUser(taskGroup);
        }
        if (taskArray.size() > 0) {
            int taskLength = taskArray.size();
            for (int i = 0; i < taskLength; i++) {
                DownloadTaskInfo downloadData = taskArray.get(i);

                // Restored tasks pass false as the last argument, whereas addTaskWithPath passes
                // true.
                DownloadTask task = new DownloadTask(context, downloadData, this.executor, taskGroup, this.paused, false);

                task.setCompleteListener(this.workerListener);

                this.workers.add(task);
            }
        }
    }

    public void setPaused(boolean paused) {
        // Only a change from false to true marks the current tasks resumable; setting false
        // changes no task.
        if ((!this.paused) && (paused)) {
            int len = this.workers.size();
            for (int i = 0; i < len; i++) {
                DownloadTask task = this.workers.get(i);
                task.setResumable(true);
            }
        }
        this.paused = paused;
    }

    public void loadGroup(String taskGroup) {
        this.taskGroup = taskGroup;

        loadTasks(this.context, taskGroup);
    }

    public int addTask(String fileId, String url, String title) {
        return addTaskWithPath(fileId, url, title, null);
    }

    /**
     * @return 1 添加成功，0 任务已存在，-1 文件已下载
     */
    public int addTaskWithPath(String fileId, String url, String title, String savePath) {
        int ret = 1;
        if (fileId == null) {
            // With no id the title becomes the id, so two id-less files with the same title count
            // as one task.
            fileId = title;
        }
        // The title is recorded before the duplicate check, so it is stored even when no task is
        // added.
        DownLoadFileNameTableUtils.setFileName(AppInfo.getFileKey(fileId), title);

        ret = checkTaskState(fileId, title, savePath);
        if (ret == 1) {
            DownloadTaskInfo download_info = new DownloadTaskInfo();

            download_info.setUserId(this.taskGroup);
            download_info.setDownLoadSize(0L);
            download_info.setFileSize(0L);
            download_info.setTaskId(fileId);
            download_info.setFileName(title);
            download_info.setUrl(url);
            if (StringUtils.isBlank(savePath)) {
                String fileName = DownLoadFileNameTableUtils.getSaveName(fileId, title);
                // E.g. <dir>/(<key>)<name>; checkTaskState builds the same path to detect a
                // finished download.
                download_info.setFilePath(AppInfo.getDownloadDir() + "/(" + AppInfo.getFileKey(fileId) + ")" + fileName);
            } else {
                download_info.setFilePath(savePath);
            }
            DownloadTask task = new DownloadTask(this.context, download_info, this.executor, this.taskGroup, this.paused, true);

            task.setCompleteListener(this.workerListener);

            this.workers.add(task);
            // A task added while paused is marked resumable like those paused by setPaused.
            if (this.paused)
                task.setResumable(true);
            else {
                task.setResumable(false);
            }
            task.start();
        }
        return ret;
    }

    /**
     * Returns 0 when a listed worker has this id, else -1 when the target file exists, else 1; the
     * id check wins even if the file exists.
     */
    public int checkTaskState(String taskId, String title, String savePath) {
        int ret = 1;
        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            if (task.getFileId().equals(taskId)) {
                ret = 0;
                break;
            }
        }
        if (ret != 0) {
            if (savePath == null) {
                String path = AppInfo.getDownloadDir() + "/(" + AppInfo.getFileKey(taskId) + ")" + DownLoadFileNameTableUtils.getSaveName(taskId, title);
                File file = new File(path);
                if (file.exists())
                    ret = -1;
            } else {
                File file = new File(savePath);
                if (file.exists()) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    public void removeTask(String fileId) {
        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            if (task.getFileId().equals(fileId)) {
                // Cancels before removing; the break is needed because removal shortens the list
                // while len stays fixed.
                task.cancel();
                this.workers.remove(task);
                break;
            }
        }
    }

    public ArrayList<DownloadInfo> getItems() {
        ArrayList downloadItems = new ArrayList();

        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            DownloadTaskInfo download_info = task.getRequest();
            DownloadInfo item = new DownloadInfo();
            item.setSavePath(DownLoadFileNameTableUtils.getSaveName(download_info.getTaskId(), download_info.getFileName()));

            item.setPaused(task.isDownloading());
            item.setTaskId(download_info.getTaskId());
            item.setDownloadedBytes(download_info.getDownLoadSize());
            if ((download_info != null) && (download_info.getFileSize() != 0L))
                item.setStatus((int) (100L * download_info.getDownLoadSize() / download_info.getFileSize()));
            downloadItems.add(item);
        }
        return downloadItems;
    }

    public void startTask(String taskTag) {
        int len = this.workers.size();

        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            if (task.getFileId().equals(taskTag)) {
                // Only the first worker with this id is started; an unknown id does nothing.
                task.start();
                break;
            }
        }
    }

    public void pauseTask(String taskTag) {
        int len = this.workers.size();

        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            if (task.getFileId().equals(taskTag)) {
                task.stop();
                break;
            }
        }
    }

    public void pauseAll() {
        int len = this.workers.size();

        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            task.stop();
        }
    }

    public void setTaskListener(String fileId, DownloadListener listener) {
        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            if (task.getFileId().equals(fileId)) {
                // Stored under the key "private", apart from the "public" key that the global
                // listener methods set and remove.
                task.addListener("private", listener);

                break;
            }
        }
    }

    /**
     * Reaches only tasks in the list now; tasks added or loaded later do not get it.
     */
    public void setGlobalListener(DownloadListener listener) {
        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            task.addListener("public", listener);
        }
    }

    public void removeGlobalListener() {
        int len = this.workers.size();
        for (int i = 0; i < len; i++) {
            DownloadTask task = this.workers.get(i);
            task.removeListener("public");
        }
    }

    public boolean isTaskActive(String fileId) {
        boolean active = false;
        // False when no worker has this id.
        DownloadTask task = findWorker(fileId);
        if (task != null) {
            active = task.isDownloading();
        }
        return active;
    }

    private DownloadTask findWorker(String taskId) {
        DownloadTask worker = null;
        for (int i = 0; i < this.workers.size(); i++) {
            worker = this.workers.get(i);
            // A null id matches nothing, so the method returns null.
            if ((taskId != null) && (taskId.equals(worker.getFileId())))
                break;
            // Cleared so a loop that finds no match returns null.
            worker = null;
        }

        return worker;
    }

    public DownloadInfo getTaskItem(String fileId) {
        DownloadInfo wrapper = null;

        DownloadTask worker = findWorker(fileId);
        if (worker != null) {
            DownloadTaskInfo data = worker.getRequest();
            if (data != null) {
                wrapper = new DownloadInfo();
                String saveName = DownLoadFileNameTableUtils.getSaveName(data.getTaskId(), data.getFileName());

                wrapper.setSavePath(saveName);

                // Paused is reported as the opposite of isDownloading.
                wrapper.setPaused(!worker.isDownloading());
                wrapper.setTaskId(data.getTaskId());
                wrapper.setTotalBytes(data.getFileSize());
                wrapper.setDownloadedBytes(data.getDownLoadSize());
            }
        }

        return wrapper;
    }
}
