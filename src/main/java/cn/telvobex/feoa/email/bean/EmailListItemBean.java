package cn.telvobex.feoa.email.bean;

/**
 * 邮件列表项。<br>
 * A row of a mailbox list. The status is "1" for a read mail.
 */
public class EmailListItemBean {

    private String id;
    private String title;
    private String sendUser;
    private String sendTime;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 是否已读
     */
    public boolean isRead() {
        return "1".equals(status);
    }
}
