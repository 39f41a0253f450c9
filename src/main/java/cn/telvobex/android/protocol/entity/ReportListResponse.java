package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.ReportListItem;

import java.util.ArrayList;

public class ReportListResponse extends ResponseContent {
    private int totalNums;
    private ArrayList<ReportListItem> reportList = new ArrayList<>();

    public int getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(int totalNums) {
        this.totalNums = totalNums;
    }

    public ArrayList<ReportListItem> getReportList() {
        return reportList;
    }

    public void setReportList(ArrayList<ReportListItem> reportList) {
        this.reportList = reportList;
    }
}
