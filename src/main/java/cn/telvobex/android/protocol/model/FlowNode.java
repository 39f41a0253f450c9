package cn.telvobex.android.protocol.model;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.List;

/**
 * One node of a collaboration flow: a person, department or position, with the nodes that follow
 * it in subnode. The enum-typed values travel as their numeric codes, as strings.
 */
public class FlowNode {
    private String GUID;
    private String name;
    /**
     * The address-book id of the person, department or position.
     */
    private String value;
    private String status;
    private String type;
    /**
     * Sum of the FEEnum.NodePermission flags granted to this node.
     */
    private String popudom;
    private boolean endorse;
    private String endorseby;
    private boolean newnode;
    private List<FlowNode> subnode;

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Null when the status was never set or is not a known code.
     */
    public FEEnum.NodeState getStatus() {
        FEEnum.NodeState state = null;
        try {
            state = FEEnum.findNodeState(Integer.parseInt(status));
        } catch (Exception ignored) {
        }
        return state;
    }

    public void setStatus(FEEnum.NodeState status) {
        this.status = status == null ? null : "" + status.getValue();
    }

    /**
     * Null when the type was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getType() {
        FEEnum.AddressBookItemType itemType = null;
        try {
            itemType = FEEnum.findAddressBookItemType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return itemType;
    }

    public void setType(FEEnum.AddressBookItemType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    /**
     * Null when unset, or when the stored mask is not exactly one permission flag.
     */
    public FEEnum.NodePermission getPopudom() {
        FEEnum.NodePermission permission = null;
        try {
            permission = FEEnum.findNodePermission(Integer.parseInt(popudom));
        } catch (Exception ignored) {
        }
        return permission;
    }

    public void setPopudom(FEEnum.NodePermission popudom) {
        this.popudom = popudom == null ? null : "" + popudom.getValue();
    }

    public boolean isEndorse() {
        return endorse;
    }

    public void setEndorse(boolean endorse) {
        this.endorse = endorse;
    }

    public String getEndorseby() {
        return endorseby;
    }

    public void setEndorseby(String endorseby) {
        this.endorseby = endorseby;
    }

    public boolean isNewnode() {
        return newnode;
    }

    public void setNewnode(boolean newnode) {
        this.newnode = newnode;
    }

    public List<FlowNode> getSubnode() {
        return subnode;
    }

    public void setSubnode(List<FlowNode> subnode) {
        this.subnode = subnode;
    }
}
