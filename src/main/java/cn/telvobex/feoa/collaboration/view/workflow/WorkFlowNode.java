package cn.telvobex.feoa.collaboration.view.workflow;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程编辑器中的节点。<br>
 * A node of the flow as the flow editor shows it: a tree of nodes, each holding the FlowNode it
 * was read from, or the AddressBookItem it was picked from (see FlowNodeConverter).
 */
public class WorkFlowNode {

    /**
     * existed: read from the flow; user: read from the flow and it is the current user's node;
     * added: picked in the editor and not sent yet.
     */
    public enum NodeType {
        existed, user, added
    }

    private WorkFlowNode parent;
    private final List<WorkFlowNode> children = new ArrayList<WorkFlowNode>();
    private String value;
    private String name;
    private FEEnum.NodeState status;
    private FEEnum.AddressBookItemType type;
    private NodeType nodeType = NodeType.existed;
    private boolean endorse;
    private String endorseBy;
    private boolean newNode;
    private Object item;

    public WorkFlowNode getParent() {
        return parent;
    }

    public void setParent(WorkFlowNode parent) {
        this.parent = parent;
    }

    /**
     * Never null; starts empty.
     */
    public List<WorkFlowNode> getChildren() {
        return children;
    }

    /**
     * 0 for the root, 1 for its children, and so on.
     */
    public int getDepth() {
        int depth = 0;
        for (WorkFlowNode node = parent; node != null; node = node.parent) {
            depth++;
        }
        return depth;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FEEnum.NodeState getStatus() {
        return status;
    }

    public void setStatus(FEEnum.NodeState status) {
        this.status = status;
    }

    public FEEnum.AddressBookItemType getType() {
        return type;
    }

    public void setType(FEEnum.AddressBookItemType type) {
        this.type = type;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public boolean isEndorse() {
        return endorse;
    }

    public void setEndorse(boolean endorse) {
        this.endorse = endorse;
    }

    public String getEndorseBy() {
        return endorseBy;
    }

    public void setEndorseBy(String endorseBy) {
        this.endorseBy = endorseBy;
    }

    public boolean isNewNode() {
        return newNode;
    }

    public void setNewNode(boolean newNode) {
        this.newNode = newNode;
    }

    /**
     * The FlowNode the node was read from (its GUID is kept), or the AddressBookItem it was
     * picked from, or null.
     */
    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
