package cn.telvobex.android.protocol.model;

import java.io.Serializable;

/**
 * Payload of a push message: whom it is for, what kind of item (the FEEnum.ModuleItemType code as
 * a string) and which item and message it names. Serializable because it travels as the
 * "notificationMessage" extra.
 */
public class NotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String type;
    private String id;
    private String msgId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
