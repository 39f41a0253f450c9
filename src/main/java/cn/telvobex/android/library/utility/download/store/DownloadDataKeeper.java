/*
 * Persists download task records through LitePal's DownloadInfoTable: saveTask inserts or updates
 * the row for a user ID and task ID pair, loadAllTasks and loadTasksByUser turn rows back into
 * DownloadTaskInfo objects via toTaskInfo, and deleteTask and clearAll remove one pair's rows or
 * the whole table. The user ID plus task ID pair acts as the record key in every one of these
 * calls.
 */
package cn.telvobex.android.library.utility.download.store;

import android.util.Log;

import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.feoa.dbmodel.table.DownloadInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 储存下载列表和进度的类
 *
 * 负责对应用下载列表数据的读取和存储
 */
public class DownloadDataKeeper {

    public void saveTask(DownloadTaskInfo taskInfo) {

        Log.d("dd", "DataKeeper保存数据！");

        DownloadInfoTable info = new DownloadInfoTable();
        info.setUserID(taskInfo.getUserId());
        info.setTaskID(taskInfo.getTaskId());
        info.setDownLoadSize(taskInfo.getDownLoadSize());
        info.setFileName(taskInfo.getFileName());
        info.setFilePath(taskInfo.getFilePath());
        info.setFileSize(taskInfo.getFileSize());
        info.setUrl(taskInfo.getUrl());

        // Looks up existing rows for this user and task pair to choose between update and insert;
        // if the pair appears more than once, every matching row is updated.
        List<DownloadInfoTable> list = DataSupport.where("userID = ? and taskID = ?",
                taskInfo.getUserId(), taskInfo.getTaskId()).find(DownloadInfoTable.class);

        if (list != null && list.size() > 0) {
            // LitePal's updateAll skips fields left at their default value, so a zero size must be
            // marked with setToDefault; otherwise the old stored size survives, e.g. a task saved
            // with downLoadSize 0 would keep its earlier progress.
            if (taskInfo.getDownLoadSize() == 0) {
                info.setToDefault("downLoadSize");
            }
            if (taskInfo.getFileSize() == 0) {
                info.setToDefault("fileSize");
            }
            info.updateAll("userID = ? and taskID = ?",
                    taskInfo.getUserId(), taskInfo.getTaskId());
        }
        else {
            info.save();
        }
    }

    public ArrayList<DownloadTaskInfo> loadAllTasks() {

        ArrayList<DownloadTaskInfo> tasksList = new ArrayList<>();

        List<DownloadInfoTable> list = DataSupport.findAll(DownloadInfoTable.class);
        // A null or empty query result leaves the returned list empty rather than null, and
        // loadTasksByUser does the same.
        if (list != null && list.size() > 0) {
            for (DownloadInfoTable info: list) {
                tasksList.add(toTaskInfo(info));
            }
        }

        return tasksList;
    }

    /**
     * Copies every column of a row into a new DownloadTaskInfo, and both load methods rely on it.
     */
    private DownloadTaskInfo toTaskInfo(DownloadInfoTable info) {

        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        taskInfo.setDownLoadSize(info.getDownLoadSize());
        taskInfo.setFileName(info.getFileName());
        taskInfo.setFilePath(info.getFilePath());
        taskInfo.setFileSize(info.getFileSize());
        taskInfo.setUrl(info.getUrl());
        taskInfo.setTaskId(info.getTaskID());
        taskInfo.setUserId(info.getUserID());

        return taskInfo;
    }

    public ArrayList<DownloadTaskInfo> loadTasksByUser(String userId) {

        ArrayList<DownloadTaskInfo> list = new ArrayList<>();

        List<DownloadInfoTable> rows = DataSupport.where
                ("userID = ?", userId).find(DownloadInfoTable.class);

        if (rows != null && rows.size() > 0) {
            for (DownloadInfoTable info: rows) {
                list.add(toTaskInfo(info));
            }
        }

        return list;
    }

    public void deleteTask(String userId, String taskId) {
        DataSupport.deleteAll(DownloadInfoTable.class,
                "userID = ? and taskID = ?", userId, taskId);
    }

    /**
     * Static, unlike the other methods, so it can wipe all users' records without a
     * DownloadDataKeeper instance.
     */
    public static void clearAll() {
        DataSupport.deleteAll(DownloadInfoTable.class);
    }
}
