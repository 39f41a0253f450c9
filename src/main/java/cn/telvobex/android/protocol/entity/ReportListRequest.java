package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class ReportListRequest extends RequestContent {
    public static final String NAMESPACE = "ReportListRequest";

    private int page;
    private int perPageNums;
    private String searchKey;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPerPageNums() {
        return perPageNums;
    }

    public void setPerPageNums(int perPageNums) {
        this.perPageNums = perPageNums;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
