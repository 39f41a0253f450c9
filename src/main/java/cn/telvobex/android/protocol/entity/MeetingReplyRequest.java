package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class MeetingReplyRequest extends RequestContent {
    public static final String NAMESPACE = "MeetingReplyRequest";

    private String meetingId;
    private String meetingStatus;
    private String meetingContent;
    /**
     * GUID the reply's attachments are filed under.
     */
    private String meetingAnnex;
    private String requestType;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getMeetingContent() {
        return meetingContent;
    }

    public void setMeetingContent(String meetingContent) {
        this.meetingContent = meetingContent;
    }

    public String getMeetingAnnex() {
        return meetingAnnex;
    }

    public void setMeetingAnnex(String meetingAnnex) {
        this.meetingAnnex = meetingAnnex;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
