/*
 * Request body for a news item's details, built in one constructor call from an id, a list request
 * type and a message id. The type is kept as its numeric string and mapped back to the enum on
 * read. Null or unparsable values read back as null.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

public class NewsDetailsRequest extends RequestContent {
    private static final String NAMESPACE = "NewsDetailsRequest";
    private String id;
    private String requestType;//请求类型
    private String msgId;


    public NewsDetailsRequest(String id, FEEnum.ListRequestType requestType, String msgId) {
        this.id = id;
        this.requestType = requestType == null ? null : "" + requestType.getValue();
        // A null message id becomes the empty string here, but setMsgId stores null as given.
        this.msgId = msgId == null ? "" : msgId;
    }

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public FEEnum.ListRequestType getRequestType() {
        FEEnum.ListRequestType type = null;
        try {
            // Exceptions are swallowed, so a null or non-numeric requestType returns null instead
            // of throwing.
            type = FEEnum.findListRequestType(Integer.valueOf(this.requestType));
        } catch (Exception ignored) {
        }
        return type;
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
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

    /**
     * Static access to the private namespace, for callers that have no instance.
     */
    public static String getNamespace() {
        return NAMESPACE;
    }
}
