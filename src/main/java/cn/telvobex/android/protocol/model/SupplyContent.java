package cn.telvobex.android.protocol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Text added to a collaboration after it was sent, with its own attachments.
 */
public class SupplyContent {
    private String sendUser;
    private String sendTime;
    private String content;
    /**
     * Empty by default, so callers may take its size straight away.
     */
    private List<Attachment> attachments = new ArrayList<>();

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

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
