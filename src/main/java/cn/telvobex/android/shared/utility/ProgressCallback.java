package cn.telvobex.android.shared.utility;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.entity.base.ResponseContent;

/**
 * Response handler for requests that upload files: besides the parsed reply it hears when the
 * request goes out and how far the upload is. Like ModelResponseHandler it must be subclassed with
 * a concrete type argument.
 */
public class ProgressCallback<T extends ResponseContent> extends ModelResponseHandler<T> {

    /**
     * Upload progress in percent, 0 to 100. Does nothing here; subclasses show it.
     */
    public void onProgress(int progress) {
    }

    /**
     * Called when the request is sent, with the request text and the request content.
     */
    public void onRequest(String msg, RequestContent request) {
        FELog.infoTag("ProgressCallback", "请求协议--->>>>> " + msg);
    }
}
