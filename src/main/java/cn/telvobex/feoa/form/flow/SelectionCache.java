/*
 * Keeps the selected next-step nodes for each integer category. getSelectionList lazily creates
 * and stores an empty list for a category, and toggleSelection, joinValues and clearSelections
 * work on that list, so even reads add a category to the map returned by getSelections. Entries
 * are matched by their reference item's key and value, not by object identity.
 */
package cn.telvobex.feoa.form.flow;

import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.feoa.form.bean.FormSubNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按分类保存表单节点的选中项
 */
public class SelectionCache {
    private HashMap<Integer, ArrayList<FormSubNodeInfo>> selections = new HashMap<Integer, ArrayList<FormSubNodeInfo>>();

    /**
     * Returns true only when the item was already selected and is removed; e.g. single-select with
     * [A], toggling B gives [B] and false, and toggling B again gives [] and true.
     */
    public boolean toggleSelection(int category, FormSubNodeInfo item, boolean multiSelect) {
        boolean result = false;
        ArrayList<FormSubNodeInfo> items = getSelectionList(category);
        if (items != null && item != null) {
            int index = indexOfInList(items, item);
            if (index != -1) {
                // 如果存在&如果是点击它自己，那么设为未选中
                items.remove(index);
                result = true;
            } else {
                // Single-select empties the category first, so at most one item remains.
                if (!multiSelect) {
                    items.clear();
                }
                items.add(item);
            }
        }

        return result;
    }

    public int indexOfSelection(int category, FormSubNodeInfo item) {
        return indexOfInList(getSelectionList(category), item);
    }

    public int indexOfInList(ArrayList<FormSubNodeInfo> items, FormSubNodeInfo targetItem) {
        int result = -1;

        if (items == null || targetItem == null) {
            return result;
        }

        ReferenceItem refItem = targetItem.getReferenceItem();

        if (refItem == null) {
            return result;
        }

        String targetKey = refItem.getKey(), targetVal = refItem.getValue();

        for (int index = 0; index < items.size(); index++) {
            FormSubNodeInfo subNodeInfo = items.get(index);

            refItem = subNodeInfo.getReferenceItem();

            if (refItem == null) {
                continue;
            }

            String key = refItem.getKey(), value = refItem.getValue();

            // Both key and value must be non-null and equal; an item whose key or value is null
            // never matches, so toggling it always appends.
            if (targetKey != null && targetKey.equals(key) && targetVal != null && targetVal.equals(value)) {
                result = index;
                break;
            }
        }

        return result;
    }

    public ArrayList<FormSubNodeInfo> getSelectionList(int category) {
        ArrayList<FormSubNodeInfo> selection;

        if (selections.containsKey(category)) {
            selection = selections.get(category);
        } else {
            selection = new ArrayList<FormSubNodeInfo>();
            selections.put(category, selection);
        }

        return selection;
    }


    /**
     * 把选择的名字拼一起返回回来
     */
    public String joinValues(int category) {
        ArrayList<FormSubNodeInfo> items = getSelectionList(category);
        StringBuilder sb = new StringBuilder();
        // Values are joined with a full-width comma, e.g. A and B give "A，B"; an empty category
        // gives "".
        for (int o = 0; o < items.size(); o++) {
            ReferenceItem item = items.get(o).getReferenceItem();
            if (o == items.size() - 1) {
                sb.append(item.getValue());
            } else {
                sb.append(item.getValue() + "，");
            }
        }
        return sb.toString();
    }

    /**
     * 清除所有的选中项目
     */
    public void clearAll() {
        if (selections != null)
            selections.clear();
    }

    /**
     * 清除这个分类的选中项目
     */
    public void clearSelections(int category) {
        // getSelectionList never returns null, so this also creates an empty list for a category
        // not yet seen.
        ArrayList<FormSubNodeInfo> items = getSelectionList(category);
        if (items != null) {
            items.clear();
        }
    }

    public HashMap<Integer, ArrayList<FormSubNodeInfo>> getSelections() {
        return selections;
    }
}
