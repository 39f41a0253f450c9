package cn.telvobex.android.protocol.model;

import java.util.List;

/**
 * A collaboration's work flow: its GUID, a display name (the node names joined by commas) and the
 * tree of nodes, whose first node is the sender.
 */
public class Flow {
    private String GUID;
    private String name;
    private List<FlowNode> nodes;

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

    public List<FlowNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<FlowNode> nodes) {
        this.nodes = nodes;
    }
}
