package cn.telvobex.feoa.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.FormSendDoRequest;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.commonality.JSControlActivity;
import cn.telvobex.feoa.commonality.bean.JSControlInfo;
import cn.telvobex.feoa.form.bean.FormSendToDisposeBean;
import cn.telvobex.feoa.form.bean.FormSendToJSControlInfo;
import cn.telvobex.feoa.form.bean.WpsAttachment;
import cn.telvobex.feoa.form.flow.FormDataProvider;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 通用表单处理：the opinion of a form whose handling page comes from the server
 * (FormHandleViewURL). The page is checked, then saves itself; the data it reports becomes the
 * form's required data, and the form goes on as on the PC-form opinion screen: send-to-do picks
 * the next handlers in FormSendToDisposeActivity (or is sent at once on an additional or
 * circulated node), add-sign picks the signers in FormAddsignActivity.
 * <p>
 * Extras as for FormInputIdeaActivity, plus "TITLE_DATA_KEY" and "URL_DATA_KEY" for the page.
 */
public class FormHandleActivity extends JSControlActivity {

    private String collaborationId;
    private String currentFlowNodeGuid;
    private FEEnum.FormNodeType dealType;
    private FEEnum.FormRequestType requestType;
    private List<WpsAttachment> wpsAttachments;
    private long lastClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != url) {
            webView.loadUrl(baseUrl + url);
            FELog.infoTag("FormHandle", baseUrl + url);
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        collaborationId = intent.getStringExtra("collaborationID");
        currentFlowNodeGuid = intent.getStringExtra("currentFlowNodeGUID");
        int dealTypeValue = intent.getIntExtra("dealTypeValue", 0);
        dealType = FEEnum.findFormNodeType(dealTypeValue);
        if (dealType == null) {
            dealType = FEEnum.FormNodeType.FormDealTypeNormal;
        }
        requestType = FEEnum.findFormRequestType(intent.getIntExtra("requestTypeValue", 0));
        String wpsFile = intent.getStringExtra("wps_file");
        if (wpsFile != null) {
            Type type = new TypeToken<List<WpsAttachment>>() {
            }.getType();
            wpsAttachments = JsonUtils.fromJson(wpsFile, type);
        }
        if (title == null || title.length() == 0) {
            toolbar.setTitle(getString(R.string.form_handle_title));
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Sent from here on an additional or circulated node, otherwise the next screen follows.
        toolbar.setRightText(getString(isDirectSend() ? R.string.form_submit : R.string.form_next));
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = now;
                LoadingDialog.showDefault(FormHandleActivity.this);
                FormSendToJSControlInfo checkInfo = new FormSendToJSControlInfo();
                checkInfo.setActionType(FEEnum.JSActionType.JSActionTypeCheck);
                executeJSAction(checkInfo.getProperties());
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToDetail();
            }
        });
        LoadingDialog.setDismissCallback(new LoadingDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCheckResult(JSControlInfo info) {
        super.onCheckResult(info);
        // A passed check at once asks the page to save.
        FormSendToJSControlInfo sendInfo = new FormSendToJSControlInfo();
        sendInfo.setActionType(FEEnum.JSActionType.JSActionTypeSend);
        executeJSAction(sendInfo.getProperties());
    }

    @Override
    protected void onSendResult(JSControlInfo info) {
        super.onSendResult(info);
        final String requiredData = buildRequiredData(info);
        if (requestType == FEEnum.FormRequestType.FormRequestTypeAdditional) {
            FormAddsignActivity.setCurrentFlowNodeGuid(currentFlowNodeGuid);
            FormAddsignActivity.setOnSubmitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FormNodeItem> nodes = FormAddsignActivity.getAdditionNodes();
                    if (nodes == null || nodes.size() == 0 || nodes.get(0).getValue() == null) {
                        ToastUtils.show(getString(R.string.form_null_addsign));
                        return;
                    }
                    FormSendDoRequest request = buildSendDoRequest(nodes, requiredData);
                    new FormDataProvider(FormHandleActivity.this, collaborationId, null).sendWithAttachments(request, wpsAttachments);
                }
            });
            Intent intent = new Intent(this, FormAddsignActivity.class);
            intent.setAction("isFormAddition");
            startActivity(intent);
        } else if (isDirectSend()) {
            new FormDataProvider(this, collaborationId, null).sendWithAttachments(buildSendDoRequest(null, requiredData), wpsAttachments);
        } else {
            FormSendToDisposeBean bean = new FormSendToDisposeBean();
            bean.id = collaborationId;
            bean.content = null;
            bean.requiredData = requiredData;
            bean.requestType = FEEnum.FormRequestType.FormRequestTypeSendDo;
            bean.exitRequestType = FEEnum.FormExitRequestType.FormExitRequestTypeSendDo;
            bean.isWait = false;
            bean.isTrace = false;
            bean.isReturnCurrentNode = false;
            if (wpsAttachments != null) bean.wpsFile = wpsAttachments;
            FormSendToDisposeActivity.setBean(bean);
            Intent intent = new Intent(this, FormSendToDisposeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Send-to-do on an additional or circulated node has no next handlers to pick.
     */
    private boolean isDirectSend() {
        return requestType == FEEnum.FormRequestType.FormRequestTypeSendDo
                && (dealType == FEEnum.FormNodeType.FormDealTypeAdditional || dealType == FEEnum.FormNodeType.FormDealTypeCirculated);
    }

    /**
     * What the page reported about the saved form, as the JSON object the node and send
     * requests carry, e.g. {"formKeyId":"F12"}.
     */
    private String buildRequiredData(JSControlInfo info) {
        JSONObject data = new JSONObject();
        try {
            data.put("formKeyId", info.getFormKeyId() == null ? "" : info.getFormKeyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private FormSendDoRequest buildSendDoRequest(List<FormNodeItem> nodes, String requiredData) {
        FormSendDoRequest request = new FormSendDoRequest();
        request.setRequestType(requestType);
        request.setId(collaborationId);
        request.setDealType(dealType);
        request.setSuggestion("");
        request.setTrace(false);
        request.setWait(false);
        request.setReturnCurrentNode(false);
        request.setRequiredData(requiredData);
        request.setNodes(nodes);
        return request;
    }

    /**
     * Back goes to the detail screen, as from the PC-form opinion screen.
     */
    private void backToDetail() {
        acceptingAnswers = false;
        startActivity(new Intent(this, CollaborationDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToDetail();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FormAddsignActivity.clearData();
    }
}
