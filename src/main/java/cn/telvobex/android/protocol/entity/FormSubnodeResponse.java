package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

public class FormSubnodeResponse extends ResponseContent {
    private String id;
    private String type;
    /**
     * key is the handler id, value the name, description the position.
     */
    private List<ReferenceItem> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getType() {
        FEEnum.AddressBookItemType value = null;
        try {
            value = FEEnum.findAddressBookItemType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setType(FEEnum.AddressBookItemType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    public List<ReferenceItem> getItems() {
        return items;
    }

    public void setItems(List<ReferenceItem> items) {
        this.items = items;
    }
}
