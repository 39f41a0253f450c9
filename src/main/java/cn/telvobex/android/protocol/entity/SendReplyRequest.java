package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Replies to one reply (replyID) of a collaboration, meeting or work plan (id; replyType says which).
 */
public class SendReplyRequest extends RequestContent {
    public static final String NAMESPACE = "SendReplyRequest";

    private String id;
    private String replyID;
    private String content;
    private String attachmentGUID;
    private String replyType;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.ReplyType getReplyType() {
        FEEnum.ReplyType value = null;
        try {
            value = FEEnum.findReplyType(Integer.parseInt(replyType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setReplyType(FEEnum.ReplyType replyType) {
        this.replyType = replyType == null ? null : "" + replyType.getValue();
    }
}
