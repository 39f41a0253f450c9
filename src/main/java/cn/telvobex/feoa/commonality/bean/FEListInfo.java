package cn.telvobex.feoa.commonality.bean;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one list loaded so far, with the server's total count for the list type.
 */
public class FEListInfo {
    private FEEnum.ListRequestType requestType;
    private int totalNums;
    private final List<FEListItem> listItems = new ArrayList<>();

    public FEEnum.ListRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(FEEnum.ListRequestType requestType) {
        this.requestType = requestType;
    }

    public int getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(int totalNums) {
        this.totalNums = totalNums;
    }

    /**
     * Never null; adapters keep this list, so it is cleared and filled in place.
     */
    public List<FEListItem> getListItems() {
        return listItems;
    }

    /**
     * Appends the items in order; null adds nothing.
     */
    public void addAllListItem(List<FEListItem> items) {
        if (items != null) {
            listItems.addAll(items);
        }
    }

    public void clearListDatas() {
        listItems.clear();
    }
}
