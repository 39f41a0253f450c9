package cn.telvobex.feoa.commonality.bean;

import cn.telvobex.android.shared.utility.FEEnum;

/**
 * One answer of a form page to JSControlActivity, sent as JSON through the page's
 * FEClient.postMessage, e.g. {"actionType":0,"result":"0","formKeyId":"F12"}.
 */
public class JSControlInfo {
    /**
     * A FEEnum.JSActionType value: -1 error, 0 check, 1 send, 3 search, 4 page data.
     */
    private int actionType = -1;
    /**
     * "0" when the action succeeded.
     */
    private String result;
    private String message;
    /**
     * Key of the form record the page checked or saved.
     */
    private String formKeyId;
    /**
     * The page sends by itself, so the screen's own send is not offered.
     */
    private boolean canSendTo;
    private boolean isForm;

    /**
     * Null for an unknown value.
     */
    public FEEnum.JSActionType getActionType() {
        return FEEnum.findJSActionType(actionType);
    }

    public void setActionType(FEEnum.JSActionType actionType) {
        this.actionType = actionType == null ? -1 : actionType.getValue();
    }

    public boolean isSuccess() {
        return "0".equals(result);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormKeyId() {
        return formKeyId;
    }

    public void setFormKeyId(String formKeyId) {
        this.formKeyId = formKeyId;
    }

    public boolean isCanSendTo() {
        return canSendTo;
    }

    public void setCanSendTo(boolean canSendTo) {
        this.canSendTo = canSendTo;
    }

    public boolean isForm() {
        return isForm;
    }

    public void setForm(boolean form) {
        isForm = form;
    }
}
