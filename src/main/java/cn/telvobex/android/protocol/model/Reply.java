package cn.telvobex.android.protocol.model;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One reply (opinion) on a collaboration, form, meeting or work plan, with its sub-replies. The
 * lists start empty, so callers may take their size or add to them straight away.
 */
public class Reply {
    private String id;
    private String sendUser;
    private String sendTime;
    private String content;
    /**
     * Avatar of the sender as kept locally for a reply made on this device.
     */
    private String sendUserImg;
    /**
     * Avatar path of the sender relative to the server URL, as the server gives it.
     */
    private String sendUserImageHref;
    /**
     * The handwritten opinion, as image attachments (href relative to the server URL).
     */
    private List<Attachment> writtenContentHref = new ArrayList<>();
    private String writtenGUID;
    private String tips;
    private String attitude;
    private List<Attachment> attachments = new ArrayList<>();
    private List<Reply> subReplies = new ArrayList<>();
    /**
     * The FEEnum.CollaborationType code as a string: "0" collaboration, "1" form.
     */
    private String collaborationType;
    private String collaborationID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSendUserImg() {
        return sendUserImg;
    }

    public void setSendUserImg(String sendUserImg) {
        this.sendUserImg = sendUserImg;
    }

    public String getSendUserImageHref() {
        return sendUserImageHref;
    }

    public void setSendUserImageHref(String sendUserImageHref) {
        this.sendUserImageHref = sendUserImageHref;
    }

    public List<Attachment> getWrittenContentHref() {
        return writtenContentHref;
    }

    public void setWrittenContentHref(List<Attachment> writtenContentHref) {
        this.writtenContentHref = writtenContentHref;
    }

    public String getWrittenGUID() {
        return writtenGUID;
    }

    public void setWrittenGUID(String writtenGUID) {
        this.writtenGUID = writtenGUID;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getAttitude() {
        return attitude;
    }

    public void setAttitude(String attitude) {
        this.attitude = attitude;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Reply> getSubReplies() {
        return subReplies;
    }

    public void setSubReplies(List<Reply> subReplies) {
        this.subReplies = subReplies;
    }

    /**
     * Plain collaboration when the type was never set or is not a known code.
     */
    public FEEnum.CollaborationType getCollaborationType() {
        FEEnum.CollaborationType type = FEEnum.CollaborationType.CollaborationTypeCollaboration;
        try {
            FEEnum.CollaborationType found = FEEnum.findCollaborationType(Integer.parseInt(collaborationType));
            if (found != null)
                type = found;
        } catch (Exception ignored) {
        }
        return type;
    }

    public void setCollaborationType(FEEnum.CollaborationType collaborationType) {
        this.collaborationType = collaborationType == null ? null : "" + collaborationType.getValue();
    }

    public String getCollaborationID() {
        return collaborationID;
    }

    public void setCollaborationID(String collaborationID) {
        this.collaborationID = collaborationID;
    }
}
