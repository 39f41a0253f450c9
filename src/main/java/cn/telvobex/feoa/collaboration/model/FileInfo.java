package cn.telvobex.feoa.collaboration.model;

import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件信息：一个本地文件（文件选择、录音、拍照）或一个服务器附件。<br>
 * A local file, or a server attachment when it is not local. The check state is 0 unchecked,
 * 1 checked, 2 partial. Name, size and type come from the file unless they were set.
 */
public class FileInfo implements Serializable, Comparable<FileInfo> {

    private static final long serialVersionUID = 1L;

    private File file;
    private String fileName;
    private String type;
    private FileInfo parentFile;
    /**
     * Null means the children were not loaded yet.
     */
    private ArrayList<FileInfo> childFiles;
    private int stateType = 0;
    /**
     * A FileInfo built only from a file is local, so it is uploaded.
     */
    private boolean localFile = true;
    private Attachment detailAttachment;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The path of the file, or null when there is no file.
     */
    public String getPath() {
        return file == null ? null : file.getPath();
    }

    /**
     * The name set by setFileName, else the attachment name, else the file name.
     */
    public String getFileName() {
        if (fileName != null) {
            return fileName;
        }
        if (file == null && detailAttachment != null) {
            return detailAttachment.getName();
        }
        return file == null ? null : file.getName();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The size as text: the file length of a local file (a folder shows nothing), else the
     * attachment's size.
     */
    public String getSize() {
        if (file != null && file.exists()) {
            return file.isDirectory() ? "" : AppInfo.formatFileSize(file.length());
        }
        if (detailAttachment != null) {
            return detailAttachment.getSize();
        }
        return "";
    }

    /**
     * The type as set, else the localized folder label for a folder, else the extension of the
     * name.
     */
    public String getType() {
        if (type != null) {
            return type;
        }
        if (file != null && file.isDirectory()) {
            return FEApplication.getAppContext().getString(R.string.util_folder);
        }
        return AppInfo.getFileType(getFileName());
    }

    public void setType(String type) {
        this.type = type;
    }

    public FileInfo getParentFile() {
        return parentFile;
    }

    public void setParentFile(FileInfo parentFile) {
        this.parentFile = parentFile;
    }

    public ArrayList<FileInfo> getChildFiles() {
        return childFiles;
    }

    public void setChildFiles(ArrayList<FileInfo> childFiles) {
        this.childFiles = childFiles;
    }

    public int getStateType() {
        return stateType;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public boolean isDirectory() {
        return file != null && file.isDirectory();
    }

    public boolean isFile() {
        return file != null && file.isFile();
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public Attachment getDetailAttachment() {
        return detailAttachment;
    }

    public void setDetailAttachment(Attachment detailAttachment) {
        this.detailAttachment = detailAttachment;
    }

    /**
     * Folders come before files; within each group names are compared ignoring case.
     */
    @Override
    public int compareTo(FileInfo another) {
        boolean dir = isDirectory();
        if (dir != another.isDirectory()) {
            return dir ? -1 : 1;
        }
        String name = getFileName() == null ? "" : getFileName();
        String anotherName = another.getFileName() == null ? "" : another.getFileName();
        return name.compareToIgnoreCase(anotherName);
    }
}
