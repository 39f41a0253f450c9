package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

public class FormNodeResponse extends ResponseContent {
    private String chukouID;
    private String requestType;
    private List<FormNodeItem> nodes = new ArrayList<>();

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

    public List<FormNodeItem> getNodes() {
        return nodes;
    }

    public void setNodes(List<FormNodeItem> nodes) {
        this.nodes = nodes;
    }
}
