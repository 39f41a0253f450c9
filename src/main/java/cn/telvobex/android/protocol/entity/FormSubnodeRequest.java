package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for the persons or positions (type) that may handle one node (id) of a form (wfInfoID).
 */
public class FormSubnodeRequest extends RequestContent {
    public static final String NAMESPACE = "FormSubnodeRequest";

    private String id;
    private String wfInfoID;
    private String requestType;
    private String type;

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

    public String getWfInfoID() {
        return wfInfoID;
    }

    public void setWfInfoID(String wfInfoID) {
        this.wfInfoID = wfInfoID;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.FormRequestType getRequestType() {
        FEEnum.FormRequestType value = null;
        try {
            value = FEEnum.findFormRequestType(Integer.parseInt(requestType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRequestType(FEEnum.FormRequestType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getType() {
        FEEnum.AddressBookItemType value = null;
        try {
            value = FEEnum.findAddressBookItemType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setType(FEEnum.AddressBookItemType type) {
        this.type = type == null ? null : "" + type.getValue();
    }
}
