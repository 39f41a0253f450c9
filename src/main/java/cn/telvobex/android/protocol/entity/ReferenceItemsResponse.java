package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.ReferenceItem;

import java.util.ArrayList;
import java.util.List;

public class ReferenceItemsResponse extends ResponseContent {
    private List<ReferenceItem> items = new ArrayList<>();

    public List<ReferenceItem> getItems() {
        return items;
    }

    public void setItems(List<ReferenceItem> items) {
        this.items = items;
    }
}
