package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.form.bean.WpsAttachment;

import java.util.List;

/**
 * Sends, returns or otherwise moves a form (requestType), with the chosen next nodes and handlers,
 * the suggestion (or, for a handwritten one, its attachmentGUID) and the edited WPS documents.
 */
public class FormSendDoRequest extends RequestContent {
    public static final String NAMESPACE = "FormSendDoRequest";

    private String id;
    private String requestType;
    private String dealType;
    private String suggestion;
    private String attachmentGUID;
    private boolean trace;
    private boolean wait;
    private boolean returnCurrentNode;
    private String requiredData;
    private List<FormNodeItem> nodes;
    private List<WpsAttachment> wpsAttachments;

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
    public FEEnum.FormNodeType getDealType() {
        FEEnum.FormNodeType value = null;
        try {
            value = FEEnum.findFormNodeType(Integer.parseInt(dealType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setDealType(FEEnum.FormNodeType dealType) {
        this.dealType = dealType == null ? null : "" + dealType.getValue();
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public boolean isWait() {
        return wait;
    }

    public void setWait(boolean wait) {
        this.wait = wait;
    }

    public boolean isReturnCurrentNode() {
        return returnCurrentNode;
    }

    public void setReturnCurrentNode(boolean returnCurrentNode) {
        this.returnCurrentNode = returnCurrentNode;
    }

    public String getRequiredData() {
        return requiredData;
    }

    public void setRequiredData(String requiredData) {
        this.requiredData = requiredData;
    }

    public List<FormNodeItem> getNodes() {
        return nodes;
    }

    public void setNodes(List<FormNodeItem> nodes) {
        this.nodes = nodes;
    }

    public List<WpsAttachment> getWpsAttachments() {
        return wpsAttachments;
    }

    public void setWpsAttachments(List<WpsAttachment> wpsAttachments) {
        this.wpsAttachments = wpsAttachments;
    }
}
