package cn.telvobex.android.protocol.model;

/**
 * Count of unread items behind one main-menu badge: type "0" for the matters to do, "18" for new
 * notices. totalNums is an integer as a string.
 */
public class MenuNums {
    private String type;
    private String totalNums;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(String totalNums) {
        this.totalNums = totalNums;
    }
}
