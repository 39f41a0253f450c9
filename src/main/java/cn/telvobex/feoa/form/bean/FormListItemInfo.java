package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.protocol.model.FormTypeItem;

import java.util.List;

/**
 * One level of the form-type tree: the form type itself, its loaded children (null until loaded),
 * the level it was entered from, and the paging and search state of its child list.
 */
public class FormListItemInfo {

    private FormTypeItem formTypeItem;
    private List<FormListItemInfo> childFormTypeItems;
    private FormListItemInfo parentItem;
    /** 子列表的id */
    private String formListId;
    /** 已加载的页码 */
    private int page;
    /** 子项总数 */
    private int totalNums;
    private String searchKey;

    public FormTypeItem getFormTypeItem() {
        return formTypeItem;
    }

    public void setFormTypeItem(FormTypeItem formTypeItem) {
        this.formTypeItem = formTypeItem;
    }

    public List<FormListItemInfo> getChildFormTypeItems() {
        return childFormTypeItems;
    }

    public void setChildFormTypeItems(List<FormListItemInfo> childFormTypeItems) {
        this.childFormTypeItems = childFormTypeItems;
    }

    public FormListItemInfo getParentItem() {
        return parentItem;
    }

    public void setParentItem(FormListItemInfo parentItem) {
        this.parentItem = parentItem;
    }

    public String getFormListId() {
        return formListId;
    }

    public void setFormListId(String formListId) {
        this.formListId = formListId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(int totalNums) {
        this.totalNums = totalNums;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
