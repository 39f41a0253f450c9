package cn.telvobex.feoa.email.bean;

/**
 * 邮件中已在服务器上的附件，按名称带到新邮件。<br>
 * An attachment already on the server, carried over to the new mail by its name.
 */
public class EmailAttachmentItem {

    private String attachmentName;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
