package cn.telvobex.android.protocol.http;

import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.protocol.entity.base.Request;
import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ProgressCallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Sends a FileRequest as one multipart POST to the upload servlet, through the shared client (so
 * the session cookie goes along). The form holds:
 * <ul>
 * <li>"json": {"iq":{"namespace":...,"query":{...}}}, the request content in the same envelope
 * ApiClient.sendRequest uses (left out when the request has no content);</li>
 * <li>"attachmentGUID": the GUID the files are filed under;</li>
 * <li>"deleteFileIds": ids of attachments to remove, comma-joined (left out when there are none);</li>
 * <li>"file[0]", "file[1]", ...: the files, in list order.</li>
 * </ul>
 * The answer is the usual {"iq":{"query":{"errorCode":...}}} and goes to the callback like any
 * protocol answer; upload progress goes to its onProgress as a percentage.
 */
public class HttpMultipartUpload {
    public static final String UPLOAD_PATH = "/servlet/uploadAttachmentServlet?";

    private final Gson gson = new Gson();
    /**
     * Advanced by cancel; an upload's answers are dropped once it no longer matches.
     */
    private volatile int generation = 0;

    public <T extends ResponseContent> void upload(FileRequest request, final ProgressCallback<T> callback) {
        final int gen = generation;
        RequestParams params = new RequestParams();
        RequestContent content = request.getRequestContent();
        String json = null;
        if (content != null) {
            Request<RequestContent> envelope = new Request<RequestContent>();
            envelope.setReqContent(content);
            json = "{\"iq\":" + gson.toJson(envelope) + "}";
            params.put("json", json);
        }

        FileRequestContent fileContent = request.getFileContent();
        if (fileContent != null) {
            if (fileContent.getAttachmentGUID() != null) {
                params.put("attachmentGUID", fileContent.getAttachmentGUID());
            }
            List<String> deleteFileIds = fileContent.getDeleteFileIds();
            if (deleteFileIds != null && !deleteFileIds.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (String id : deleteFileIds) {
                    if (ids.length() > 0)
                        ids.append(",");
                    ids.append(id);
                }
                params.put("deleteFileIds", ids.toString());
            }
            List<String> files = fileContent.getFiles();
            if (files != null) {
                try {
                    for (int i = 0; i < files.size(); i++) {
                        params.put("file[" + i + "]", new File(files.get(i)));
                    }
                } catch (FileNotFoundException e) {
                    // A missing file fails the whole upload before anything is sent.
                    callback.onFailure(e, e.getMessage());
                    return;
                }
            }
        }

        callback.onRequest(json, content);
        ApiClient.postToUrl(ApiClient.getServerUrl() + UPLOAD_PATH, params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (gen == generation && totalSize > 0) {
                    callback.onProgress((int) (bytesWritten * 100L / totalSize));
                }
            }

            @Override
            public void onSuccess(String body) {
                if (gen == generation) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Throwable error, String body) {
                if (gen == generation) {
                    callback.onFailure(error, body);
                }
            }
        });
    }

    /**
     * Drops the answer of the upload under way; the callback hears nothing more of it.
     */
    public void cancel() {
        generation++;
    }
}
