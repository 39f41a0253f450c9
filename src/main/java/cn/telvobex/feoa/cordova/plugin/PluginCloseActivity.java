/*
 * Cordova plugin that lets the web page close its hosting activity with "close", or print a
 * message with "log".
 */
package cn.telvobex.feoa.cordova.plugin;

import cn.telvobex.feoa.commonality.FECordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

//该插件会在框架中被自动加载，并且会自动调用exectue()方法，并把对应的参数传递进来
public class PluginCloseActivity extends CordovaPlugin {
    private static final String ACTION = "close";
    private static final String LOG = "CordovaLog";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals(ACTION)) {
            // The cast assumes the plugin runs inside an FECordovaActivity. Finishing it closes
            // the whole page.
            FECordovaActivity activity = (FECordovaActivity) cordova.getActivity();
            activity.finish();
        } else if (action.equals("log")) {

            // A missing first argument makes getString throw JSONException, which goes back to
            // Cordova.
            String log = args.getString(0);
            System.out.println(LOG + log);
        }
        return true;
    }

}
