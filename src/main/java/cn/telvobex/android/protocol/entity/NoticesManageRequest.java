package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

import java.util.List;

/**
 * Marks the notices with the given message ids as read for the user.
 */
public class NoticesManageRequest extends RequestContent {
    public static final String NAMESPACE = "NoticesManageRequest";

    private String userId;
    private List<String> msgIds;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }
}
