package cn.telvobex.feoa.meeting.bean;

/**
 * 会议列表的一行。status: "0"未处理, "1"参加, "2"不参加, "3"待定
 */
public class MeetingListItemBean {

    private String id;
    private String title;
    private String sendUser;
    private String status;
    private String time;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
