package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.FormTypeItem;

import java.util.ArrayList;
import java.util.List;

public class FormTypeResponse extends ResponseContent {
    /**
     * Number of entries in the whole group, as a decimal string.
     */
    private String totalNums;
    private List<FormTypeItem> formTypeItems = new ArrayList<>();

    public String getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(String totalNums) {
        this.totalNums = totalNums;
    }

    public List<FormTypeItem> getFormTypeItems() {
        return formTypeItems;
    }

    public void setFormTypeItems(List<FormTypeItem> formTypeItems) {
        this.formTypeItems = formTypeItems;
    }
}
