package cn.telvobex.feoa.workplan.bean;

/**
 * 工作计划列表的一行，或（istitle为true时）一个分组标题。status: "0"未回复, "1"已回复
 */
public class WorkPlanListItemBean {

    private String id;
    private String title;
    private String sendUser;
    private String sendTime;
    private String sectionName;
    private String status;
    private boolean istitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isIstitle() {
        return istitle;
    }

    public void setIstitle(boolean istitle) {
        this.istitle = istitle;
    }
}
