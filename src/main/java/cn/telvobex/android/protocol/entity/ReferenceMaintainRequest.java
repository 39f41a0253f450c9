package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

/**
 * Adds ("0"), changes or deletes (requestType) one entry (id) of a reference list
 * (referenceType, "1" the common words).
 */
public class ReferenceMaintainRequest extends RequestContent {
    public static final String NAMESPACE = "ReferenceMaintainRequest";

    private String id;
    private String value;
    private String requestType;
    private String referenceType;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }
}
