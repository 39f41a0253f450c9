package cn.telvobex.feoa.email.bean;

import java.util.ArrayList;

/**
 * 邮件附件上传的查询内容。<br>
 * The mail the upload belongs to (empty for a new mail), the sender, the mailbox of the mail, and
 * the attachments already on the server that the mail keeps.
 */
public class Query {

    private String emailID;
    private String userID;
    private String requestType;
    private ArrayList<EmailAttachmentItem> attachments;

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public ArrayList<EmailAttachmentItem> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<EmailAttachmentItem> attachments) {
        this.attachments = attachments;
    }
}
