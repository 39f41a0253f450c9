package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class ReferenceItemsRequest extends RequestContent {
    public static final String NAMESPACE = "ReferenceItemsRequest";

    /**
     * Which list: "0" importance levels, "1" the user's common words.
     */
    private String requestType;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
