package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for the nodes behind one exit (chukouID) of a form; requiredData is the form data the
 * exit conditions are worked out on, as JSON text.
 */
public class FormNodeRequest extends RequestContent {
    public static final String NAMESPACE = "FormNodeRequest";

    private String id;
    private String chukouID;
    private String requestType;
    private String requiredData;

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

    public String getChukouID() {
        return chukouID;
    }

    public void setChukouID(String chukouID) {
        this.chukouID = chukouID;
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

    public String getRequiredData() {
        return requiredData;
    }

    public void setRequiredData(String requiredData) {
        this.requiredData = requiredData;
    }
}
