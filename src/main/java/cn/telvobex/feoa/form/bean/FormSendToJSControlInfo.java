package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.shared.utility.FEEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发给表单页面JS的动作：检查（JSActionTypeCheck）或发送（JSActionTypeSend）。getProperties gives
 * the JSON text handed to the page through JSControlActivity.executeJSAction.
 */
public class FormSendToJSControlInfo {

    private FEEnum.JSActionType actionType;

    public void setActionType(FEEnum.JSActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * For example {"actionType":0} for a check. Without an action type the object is empty.
     */
    public String getProperties() {
        JSONObject properties = new JSONObject();
        try {
            if (actionType != null) {
                properties.put("actionType", actionType.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties.toString();
    }
}
