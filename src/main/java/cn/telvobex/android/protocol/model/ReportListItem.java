package cn.telvobex.android.protocol.model;

import java.io.Serializable;

/**
 * One report of the report list; searchPageUrl is the report's query page. Serializable because
 * it is passed to the report screen as an extra.
 */
public class ReportListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String reportName;
    private String searchPageUrl;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSearchPageUrl() {
        return searchPageUrl;
    }

    public void setSearchPageUrl(String searchPageUrl) {
        this.searchPageUrl = searchPageUrl;
    }
}
