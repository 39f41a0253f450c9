package cn.telvobex.android.protocol.model;

/**
 * One entry of the form catalogue: a group (formType "0", opened by formListId) or a form (opened
 * at formUrl, relative to the server URL).
 */
public class FormTypeItem {
    private String formType;
    private String formName;
    private String formUrl;
    private String formListId;
    /**
     * Icon path relative to the server URL; groups have none.
     */
    private String formIconUrl;

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getFormListId() {
        return formListId;
    }

    public void setFormListId(String formListId) {
        this.formListId = formListId;
    }

    public String getFormIconUrl() {
        return formIconUrl;
    }

    public void setFormIconUrl(String formIconUrl) {
        this.formIconUrl = formIconUrl;
    }
}
