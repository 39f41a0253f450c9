package cn.telvobex.android.library.view.addressbooklistview.been;

import cn.telvobex.android.protocol.model.AddressBookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the address-book tree shown by AddressBookListView: the entry it stands for, the
 * children loaded so far (page by page) and the entries of the last page loaded. The top node has
 * no entry and an empty title. A node holds no link to its parent, so it can be written as JSON.
 */
public class AddressBookListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private AddressBookItem addressBookItem;

    /**
     * Title shown while the node is open: the entry's name, "" for the top node.
     */
    private String title = "";

    private ArrayList<AddressBookListItem> children = new ArrayList<AddressBookListItem>();

    /**
     * Entries of the last page loaded.
     */
    private List<AddressBookItem> items;

    /**
     * Number of the last page loaded into children, 0 before the first.
     */
    private int page;

    /**
     * False once a page came back shorter than the page size.
     */
    private boolean hasMore = true;

    public AddressBookListItem() {
    }

    public AddressBookListItem(AddressBookItem addressBookItem) {
        this.addressBookItem = addressBookItem;
        if (addressBookItem != null && addressBookItem.getName() != null) {
            this.title = addressBookItem.getName();
        }
    }

    public AddressBookItem getAddressBookItem() {
        return addressBookItem;
    }

    public void setAddressBookItem(AddressBookItem addressBookItem) {
        this.addressBookItem = addressBookItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<AddressBookListItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<AddressBookListItem> children) {
        this.children = children;
    }

    public List<AddressBookItem> getItems() {
        return items;
    }

    public void setItems(List<AddressBookItem> items) {
        this.items = items;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
