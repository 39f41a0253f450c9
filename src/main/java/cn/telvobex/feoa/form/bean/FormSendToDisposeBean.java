package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.List;

/**
 * What the opinion or new-form screen hands to FormSendToDisposeActivity: the form, the typed
 * opinion and the flags chosen there. Filled field by field by the caller.
 */
public class FormSendToDisposeBean {

    /** 表单id */
    public String id;
    /** 意见内容，手写签名时为 "FEHandwrittenGUID=" 加签名id */
    public String content;
    /** 通用表单页面提交的必填数据（JSON），PC表单为null */
    public String requiredData;
    public FEEnum.FormRequestType requestType;
    /** 出口请求类型，回退时为null */
    public FEEnum.FormExitRequestType exitRequestType;
    /** 是否待办 */
    public boolean isWait;
    /** 是否跟踪 */
    public boolean isTrace;
    /** 是否返回当前节点 */
    public boolean isReturnCurrentNode;
    /** 随表单提交的WPS附件 */
    public List<WpsAttachment> wpsFile;
}
