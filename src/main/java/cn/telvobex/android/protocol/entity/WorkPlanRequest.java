package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class WorkPlanRequest extends RequestContent {
    public static final String NAMESPACE = "WorkPlanRequest";

    private String id;
    private String msgId;
    private String relatedUserID;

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

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRelatedUserID() {
        return relatedUserID;
    }

    public void setRelatedUserID(String relatedUserID) {
        this.relatedUserID = relatedUserID;
    }
}
