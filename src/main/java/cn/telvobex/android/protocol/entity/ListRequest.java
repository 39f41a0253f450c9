package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for one page of a list (requestType); page and perPageNums are decimal strings, page
 * starting at "1". id narrows the list to one owner, e.g. the user whose work plans are listed.
 */
public class ListRequest extends RequestContent {
    public static final String NAMESPACE = "ListRequest";

    private String id;
    private String requestType;
    private String page;
    private String perPageNums;
    private String searchKey;
    private String orderBy;
    private String orderType;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.ListRequestType getRequestType() {
        FEEnum.ListRequestType value = null;
        try {
            value = FEEnum.findListRequestType(Integer.parseInt(requestType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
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

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
