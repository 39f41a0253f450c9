package cn.telvobex.feoa.collaboration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附件选择数据：选中的文件和已读取的目录列表。<br>
 * The picked files, and the directory listings read so far keyed by directory path (their check
 * states survive navigation). Both start empty and are never null.
 */
public class FileManagerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<FileInfo> checkedFiles = new ArrayList<FileInfo>();
    private HashMap<String, ArrayList<FileInfo>> readFiles = new HashMap<String, ArrayList<FileInfo>>();

    public ArrayList<FileInfo> getCheckedFiles() {
        return checkedFiles;
    }

    /**
     * Null is stored as an empty list.
     */
    public void setCheckedFiles(ArrayList<FileInfo> checkedFiles) {
        this.checkedFiles = checkedFiles == null ? new ArrayList<FileInfo>() : checkedFiles;
    }

    public void addCheckedFiles(FileInfo file) {
        checkedFiles.add(file);
    }

    public HashMap<String, ArrayList<FileInfo>> getReadFiles() {
        return readFiles;
    }

    /**
     * Null is stored as an empty map.
     */
    public void setReadFiles(HashMap<String, ArrayList<FileInfo>> readFiles) {
        this.readFiles = readFiles == null ? new HashMap<String, ArrayList<FileInfo>>() : readFiles;
    }

    /**
     * Empties the picked files and the listings; both stay non-null.
     */
    public void clearData() {
        checkedFiles.clear();
        readFiles.clear();
    }
}
