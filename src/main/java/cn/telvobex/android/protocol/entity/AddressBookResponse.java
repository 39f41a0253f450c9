package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.AddressBookItem;

import java.util.ArrayList;
import java.util.List;

public class AddressBookResponse extends ResponseContent {
    /**
     * Empty when the answer has no "items".
     */
    private List<AddressBookItem> items = new ArrayList<>();

    public List<AddressBookItem> getItems() {
        return items;
    }

    public void setItems(List<AddressBookItem> items) {
        this.items = items;
    }
}
