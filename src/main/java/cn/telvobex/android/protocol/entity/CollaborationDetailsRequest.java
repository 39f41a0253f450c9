package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for one collaboration or form, as seen from the list it was opened from (requestType);
 * msgId names the push message that led here, if any.
 */
public class CollaborationDetailsRequest extends RequestContent {
    public static final String NAMESPACE = "CollaborationDetailsRequest";

    private String id;
    private String requestType;
    private String msgId;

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

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.ListRequestType getRequestType() {
        FEEnum.ListRequestType value = null;
        try {
            value = FEEnum.findListRequestType(Integer.parseInt(requestType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
