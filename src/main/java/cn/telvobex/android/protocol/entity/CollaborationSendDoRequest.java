package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.model.Flow;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Sends, deals with or changes a collaboration; requestType says which. Attachments travel in the
 * file part of the enclosing FileRequest under the same attachmentGUID.
 */
public class CollaborationSendDoRequest extends RequestContent {
    public static final String NAMESPACE = "CollaborationSendDoRequest";

    private String id;
    private String title;
    private String content;
    private String attachmentGUID;
    private Flow flow;
    private String importanceKey;
    private String importanceValue;
    private String attitude;
    private boolean isTrace;
    private boolean isHidden;
    private boolean isModify;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public String getImportanceKey() {
        return importanceKey;
    }

    public void setImportanceKey(String importanceKey) {
        this.importanceKey = importanceKey;
    }

    public String getImportanceValue() {
        return importanceValue;
    }

    public void setImportanceValue(String importanceValue) {
        this.importanceValue = importanceValue;
    }

    public String getAttitude() {
        return attitude;
    }

    public void setAttitude(String attitude) {
        this.attitude = attitude;
    }

    public boolean getIsTrace() {
        return isTrace;
    }

    public void setIsTrace(boolean isTrace) {
        this.isTrace = isTrace;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean getIsModify() {
        return isModify;
    }

    public void setIsModify(boolean isModify) {
        this.isModify = isModify;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.SendDoRequestType getRequestType() {
        FEEnum.SendDoRequestType value = null;
        try {
            value = FEEnum.findSendDoRequestType(Integer.parseInt(requestType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRequestType(FEEnum.SendDoRequestType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
    }
}
