/*
 * Logs the current user out. It clears the stored credentials on the application object at once
 * and, when asked to finish views, also sends a logout request to the server. The reply goes to an
 * optional callback, which also decides whether the response handler intercepts it, and a result
 * code of "0" clears the application's flagH. The context given to the constructor must be an
 * Activity, since logout casts it to reach the application.
 */
package cn.telvobex.feoa.more;

import android.app.Activity;
import android.content.Context;

import cn.telvobex.android.protocol.entity.LogoutRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;

public final class LogoutHelper {

    interface LogoutCallback {

        boolean shouldIntercept();

        void onResult(ResponseContent rsp);
    }

    private Context context;
    private LogoutCallback callback;

    public LogoutHelper(Context context) {
        this.context = context;
    }


    public void logout(final boolean finishViews, boolean pushOff) {

        final FEApplication application = (FEApplication) ((Activity) context).getApplication();
        // Credentials are cleared before any request, even when finishViews is false and nothing
        // is sent.
        application.clearUserCredentials();

        if (finishViews) {
            LogoutRequest rep = new LogoutRequest();
            if (pushOff) {
                rep.setPushOff("1");
            }
            // The callback field is read when the reply arrives, so a callback set after logout
            // was called still receives this reply.
            ApiClient.sendRequest(rep, new ModelResponseHandler<ResponseContent>() {

                @Override
                public void onSuccess(Response<ResponseContent> response) {
                    super.onSuccess(response);
                    ResponseContent content = response.getRspContent();
                    //注销成功清除H标志
                    String code = content.getErrorCode();
                    if("0".equals(code)) {
                        application.flagH = false;
                    }
                    if (LogoutHelper.this.callback != null)
                        LogoutHelper.this.callback.onResult(response.getRspContent());
                }

                @Override
                protected boolean intercept() {
                    return LogoutHelper.this.callback == null ? super.intercept() : LogoutHelper.this.callback
                            .shouldIntercept();
                }

                @Override
                protected boolean isShowPrompt() {
                    return false;
                }
            });
        }
    }

    public void setCallback(LogoutCallback callback) {
        this.callback = callback;
    }
}
