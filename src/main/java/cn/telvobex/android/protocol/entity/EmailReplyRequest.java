/*
 * Request body for a reply, carrying a target id, the reply content, an attachment identifier, a
 * save identifier and a reply type, sent under its own namespace.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class EmailReplyRequest extends RequestContent {
    public static final String NAMESPACE = "EmailReplyRequest";

    /**
     * id, content and guidSave have no default and stay null until set.
     */
    private String id;
    /**
     * Starts as the empty string rather than null, so an unset attachment still serializes as a
     * value.
     */
    private String attachmentGUID = "";
    private String content;
    private String guidSave;
    /**
     * Defaults to "0" until setReplyType is called; no other values are defined or checked here.
     */
    private String replyType = "0";

    public EmailReplyRequest() {
    }

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGuidSave() {
        return guidSave;
    }

    public void setGuidSave(String guidSave) {
        this.guidSave = guidSave;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }
}
