package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class EmailSendDoRequest extends RequestContent {
    public static final String NAMESPACE = "EmailSendDoRequest";

    /**
     * Null for a new mail.
     */
    private String id;
    /**
     * "0" new, "1" forward, "2" save as draft, "3" send an edited draft.
     */
    private String requestType;
    private String title;
    /**
     * The body, as HTML.
     */
    private String content;
    private String attachmentGUID;
    private boolean trace;
    /**
     * The sender's user id.
     */
    private String sendUser;
    /**
     * The recipients' user ids, comma-joined; likewise CCUsers and BCCUsers.
     */
    private String receiveUsers;
    private String CCUsers;
    private String BCCUsers;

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

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getReceiveUsers() {
        return receiveUsers;
    }

    public void setReceiveUsers(String receiveUsers) {
        this.receiveUsers = receiveUsers;
    }

    public String getCCUsers() {
        return CCUsers;
    }

    public void setCCUsers(String CCUsers) {
        this.CCUsers = CCUsers;
    }

    public String getBCCUsers() {
        return BCCUsers;
    }

    public void setBCCUsers(String BCCUsers) {
        this.BCCUsers = BCCUsers;
    }
}
