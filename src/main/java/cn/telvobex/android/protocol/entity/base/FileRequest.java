package cn.telvobex.android.protocol.entity.base;

import java.util.List;

/**
 * A request that may carry files: the protocol content (sent like any request) and the file part
 * (sent as a multipart upload together with the content). Either part may be absent.
 */
public class FileRequest {
    private RequestContent requestContent;
    private FileRequestContent fileContent;

    public RequestContent getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(RequestContent requestContent) {
        this.requestContent = requestContent;
    }

    public FileRequestContent getFileContent() {
        return fileContent;
    }

    public void setFileContent(FileRequestContent fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * True when there is nothing for the upload servlet: no file content, or one with neither
     * files to upload nor attachment ids to delete.
     */
    public boolean isFileEmpty() {
        if (fileContent == null)
            return true;
        List<String> files = fileContent.getFiles();
        List<String> deleteFileIds = fileContent.getDeleteFileIds();
        return (files == null || files.isEmpty()) && (deleteFileIds == null || deleteFileIds.isEmpty());
    }
}
