package cn.telvobex.android.protocol.model;

/**
 * One entry of a collaboration's trail: who did what, and when.
 */
public class TrailContent {
    private String sendUser;
    private String sendTime;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
