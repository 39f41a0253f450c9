package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.ListDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list as a table: each row is a list of cells in the column order of the list type.
 */
public class ListResponse extends ResponseContent {
    /**
     * Number of rows in the whole list, as a decimal string.
     */
    private String totalNums;
    private Table table;

    public String getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(String totalNums) {
        this.totalNums = totalNums;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * The rows of one page.
     */
    public static class Table {
        private List<List<ListDataItem>> tableRows = new ArrayList<>();

        public List<List<ListDataItem>> getTableRows() {
            return tableRows;
        }

        public void setTableRows(List<List<ListDataItem>> tableRows) {
            this.tableRows = tableRows;
        }
    }
}
