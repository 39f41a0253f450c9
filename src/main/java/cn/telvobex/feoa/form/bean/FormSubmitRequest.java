package cn.telvobex.feoa.form.bean;

import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.List;

/**
 * One submission of the dispose screen: the bean it was opened with, the deal type and the node
 * items whose values name the chosen handlers. FormDataProvider.submitForm turns it into a
 * FormSendDoRequest.
 */
public class FormSubmitRequest {

    public FormSendToDisposeBean sendBean;
    public FEEnum.FormNodeType dealType;
    public List<FormNodeItem> nodeItems;
}
