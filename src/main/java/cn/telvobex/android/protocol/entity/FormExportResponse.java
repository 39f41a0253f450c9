package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.ReferenceItem;

import java.util.ArrayList;
import java.util.List;

public class FormExportResponse extends ResponseContent {
    /**
     * The exits of the form's current node: key is the exit id, value its name.
     */
    private List<ReferenceItem> referenceItems = new ArrayList<>();

    public List<ReferenceItem> getReferenceItems() {
        return referenceItems;
    }

    public void setReferenceItems(List<ReferenceItem> referenceItems) {
        this.referenceItems = referenceItems;
    }
}
