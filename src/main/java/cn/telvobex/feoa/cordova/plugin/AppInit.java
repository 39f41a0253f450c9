/*
 * Cordova plugin that answers the "appinit" action with the server base URL, built from the
 * logged-in user's stored address, port and HTTPS flag.
 */
package cn.telvobex.feoa.cordova.plugin;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.feoa.FEApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class AppInit extends CordovaPlugin {
    public static final String ACTION = "appinit";
    private FEApplication application;
    private UserInfo info;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        FELog.infoTag("dd--action", action);
        if (action.equals(ACTION)) {
            this.application = (FEApplication) cordova.getActivity()
                    .getApplication();
            info = application.getUserInfo();
            // With no user info, returning false makes Cordova report the action as invalid to the
            // page, and no URL is sent.
            if (info == null) {
                return false;
            }
            String serverIP = info.getServerAddress();
            String sPort = info.getServerPort(); // 服务器端口号
            String url = "";
            if (info.isHttps()) {
                url = "https://" + serverIP + ":" + sPort;
            } else {
                url = "http://" + serverIP + ":" + sPort;
            }
            System.out.println("feurl--->" + url);
            FELog.infoTag("ddfeurl--", url);
            callbackContext.success(url);
        }
        // Any other action also returns true, but no callback is sent.
        return true;
    }
}
