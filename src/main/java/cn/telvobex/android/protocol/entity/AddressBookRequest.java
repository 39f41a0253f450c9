package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for one page of address-book entries: the children of parentItemID (of parentItemType),
 * or, with searchKey or searchUserID, the entries that match. page and perPageNums are decimal
 * strings, page starting at "1".
 */
public class AddressBookRequest extends RequestContent {
    public static final String NAMESPACE = "AddressBookRequest";

    private String currentDeptID;
    private String dataSourceType;
    private String filterType;
    private boolean isCurrentDept;
    private String page;
    private String perPageNums;
    private String parentItemID;
    private String parentItemType;
    private String searchKey;
    private String searchUserID;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getCurrentDeptID() {
        return currentDeptID;
    }

    public void setCurrentDeptID(String currentDeptID) {
        this.currentDeptID = currentDeptID;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getDataSourceType() {
        FEEnum.AddressBookItemType value = null;
        try {
            value = FEEnum.findAddressBookItemType(Integer.parseInt(dataSourceType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setDataSourceType(FEEnum.AddressBookItemType dataSourceType) {
        this.dataSourceType = dataSourceType == null ? null : "" + dataSourceType.getValue();
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.AddressBookFilterType getFilterType() {
        FEEnum.AddressBookFilterType value = null;
        try {
            value = FEEnum.findAddressBookFilterType(Integer.parseInt(filterType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setFilterType(FEEnum.AddressBookFilterType filterType) {
        this.filterType = filterType == null ? null : "" + filterType.getValue();
    }

    public boolean getIsCurrentDept() {
        return isCurrentDept;
    }

    public void setIsCurrentDept(boolean isCurrentDept) {
        this.isCurrentDept = isCurrentDept;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPerPageNums() {
        return perPageNums;
    }

    public void setPerPageNums(String perPageNums) {
        this.perPageNums = perPageNums;
    }

    public String getParentItemID() {
        return parentItemID;
    }

    public void setParentItemID(String parentItemID) {
        this.parentItemID = parentItemID;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getParentItemType() {
        FEEnum.AddressBookItemType value = null;
        try {
            value = FEEnum.findAddressBookItemType(Integer.parseInt(parentItemType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setParentItemType(FEEnum.AddressBookItemType parentItemType) {
        this.parentItemType = parentItemType == null ? null : "" + parentItemType.getValue();
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchUserID() {
        return searchUserID;
    }

    public void setSearchUserID(String searchUserID) {
        this.searchUserID = searchUserID;
    }
}
