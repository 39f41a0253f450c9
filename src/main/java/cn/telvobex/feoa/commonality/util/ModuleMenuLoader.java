/*
 * Loads the function-module menu and reports the outcome to a caller-supplied Handler as one of
 * the EMessageWhat codes. loadModules reuses the menu list cached on the application when it is
 * non-empty. Otherwise it sends a FunctionModuleRequest, and moduleCallback stores the returned
 * modules in MenuManager before signalling. No data is attached to the messages, so the receiver
 * works from the what value alone.
 */
package cn.telvobex.feoa.commonality.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.telvobex.android.protocol.entity.FunctionModuleRequest;
import cn.telvobex.android.protocol.entity.FunctionModuleResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.Module;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.commonality.bean.MenuInfo;

import java.util.List;

public class ModuleMenuLoader {
    private MenuManager menuManager;
    private FEApplication app;
    private Handler handler;

    public ModuleMenuLoader(Context context, Handler handler) {
        // The context must be an Activity because it is cast to reach the FEApplication; any other
        // Context throws ClassCastException here.
        app = (FEApplication) ((Activity) context).getApplication();
        menuManager = MenuManager.getInstance(context);
        this.handler = handler;
    }

    public void loadModules() {
        List<MenuInfo> menuList = app.getMenuList();
        if (menuList != null && menuList.size() > 0) {
            // On the cached path, SET_FUNCTIONS is sent at once and menuManager is not touched.
            handler.sendEmptyMessage(EMessageWhat.SET_FUNCTIONS);
        } else {
            FunctionModuleRequest functionRequest = new FunctionModuleRequest();
            ApiClient.sendRequest(functionRequest, moduleCallback);
        }
    }

    ModelResponseHandler<FunctionModuleResponse> moduleCallback = new ModelResponseHandler<FunctionModuleResponse>() {
        @Override
        public void onSuccess(Response<FunctionModuleResponse> response) {
            // Only error code "0" counts as success. Any other code, including null, ends in
            // LOAD_FUNCTIONS_FAILED.
            if ("0".equals(response.getRspContent().getErrorCode())) {
                try {
                    // An exception while reading the modules, such as a null list failing at
                    // size(), is caught and reported as LOAD_FUNCTIONS_FAILED.
                    List<Module> modules = response.getRspContent()
                            .getModules();
                    // An empty list signals NO_FUNCTIONS and leaves MenuManager unchanged.
                    if (modules.size() == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(EMessageWhat.NO_FUNCTIONS);
                        }
                    } else {
                        menuManager.setModules(modules);
                        if (handler != null) {
                            handler.sendEmptyMessage(EMessageWhat.SET_FUNCTIONS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EMessageWhat.LOAD_FUNCTIONS_FAILED);
                }
            } else {
                handler.sendEmptyMessage(EMessageWhat.LOAD_FUNCTIONS_FAILED);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (handler != null) {
                handler.sendEmptyMessage(EMessageWhat.LOAD_FUNCTIONS_FAILED);
            }
        }
    };

    /**
     * Values sent as Message.what to the handler.
     */
    public static interface EMessageWhat {
        int SET_FUNCTIONS = 3, // 设置模块列表信息到模块FrameLayout容器中
        NO_FUNCTIONS = 2, // 无模块信息
        LOAD_FUNCTIONS_FAILED = 1; // 加载模块信息失败
    }
}
