package cn.telvobex.feoa.form.bean;

import java.io.Serializable;

/**
 * 在WPS中编辑过的表单附件。It travels as JSON between screens and is sent with the form, so
 * the field names are those of the JSON.
 */
public class WpsAttachment implements Serializable {

    /** 附件id，上传时作为attachmentGUID */
    private String GUID;
    /** 编辑后保存的本地文件路径，上传后置空 */
    private String saveUrl;

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }
}
