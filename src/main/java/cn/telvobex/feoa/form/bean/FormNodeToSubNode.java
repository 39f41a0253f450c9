package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.protocol.model.FormNodeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单节点及其可选的人员、岗位。两个列表在服务器返回之前为null
 */
public class FormNodeToSubNode {

    private FormNodeItem formNodeItem;
    private ArrayList<FormSubNodeInfo> personSubNodes;
    private ArrayList<FormSubNodeInfo> positionSubNodes;

    public FormNodeItem getFormNodeItem() {
        return formNodeItem;
    }

    public void setFormNodeItem(FormNodeItem formNodeItem) {
        this.formNodeItem = formNodeItem;
    }

    public List<FormSubNodeInfo> getPersonSubNodes() {
        return personSubNodes;
    }

    public void setPersonSubNodes(ArrayList<FormSubNodeInfo> personSubNodes) {
        this.personSubNodes = personSubNodes;
    }

    public List<FormSubNodeInfo> getPositionSubNodes() {
        return positionSubNodes;
    }

    public void setPositionSubNodes(ArrayList<FormSubNodeInfo> positionSubNodes) {
        this.positionSubNodes = positionSubNodes;
    }
}
