/*
 * Plain data holder that ties a download task ID and its user to the file's URL, location, name,
 * total size and amount downloaded so far; DownloadDataKeeper copies it to and from
 * DownloadInfoTable rows, keyed by the user ID plus task ID pair.
 */
package cn.telvobex.android.library.utility.download.model;

/**
 * 用来关联下载的任务ID和下载文件信息（如下载进度）的对象
 */
public class DownloadTaskInfo {

    private String userId;

    private String taskId;

    private String url;

    private String filePath;

    private String fileName;

    /**
     * Total size of the file; when it is 0, DownloadDataKeeper.saveTask writes the column's
     * default instead of keeping the stored value.
     */
    private long fileSize;

    /**
     * Amount already downloaded, which serves as the progress figure; a 0 gets the same
     * reset-to-default treatment as fileSize on save.
     */
    private long downLoadSize;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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
