package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

/**
 * Asks for one page of the form catalogue under the group formListId.
 */
public class FromTypeListRequest extends RequestContent {
    public static final String NAMESPACE = "FromTypeListRequest";

    private String formListId;
    private String page;
    private String perPageNums;
    private String searchKey;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getFormListId() {
        return formListId;
    }

    public void setFormListId(String formListId) {
        this.formListId = formListId;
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
}
