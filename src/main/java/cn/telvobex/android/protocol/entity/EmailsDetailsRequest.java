/*
 * Request body asking for one message's details by id. The list request type is stored as its
 * numeric string and turned back into the enum on read.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * 查看邮件详情的URL
 */
public class EmailsDetailsRequest extends RequestContent {
    /**
     * This exact string is sent as the namespace, and it differs from the class name.
     */
    public final static String NAMESPACE = "EmailCheckeRequest";

    private String id;//邮件id
    private String requestType;
    private String msgId = "";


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

    public FEEnum.ListRequestType getRequestType() {
        // setRequestType must run first: while requestType is still null, Integer.parseInt throws
        // NumberFormatException.
        return FEEnum.findListRequestType(Integer.parseInt(requestType));
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        try {
            // A null argument makes getValue throw, and the catch then stores "0" in its place.
            this.requestType = "" + requestType.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            this.requestType = "0";
        }
    }


    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        // Null is ignored and the previous value is kept; that value starts as the empty string.
        if (msgId != null)
            this.msgId = msgId;
    }
}
