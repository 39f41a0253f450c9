package cn.telvobex.android.protocol.model;

/**
 * One invitee of a meeting and the state of their reply ("0".."3").
 */
public class MeetingAttendUser {
    /**
     * The invitee's display name.
     */
    private String meetingAttendUser;
    private String meetingAttendStatus;

    public String getMeetingAttendUser() {
        return meetingAttendUser;
    }

    public void setMeetingAttendUser(String meetingAttendUser) {
        this.meetingAttendUser = meetingAttendUser;
    }

    public String getMeetingAttendStatus() {
        return meetingAttendStatus;
    }

    public void setMeetingAttendStatus(String meetingAttendStatus) {
        this.meetingAttendStatus = meetingAttendStatus;
    }
}
