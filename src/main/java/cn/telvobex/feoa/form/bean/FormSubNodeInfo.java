package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * 节点下可选的一个人员或岗位
 */
public class FormSubNodeInfo {

    /** key为人员或岗位id，value为名称，description为岗位名称 */
    private ReferenceItem referenceItem;
    /** 所属节点 */
    private FormNodeItem nodeItem;
    /** 人员或岗位 */
    private FEEnum.AddressBookItemType nodeType;
    /** true: 未选中，可添加；false: 已选中，可移除 */
    private boolean needAddState = true;

    public ReferenceItem getReferenceItem() {
        return referenceItem;
    }

    public void setReferenceItem(ReferenceItem referenceItem) {
        this.referenceItem = referenceItem;
    }

    public FormNodeItem getNodeItem() {
        return nodeItem;
    }

    public void setNodeItem(FormNodeItem nodeItem) {
        this.nodeItem = nodeItem;
    }

    public FEEnum.AddressBookItemType getNodeType() {
        return nodeType;
    }

    public void setNodeType(FEEnum.AddressBookItemType nodeType) {
        this.nodeType = nodeType;
    }

    public boolean isNeedAddState() {
        return needAddState;
    }

    public void setNeedAddState(boolean needAddState) {
        this.needAddState = needAddState;
    }
}
