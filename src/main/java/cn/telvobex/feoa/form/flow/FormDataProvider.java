/*
 * Runs a form's routing workflow against the server and keeps the results as a tree in
 * exitNodeItems. Each exit (FormExitToNodeItem) holds nodes (FormNodeToSubNode), and each node
 * holds person or position entries (FormSubNodeInfo). requestExport fills the exits, requestNodes
 * attaches nodes to an exit, and requestSubnodes attaches entries to a node, so the calls must run
 * in that order. After each stage the handler gets empty message 10, 20 or 30, and every onFailure
 * sends 40. Submission uploads any WPS files first, counting successes in shared fields, and then
 * sends the send-do request, uploading a handwritten image with it when one is referenced.
 */
package cn.telvobex.feoa.form.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.FormExportRequest;
import cn.telvobex.android.protocol.entity.FormExportResponse;
import cn.telvobex.android.protocol.entity.FormNodeRequest;
import cn.telvobex.android.protocol.entity.FormNodeResponse;
import cn.telvobex.android.protocol.entity.FormSendDoRequest;
import cn.telvobex.android.protocol.entity.FormSubnodeRequest;
import cn.telvobex.android.protocol.entity.FormSubnodeResponse;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ProgressCallback;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.dialog.AlertDialogBuilder;
import cn.telvobex.feoa.commonality.view.dialog.OnDialogClickListener;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;
import cn.telvobex.feoa.form.FormListActivity;
import cn.telvobex.feoa.form.bean.FormExitToNodeItem;
import cn.telvobex.feoa.form.bean.FormNodeToSubNode;
import cn.telvobex.feoa.form.bean.FormSendToDisposeBean;
import cn.telvobex.feoa.form.bean.FormSubNodeInfo;
import cn.telvobex.feoa.form.bean.FormSubmitRequest;
import cn.telvobex.feoa.form.bean.WpsAttachment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDataProvider {

    /**
     * Receives the stage messages 10, 20, 30 and 40; only submitCallback checks it for null.
     */
    private Handler handler;
    private Context context;
    /**
     * Sent as the id of export, node and send-do requests, and as wfInfoID in subnode requests.
     */
    private String formId;

    /**
     * Root of the exit/node/subnode tree. The export callback rebuilds it, a return-type node
     * response replaces it, and getExitNodeItems hands out this same list.
     */
    private ArrayList<FormExitToNodeItem> exitNodeItems;
    private List<ReferenceItem> referenceItems;

    /**
     * Recorded by requestExport and read by submitCallback to choose where to navigate. If
     * requestExport was never called it stays null, so a successful submit takes the
     * FEMainActivity branch.
     */
    private FEEnum.FormExitRequestType formExitRequestType;

    /**
     * Paired with wpsFileCount to detect when every WPS upload has succeeded; both go back to zero
     * once the request is submitted.
     */
    private int sendSuccessCount = 0;
    private int wpsFileCount = 0;

    public FormDataProvider(Context context, String id, Handler handler) {
        this.context = context;
        this.formId = id;
        this.handler = handler;

        exitNodeItems = new ArrayList<>();
        referenceItems = new ArrayList<>();
    }

    /**
     * The exit type is stored before the request goes out, because submitCallback reads it much
     * later.
     */
    public void requestExport(FEEnum.FormExitRequestType formExitRequestType) {
        this.formExitRequestType = formExitRequestType;
        FormExportRequest request = new FormExportRequest();
        request.setRequestType(formExitRequestType);
        request.setId(formId);

        ApiClient.sendRequest(request, exportCallback);
    }

    /**
     * Replaces referenceItems with the server's exits and wraps each one in a fresh exit entry. A
     * null list throws inside the try, which sends 40 and hides the loading dialog.
     */
    ModelResponseHandler<FormExportResponse> exportCallback = new ModelResponseHandler<FormExportResponse>() {
        @Override
        public void onSuccess(Response<FormExportResponse> response) {
            super.onSuccess(response);
            try {
                FormExportResponse content = response.getRspContent();
                referenceItems = content.getReferenceItems();

                // With no exits nothing will be fetched further down, so the loading dialog is
                // hidden here, but message 10 is still sent.
                if (referenceItems.size() == 0)
                    hideLoading();

                // Clearing first keeps a repeated export from piling exits onto the old ones.
                exitNodeItems.clear();
                for (ReferenceItem item : referenceItems) {
                    FormExitToNodeItem exitToNodeItem = new FormExitToNodeItem();
                    exitToNodeItem.setExitNodItem(item);
                    exitNodeItems.add(exitToNodeItem);

                }
                handler.sendEmptyMessage(10);
            } catch (Exception e) {
                handler.sendEmptyMessage(40);
                e.printStackTrace();
                hideLoading();
            }
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            handler.sendEmptyMessage(40);
        }
    };

    /**
     * Returns true only for a non-null, non-empty string that parses as a JSON object. For
     * example, "[1]" is rejected because JSONObject accepts only an object, and a parse error is
     * just logged.
     */
    private boolean isValidJson(String json) {
        boolean isValid = false;
        if (json != null && !json.equals("")) {
            try {
                new JSONObject(json);
                isValid = true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * requireData goes into the request only when isValidJson accepts it; otherwise the request is
     * sent without required data rather than failing.
     */
    public void requestNodes(FEEnum.FormRequestType requestType, String chukouID, String requireData) {
        FormNodeRequest request = new FormNodeRequest();

        request.setChukouID(chukouID);
        request.setId(formId);
        request.setRequestType(requestType);
        if (isValidJson(requireData))
            request.setRequiredData(requireData);

        ApiClient.sendRequest(request, nodeCallback);
    }

    /**
     * Attaches the returned nodes to exits already in exitNodeItems, so for send-do it depends on
     * an earlier requestExport having filled that list.
     */
    private ModelResponseHandler<FormNodeResponse> nodeCallback = new ModelResponseHandler<FormNodeResponse>() {
        @Override
        public void onSuccess(Response<FormNodeResponse> response) {
            super.onSuccess(response);

            try {
                FormNodeResponse content = response.getRspContent();
                List<FormNodeItem> nodeItems = content.getNodes();
                String chukouID = content.getChukouID();
                FEEnum.FormRequestType requestType = content.getRequestType();
                FELog.infoTag("formdataprovider1", requestType.getValue());
                // A return response discards every existing exit and builds one exit around a
                // blank ReferenceItem, so the loop below puts all returned nodes under that single
                // entry.
                if (requestType == FEEnum.FormRequestType.FormRequestTypeReturn) {
                    exitNodeItems.clear();
                    FormExitToNodeItem exitToNodeItem = new FormExitToNodeItem();
                    ReferenceItem referenceItem = new ReferenceItem();
                    exitToNodeItem.setExitNodItem(referenceItem);
                    exitNodeItems.add(exitToNodeItem);
                }
                for (int i = 0; i < exitNodeItems.size(); i++) {
                    FormExitToNodeItem exitToNodeItem = exitNodeItems.get(i);
                    // For send-do, nodes go only to the exit whose key equals the response's
                    // chukouID; for any other type not matched here, nothing is attached.
                    if ((requestType == FEEnum.FormRequestType.FormRequestTypeSendDo && chukouID != null && chukouID != "" && chukouID.equals(exitToNodeItem.getExitNodItem().getKey()))
                            || requestType == FEEnum.FormRequestType.FormRequestTypeReturn) {
                        exitToNodeItem.setFormNodeResponse(content);
                        for (FormNodeItem item : nodeItems) {
                            FormNodeToSubNode formNodeToSubNode = new FormNodeToSubNode();
                            formNodeToSubNode.setFormNodeItem(item);
                            exitToNodeItem.addNodeItem(formNodeToSubNode);
                            FELog.infoTag("formdataprovider2", item.getName());
                        }
                    }
                }
                // Empty or missing nodes end the drill-down, so the dialog is hidden. Message 20
                // is sent afterwards in every case, even after an exception.
                if (nodeItems == null || nodeItems.size() == 0) {
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
            handler.sendEmptyMessage(20);
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            handler.sendEmptyMessage(40);
        }
    };

    /**
     * FormRequestTypeNew is sent as FormRequestTypeSendDo, and every other type passes through
     * unchanged. The node's id becomes the request id, and the form id goes in as wfInfoID.
     */
    public void requestSubnodes(FEEnum.FormRequestType formRequestType, FEEnum.AddressBookItemType nodeType, String
            nodeItemId) {
        FEEnum.FormRequestType requestType = (formRequestType == FEEnum.FormRequestType.FormRequestTypeNew) ? FEEnum
                .FormRequestType.FormRequestTypeSendDo : formRequestType;

        FormSubnodeRequest request = new FormSubnodeRequest();

        request.setId(nodeItemId);
        request.setRequestType(requestType);
        request.setType(nodeType);
        request.setWfInfoID(formId);

        ApiClient.sendRequest(request, subnodeCallback);
    }

    /**
     * Walks every node under every exit. The response carries one id and one type, so only the
     * node whose id matches gets the entries, in the person list or the position list.
     */
    private ModelResponseHandler<FormSubnodeResponse> subnodeCallback = new ModelResponseHandler<FormSubnodeResponse>
            () {
        @Override
        public void onSuccess(Response<FormSubnodeResponse> response) {
            super.onSuccess(response);
            try {
                FormSubnodeResponse content = response.getRspContent();
                String id = content.getId();
                Log.i("dd-->", id);
                List<ReferenceItem> items = content.getItems();

                for (FormExitToNodeItem exitToNodeItem : exitNodeItems) {
                    List<FormNodeToSubNode> nodeToSubNodes = exitToNodeItem.getNodeItems();
                    if (nodeToSubNodes != null) {
                        for (FormNodeToSubNode item : nodeToSubNodes) {
                            FEEnum.AddressBookItemType addressBookItemType = content.getType();
                            // Entries are built for every node, but only the matching node stores
                            // them; the others' results are discarded.
                            ArrayList<FormSubNodeInfo> subNodeInfos = buildSubNodeInfos(item, addressBookItemType, items);

                            if (id != null && id.equals(item.getFormNodeItem().getId())) {
                                // Any type other than Person, including a null type, lands in the
                                // position list.
                                if (addressBookItemType == FEEnum.AddressBookItemType.AddressBookItemTypePerson)
                                    item.setPersonSubNodes(subNodeInfos);
                                else
                                    item.setPositionSubNodes(subNodeInfos);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }

            // Message 30 is sent and the dialog hidden after success and after a caught exception
            // alike.
            handler.sendEmptyMessage(30);
            hideLoading();
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            handler.sendEmptyMessage(40);
        }
    };

    /**
     * Does nothing when the bean or its sendBean is null. Otherwise it copies the suggestion,
     * flags, required data and chosen nodes into one send-do request.
     */
    public void submitForm(FormSubmitRequest submitBean) {

        if (submitBean == null || submitBean.sendBean == null)
            return;

        FormSendToDisposeBean sendBean = submitBean.sendBean;
        FormSendDoRequest sendDoRequest = new FormSendDoRequest();
        sendDoRequest.setRequestType(sendBean.requestType);
        sendDoRequest.setId(formId);
        sendDoRequest.setDealType(submitBean.dealType);
        sendDoRequest.setSuggestion(sendBean.content);
        sendDoRequest.setTrace(sendBean.isTrace);
        sendDoRequest.setWait(sendBean.isWait);
        sendDoRequest.setRequiredData(sendBean.requiredData);
        sendDoRequest.setReturnCurrentNode(sendBean.isReturnCurrentNode);
        sendDoRequest.setNodes(submitBean.nodeItems);
        // A handwritten suggestion is sent as an attachment GUID instead of text
        if (sendBean.content != null && sendBean.content.startsWith("FEHandwrittenGUID=")) {
            // For example, "FEHandwrittenGUID=abc" yields "abc". replace strips every occurrence
            // of the marker, not only the leading one. The GUID later makes submitRequest upload
            // the matching png.
            String GUID = sendBean.content.replace("FEHandwrittenGUID=", "");
            sendDoRequest.setAttachmentGUID(GUID);
            sendDoRequest.setSuggestion("");
        }
        sendWithAttachments(sendDoRequest, sendBean.wpsFile);
    }

    /**
     * Uploads one WPS file. Each success raises sendSuccessCount, and the success that makes it
     * equal wpsFileCount submits the whole request; with 3 files, the third success submits.
     */
    private void uploadAttachment(FileRequestContent fileRequestContent, final FormSendDoRequest request) {

        FileRequest requestWithAttachment = new FileRequest();
        requestWithAttachment.setFileContent(fileRequestContent);

        new AttachmentUploader(context).uploadWithCallback(requestWithAttachment, new ProgressCallback<ResponseContent>() {

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                LoadingDialog.updateProgress(progress);
            }

            @Override
            public void onSuccess(Response<ResponseContent> response) {
                super.onSuccess(response);
                sendSuccessCount++;
                // Submit once every WPS attachment has been uploaded
                if (request != null && wpsFileCount > 0 && sendSuccessCount == wpsFileCount) {
                    submitRequest(request);
                    sendSuccessCount = 0;
                    wpsFileCount = 0;
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                // Each failed upload shows its own dialog, and its positive button submits the
                // request without the missing file.
                new AlertDialogBuilder(context)
                        .setCancelable(true)
                        .setMessage(context.getResources().getString(R.string.wps_error_dialog))
                        .setPositiveButton("", new OnDialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                // Only the first dialog confirmed while counters are set submits;
                                // it zeroes wpsFileCount, so later confirmations and late
                                // successes do nothing.
                                if (wpsFileCount > 0) {
                                    wpsFileCount = 0;
                                    sendSuccessCount = 0;
                                    submitRequest(request);
                                }
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Public entry for sending. A null request is ignored, and a null or empty file list submits
     * at once without uploads.
     */
    public void sendWithAttachments(final FormSendDoRequest request, final List<WpsAttachment> sendWpsFileList) {

        if (request == null)
            return;

        if (sendWpsFileList != null) {
            FELog.infoTag("FormSendTo", "-->>>>wpsFlieSend:" + sendWpsFileList.size());
        }

        if (sendWpsFileList != null && sendWpsFileList.size() > 0) {
            uploadWpsAttachments(sendWpsFileList, request);
        } else {
            //没有附件
            submitRequest(request);
        }
    }

    /**
     * wpsFileCount is set to the full list size before any upload starts, so every callback
     * compares against the final total.
     */
    private void uploadWpsAttachments(final List<WpsAttachment> sendWpsFileList, final FormSendDoRequest request) {

        if (sendWpsFileList == null)
            return;

        wpsFileCount = sendWpsFileList.size();
        sendSuccessCount = 0;

        int index = 0;
        List<WpsAttachment> attachments = new ArrayList<>();
        for (WpsAttachment wpsAttachment : sendWpsFileList) {

            index++;
            FileRequestContent fileRequestContent = buildAttachmentContent(wpsAttachment.getSaveUrl(), wpsAttachment.getGUID());
            // Each copy keeps only the GUID with a blank save URL, so the request names the files
            // without carrying local paths.
            WpsAttachment sent = new WpsAttachment();
            sent.setGUID(wpsAttachment.getGUID());
            sent.setSaveUrl("");
            attachments.add(sent);
            // The copy list is attached on the last iteration, once it holds every GUID, and
            // before the last upload is started.
            if (index == wpsFileCount) {
                request.setWpsAttachments(attachments);
            }
            uploadAttachment(fileRequestContent, request);
        }
    }

    /**
     * Wraps one local file path and its GUID for upload; an empty path yields null instead of
     * content.
     */
    private FileRequestContent buildAttachmentContent(final String filePath, final String GUID) {

        FileRequestContent fileRequestContent = null;
        if (StringUtils.isNotEmpty(filePath)) {
            fileRequestContent = new FileRequestContent();
            FELog.infoTag("dd-attachment", "-->>>>GUId:" + GUID);
            fileRequestContent.setAttachmentGUID(GUID);
            List<String> files = new ArrayList<>();
            files.add(filePath);

            fileRequestContent.setFiles(files);
        }
        return fileRequestContent;
    }

    /**
     * Two routes. With a handwritten GUID, the png under the root path's handwrittenFiles folder
     * is uploaded together with the request, with FEMainActivity and the four to-do list types as
     * target; submitCallback is not used on that route. Without one, a cancellable loading dialog
     * is shown and the request is sent to submitCallback.
     */
    private void submitRequest(FormSendDoRequest request) {
        String attachmentGUID = request.getAttachmentGUID();
        if (attachmentGUID != null && !"".equals(attachmentGUID)) {

            String basePath = AppInfo.getRootPath() + "/handwrittenFiles/";
            // For example, GUID "abc" gives <rootPath>/handwrittenFiles/abc.png.
            String filePath = basePath + attachmentGUID + ".png";

            FileRequest requestWithAttachment = new FileRequest();
            FileRequestContent fileRequestContent = new FileRequestContent();
            fileRequestContent.setAttachmentGUID(attachmentGUID);
            List<String> files = new ArrayList<>();
            files.add(filePath);
            fileRequestContent.setFiles(files);
            fileRequestContent.setDeleteFileIds(null);
            requestWithAttachment.setFileContent(fileRequestContent);
            requestWithAttachment.setRequestContent(request);

            ArrayList<FEEnum.ListRequestType> types = new ArrayList<>();
            types.add(FEEnum.ListRequestType.ListRequestTypeToDo);
            types.add(FEEnum.ListRequestType.ListRequestTypeToDoDispatch);
            types.add(FEEnum.ListRequestType.ListRequestTypeToDoNornal);
            types.add(FEEnum.ListRequestType.ListRequestTypeToDoRead);

            AttachmentUploader uploader = new AttachmentUploader(context);
            uploader.setTarget(FEMainActivity.class, types);
            uploader.upload(requestWithAttachment);

        } else {
            LoadingDialog.setCancelable(true);
            LoadingDialog.showDefault(context);
            ApiClient.sendRequest(request, submitCallback);
        }
    }

    /**
     * Treats errorCode "0" as success: shows a toast and navigates with CLEAR_TOP and SINGLE_TOP
     * so the target activity is reused and the screens above it close. Any other code shows the
     * server's message, or a generic failure text when it is null.
     */
    private ModelResponseHandler<FormSubnodeResponse> submitCallback = new ModelResponseHandler<FormSubnodeResponse>() {

        @Override
        public void onSuccess(Response<FormSubnodeResponse> response) {
            super.onSuccess(response);
            String errorMessage;
            try {
                FormSubnodeResponse content = response.getRspContent();
                String errorCode = content.getErrorCode();
                errorMessage = content.getErrorMessage();
                if ("0".equals(errorCode)) {
                    ToastUtils.show(context.getString(R.string.message_operation_alert));
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // New forms return to the form list. Any other exit type first posts a refresh
                    // event for the four to-do list types, then returns to the main activity.
                    if (formExitRequestType == FEEnum.FormExitRequestType.FormExitRequestTypeNew) {
                        intent.setClass(context, FormListActivity.class);
                    } else {

                        List<Integer> types = new ArrayList<>();
                        types.add(FEEnum.ListRequestType.ListRequestTypeToDo.getValue());
                        types.add(FEEnum.ListRequestType.ListRequestTypeToDoDispatch.getValue());
                        types.add(FEEnum.ListRequestType.ListRequestTypeToDoNornal.getValue());
                        types.add(FEEnum.ListRequestType.ListRequestTypeToDoRead.getValue());

                        EventJPushRefreshProceedingMessage refreshEvent = new EventJPushRefreshProceedingMessage();
                        refreshEvent.types = types;
                        EventBus.getDefault().post(refreshEvent);

                        intent.setClass(context, FEMainActivity.class);
                    }
                    ((Activity) context).startActivity(intent);
                } else {
                    if (errorMessage == null) errorMessage = context.getString(R.string.message_operation_fail);
                    ToastUtils.show(errorMessage);
                }
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context.getString(R.string.message_operation_fail));
                hideLoading();
            }
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            if (handler != null)
                handler.sendEmptyMessage(40);
        }
    };

    /**
     * Returns null when the parent or the list is null, otherwise one entry per reference item,
     * each linked to the parent's node item and the given type.
     */
    private ArrayList<FormSubNodeInfo> buildSubNodeInfos(FormNodeToSubNode parent, FEEnum.AddressBookItemType nodeType,
                                                         List<ReferenceItem> subnodeItems) {
        if (parent == null || subnodeItems == null)
            return null;
        ArrayList<FormSubNodeInfo> result = new ArrayList<FormSubNodeInfo>();
        FormNodeItem parentItem = parent.getFormNodeItem();

        for (ReferenceItem item : subnodeItems) {
            FormSubNodeInfo subNodeInfo = new FormSubNodeInfo();
            subNodeInfo.setNodeItem(parentItem);
            subNodeInfo.setNodeType(nodeType);
            subNodeInfo.setReferenceItem(item);
            subNodeInfo.setNeedAddState(true);

            String parentId = parentItem.getFigureID();
            // The entry whose key equals the node's figure id is marked as not needing to be
            // added. For example, with figure id "u7" and item key "u7", needAddState becomes
            // false and every other item stays true.
            if (parentId != null && parentId.length() != 0 && parentId.equals(item.getKey())) {
                subNodeInfo.setNeedAddState(false);
            }

            result.add(subNodeInfo);
        }

        return result;
    }

    /**
     * Safe to call more than once, because it dismisses only a dialog that is showing.
     */
    private void hideLoading() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Returns the live list, so callers see later callback changes and their own changes alter
     * this provider's state.
     */
    public ArrayList<FormExitToNodeItem> getExitNodeItems() {
        return exitNodeItems;
    }

    public List<ReferenceItem> getReferenceItems() {
        return referenceItems;
    }
}
