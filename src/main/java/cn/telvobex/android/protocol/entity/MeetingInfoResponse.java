package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.MeetingAttendUser;
import cn.telvobex.android.protocol.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * One meeting: its notice (content is a page path relative to the server URL), the invitees and
 * their replies. The counts are decimal strings.
 */
public class MeetingInfoResponse extends ResponseContent {
    private String id;
    private String meeting_join_id;
    private String title;
    private String content;
    private String sendUser;
    private String sendUserID;
    private String sendTime;
    private String master;
    private String meetingStatus;
    private String meetingAttendNumber;
    private String meetingNotAttendNumber;
    private String meetingConsiderNumber;
    private String meetingNotDealNumber;
    private List<MeetingAttendUser> meetingAttendUsers = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();
    private List<Reply> replies = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeeting_join_id() {
        return meeting_join_id;
    }

    public void setMeeting_join_id(String meeting_join_id) {
        this.meeting_join_id = meeting_join_id;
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

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getMeetingAttendNumber() {
        return meetingAttendNumber;
    }

    public void setMeetingAttendNumber(String meetingAttendNumber) {
        this.meetingAttendNumber = meetingAttendNumber;
    }

    public String getMeetingNotAttendNumber() {
        return meetingNotAttendNumber;
    }

    public void setMeetingNotAttendNumber(String meetingNotAttendNumber) {
        this.meetingNotAttendNumber = meetingNotAttendNumber;
    }

    public String getMeetingConsiderNumber() {
        return meetingConsiderNumber;
    }

    public void setMeetingConsiderNumber(String meetingConsiderNumber) {
        this.meetingConsiderNumber = meetingConsiderNumber;
    }

    public String getMeetingNotDealNumber() {
        return meetingNotDealNumber;
    }

    public void setMeetingNotDealNumber(String meetingNotDealNumber) {
        this.meetingNotDealNumber = meetingNotDealNumber;
    }

    public List<MeetingAttendUser> getMeetingAttendUsers() {
        return meetingAttendUsers;
    }

    public void setMeetingAttendUsers(List<MeetingAttendUser> meetingAttendUsers) {
        this.meetingAttendUsers = meetingAttendUsers;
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
