package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class EmailDeleteRequest extends RequestContent {
    public static final String NAMESPACE = "EmailDeleteRequest";

    private String id;
    /**
     * The box the mail is in: "0" inbox, "1" outbox, "2" drafts.
     */
    private String requestType;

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

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
