package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.android.protocol.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One work plan; upid and nextid are the ids of the previous and next plan in the list.
 */
public class WorkPlanResponse extends ResponseContent {
    private String id;
    private String upid;
    private String nextid;
    private String title;
    /**
     * The body, as HTML.
     */
    private String content;
    private String sendUser;
    private String sendUserID;
    private String sendTime;
    private String startTime;
    private String endTime;
    private ArrayList<User> receiveUsers = new ArrayList<>();
    private ArrayList<User> CCUsers = new ArrayList<>();
    private ArrayList<User> noticeUsers = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();
    private List<Reply> replies = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getNextid() {
        return nextid;
    }

    public void setNextid(String nextid) {
        this.nextid = nextid;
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

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendUserID() {
        return sendUserID;
    }

    public void setSendUserID(String sendUserID) {
        this.sendUserID = sendUserID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<User> getReceiveUsers() {
        return receiveUsers;
    }

    public void setReceiveUsers(ArrayList<User> receiveUsers) {
        this.receiveUsers = receiveUsers;
    }

    public ArrayList<User> getCCUsers() {
        return CCUsers;
    }

    public void setCCUsers(ArrayList<User> CCUsers) {
        this.CCUsers = CCUsers;
    }

    public ArrayList<User> getNoticeUsers() {
        return noticeUsers;
    }

    public void setNoticeUsers(ArrayList<User> noticeUsers) {
        this.noticeUsers = noticeUsers;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }
}
