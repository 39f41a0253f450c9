package cn.telvobex.android.protocol.model;

import cn.telvobex.android.shared.utility.FEEnum;

import java.io.Serializable;

/**
 * One attachment of a matter, mail, news item or reply. Serializable because it travels inside
 * FileInfo in Intent extras. type is the numeric FEEnum.FileType code as a string ("0" for a new
 * local file); "7" (collaboration) and "8" (meeting) mark an associated matter rather than a file.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    /**
     * Path relative to the server URL, e.g. "/servlet/mobileAttachmentServlet?id=12"; for an
     * associated matter, the page that shows it (may be empty).
     */
    private String href;
    /**
     * Display size text, e.g. "12.5KB".
     */
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * True for an associated collaboration or meeting, which is opened rather than downloaded.
     */
    public boolean isAssociateMatters() {
        return String.valueOf(FEEnum.FileType.FileTypeCollaboration.getValue()).equals(type)
                || String.valueOf(FEEnum.FileType.FileTypeMeeting.getValue()).equals(type);
    }
}
