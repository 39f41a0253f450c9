package cn.telvobex.feoa.dbmodel.table;

import org.litepal.crud.DataSupport;

/**
 * One download task of one user, with its progress, so downloads survive a restart.
 */
public class DownloadInfoTable extends DataSupport {
    private String userID;
    private String taskID;
    private String url;
    private String filePath;
    private String fileName;
    private long fileSize;
    private long downLoadSize;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownLoadSize() {
        return downLoadSize;
    }

    public void setDownLoadSize(long downLoadSize) {
        this.downLoadSize = downLoadSize;
    }
}
