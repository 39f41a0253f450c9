package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.User;

import java.util.ArrayList;

public class EmailDetailResponse extends ResponseContent {
    private String id;
    private String title;
    private String sendUser;
    private String sendTime;
    /**
     * The body, as HTML.
     */
    private String content;
    private ArrayList<User> receiveUsers;
    private ArrayList<User> CCUsers;
    private ArrayList<User> BCCUsers;
    /**
     * Empty when the mail has none.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public ArrayList<User> getBCCUsers() {
        return BCCUsers;
    }

    public void setBCCUsers(ArrayList<User> BCCUsers) {
        this.BCCUsers = BCCUsers;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
