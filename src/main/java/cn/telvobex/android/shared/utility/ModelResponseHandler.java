/*
 * Turns a raw server reply into a typed Response<T> for callers that subclass this handler.
 * onSuccess(String) parses the "iq" object, builds the entity T from its "query" part, and builds
 * the wrapper through T's handle method. It then either passes the result to onSuccess(Response)
 * or, for error codes -1 and -96, dismisses the loading dialog, shows a prompt and by default
 * stops there; subclasses change this through intercept and isShowPrompt.
 */
package cn.telvobex.android.shared.utility;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class ModelResponseHandler<T extends ResponseContent> extends
        ServerResponseHandler {

    protected Class<T> entityClass;
    @SuppressWarnings("unchecked")
    public ModelResponseHandler() {
        super();
        Type genType = getClass().getGenericSuperclass();

        // 得到泛型里的class类型对象。
        entityClass = (Class<T>) ((ParameterizedType) genType)
                .getActualTypeArguments()[0];
    }

    @Override
    public void onSuccess(String content) {
        // super stores the current activity as context, which showPrompt later uses to choose
        // between a dialog and a toast.
        super.onSuccess(content);
        FELog.infoTag("ModelHandler", "响应协议--->>>>> " + content);
        try {
            JSONObject json = new JSONObject(content);
            JSONObject iq = json.getJSONObject("iq");
            String queryString = iq.get("query").toString();
            String jsonString = formatJsonString(iq);
            ParameterizedType parameterizedType = $Gson$Types
                    .newParameterizedTypeWithOwner(null, Response.class,
                            entityClass);
            Gson gson = new GsonBuilder().create();

            // The entity is parsed from "query" on its own and then placed into the Response,
            // replacing whatever the wrapper's own parse put there.
            T entity = gson.fromJson(queryString, entityClass);
            @SuppressWarnings("unchecked")
            Response<T> response = gson.fromJson(jsonString,
                    parameterizedType);
            response.setRspContent(entity);

            if ("-1".equals(response.getRspContent().getErrorCode())
                    || "-96".equals(response.getRspContent().getErrorCode())) {
                LoadingDialog.dismiss();
                String errorMessage = response.getRspContent()
                        .getErrorMessage();
                if (isShowPrompt())
                    showPrompt(errorMessage);
                // With the default intercept returning true, error replies never reach
                // onSuccess(Response).
                if (!intercept())
                    onSuccess(response);
            } else
                onSuccess(response);
        } catch (Exception e) {
            // Malformed JSON, a missing handle method or a failed cast all end in onFailure, which
            // may toast the message.
            e.printStackTrace();
            onFailure(e, e.getMessage());
        }
    }

    public void onSuccess(Response<T> httpResponse) {
    }

    private void showPrompt(final String detailErrorMessage) {
        if (getContext() == null) {
            FELog.infoTag("dd","-->>>error_feToast:" + detailErrorMessage);
            ToastUtils.show(detailErrorMessage);
        } else {
            FELog.infoTag("dd","-->>>error_feDialog:" + detailErrorMessage);
            showReloginDialog(detailErrorMessage);
        }
    }

    protected boolean intercept() {
        return Boolean.TRUE;
    }

    protected boolean isShowPrompt() {
        return Boolean.TRUE;
    }

    /**
     * Calls the public handle(JSONObject) of a new T made with its no-argument constructor; the
     * String it returns is what Gson reads as the Response wrapper.
     */
    private String formatJsonString(JSONObject jsonObject)
            throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        T entity = entityClass.newInstance();
        Method method = entityClass.getMethod("handle",
                new Class[]{JSONObject.class});
        return (String) method.invoke(entity, jsonObject);
    }

}
