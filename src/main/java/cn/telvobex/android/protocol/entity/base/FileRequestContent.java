package cn.telvobex.android.protocol.entity.base;

import java.util.List;

/**
 * The file part of a FileRequest: local paths to upload, the GUID the uploaded files are filed
 * under (the same GUID the request content carries as its attachment GUID) and the ids of
 * attachments already on the server that are to be removed.
 */
public class FileRequestContent {
    private String attachmentGUID;
    private List<String> files;
    private List<String> deleteFileIds;

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public List<String> getDeleteFileIds() {
        return deleteFileIds;
    }

    public void setDeleteFileIds(List<String> deleteFileIds) {
        this.deleteFileIds = deleteFileIds;
    }
}
