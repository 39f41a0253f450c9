package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.protocol.entity.FormNodeResponse;
import cn.telvobex.android.protocol.model.ReferenceItem;

import java.util.ArrayList;

/**
 * 表单出口及其节点：一个出口（key为出口id，value为出口名称）和服务器为它返回的节点列表
 */
public class FormExitToNodeItem {

    private ReferenceItem exitNodItem;
    /**
     * Stays null until the first node is added, so null means the exit's nodes are not loaded.
     */
    private ArrayList<FormNodeToSubNode> nodeItems;
    private FormNodeResponse formNodeResponse;

    public ReferenceItem getExitNodItem() {
        return exitNodItem;
    }

    public void setExitNodItem(ReferenceItem exitNodItem) {
        this.exitNodItem = exitNodItem;
    }

    public ArrayList<FormNodeToSubNode> getNodeItems() {
        return nodeItems;
    }

    public void addNodeItem(FormNodeToSubNode nodeItem) {
        if (nodeItems == null) {
            nodeItems = new ArrayList<FormNodeToSubNode>();
        }
        nodeItems.add(nodeItem);
    }

    public FormNodeResponse getFormNodeResponse() {
        return formNodeResponse;
    }

    public void setFormNodeResponse(FormNodeResponse formNodeResponse) {
        this.formNodeResponse = formNodeResponse;
    }
}
