package cn.telvobex.feoa.dbmodel.table;

import org.litepal.crud.DataSupport;

/**
 * Maps a download task id to the name shown to the user and the name saved on disk.
 */
public class DownloadFileNameTable extends DataSupport {
    private String taskId;
    private String showName;
    private String saveName;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }
}
