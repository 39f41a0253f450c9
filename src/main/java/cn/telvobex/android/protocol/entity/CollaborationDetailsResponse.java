package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Flow;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.android.protocol.model.SupplyContent;
import cn.telvobex.android.protocol.model.TrailContent;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One collaboration or form. For a form, content is the path of its page relative to the server
 * URL; for a collaboration, the HTML text. The lists start empty, so callers may read them
 * straight away.
 */
public class CollaborationDetailsResponse extends ResponseContent {
    private String id;
    private String title;
    private String content;
    private String sendUser;
    private String sendUserID;
    private String sendTime;
    private String type;
    /**
     * The list the item belongs to for this user, as the ListRequestType code ("1" done, ...).
     */
    private String requestType;
    /**
     * For a form: how the current node is dealt with (FormNodeType code); null for a collaboration.
     */
    private String nodeType;
    private String importanceValue;
    private String attachmentGUID;
    private String currentFlowNodeGUID;
    private String formFlowUrl;
    /**
     * For a form: the page on which the current node is dealt with, relative to the server URL.
     */
    private String formHandleViewURL;
    private Flow flow;
    private boolean isTrace;
    private boolean isAddsign;
    private boolean isReturn;
    private boolean isHasSubReplyAttachment;
    private boolean isCanReturnCurrentNode;
    private List<Attachment> attachments = new ArrayList<>();
    private List<Reply> replies = new ArrayList<>();
    private List<SupplyContent> supplyContents = new ArrayList<>();
    private List<TrailContent> trailContents = new ArrayList<>();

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

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendUserID() {
        return sendUserID;
    }

    public void setSendUserID(String sendUserID) {
        this.sendUserID = sendUserID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.CollaborationType getType() {
        FEEnum.CollaborationType value = null;
        try {
            value = FEEnum.findCollaborationType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setType(FEEnum.CollaborationType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.FormNodeType getNodeType() {
        FEEnum.FormNodeType value = null;
        try {
            value = FEEnum.findFormNodeType(Integer.parseInt(nodeType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setNodeType(FEEnum.FormNodeType nodeType) {
        this.nodeType = nodeType == null ? null : "" + nodeType.getValue();
    }

    public String getImportanceValue() {
        return importanceValue;
    }

    public void setImportanceValue(String importanceValue) {
        this.importanceValue = importanceValue;
    }

    public String getAttachmentGUID() {
        return attachmentGUID;
    }

    public void setAttachmentGUID(String attachmentGUID) {
        this.attachmentGUID = attachmentGUID;
    }

    public String getCurrentFlowNodeGUID() {
        return currentFlowNodeGUID;
    }

    public void setCurrentFlowNodeGUID(String currentFlowNodeGUID) {
        this.currentFlowNodeGUID = currentFlowNodeGUID;
    }

    public String getFormFlowUrl() {
        return formFlowUrl;
    }

    public void setFormFlowUrl(String formFlowUrl) {
        this.formFlowUrl = formFlowUrl;
    }

    public String getFormHandleViewURL() {
        return formHandleViewURL;
    }

    public void setFormHandleViewURL(String formHandleViewURL) {
        this.formHandleViewURL = formHandleViewURL;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public boolean getIsTrace() {
        return isTrace;
    }

    public void setIsTrace(boolean isTrace) {
        this.isTrace = isTrace;
    }

    public boolean getIsAddsign() {
        return isAddsign;
    }

    public void setIsAddsign(boolean isAddsign) {
        this.isAddsign = isAddsign;
    }

    public boolean getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    public boolean getIsHasSubReplyAttachment() {
        return isHasSubReplyAttachment;
    }

    public void setIsHasSubReplyAttachment(boolean isHasSubReplyAttachment) {
        this.isHasSubReplyAttachment = isHasSubReplyAttachment;
    }

    public boolean getIsCanReturnCurrentNode() {
        return isCanReturnCurrentNode;
    }

    public void setIsCanReturnCurrentNode(boolean isCanReturnCurrentNode) {
        this.isCanReturnCurrentNode = isCanReturnCurrentNode;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<SupplyContent> getSupplyContents() {
        return supplyContents;
    }

    public void setSupplyContents(List<SupplyContent> supplyContents) {
        this.supplyContents = supplyContents;
    }

    public List<TrailContent> getTrailContents() {
        return trailContents;
    }

    public void setTrailContents(List<TrailContent> trailContents) {
        this.trailContents = trailContents;
    }

    /**
     * Appends every element of as, duplicates included.
     */
    public void addAttachments(List<Attachment> as) {
        attachments.addAll(as);
    }
}
