/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova, 3.x form): the web view
 * that shows the Cordova page. It is a real android.webkit.WebView with JavaScript on; it gives
 * the page a small "cordova" object (cordova.exec, cordova.callbackFromNative and the
 * "deviceready" event) when the page brings none, takes cordova.exec calls through a JavaScript
 * interface, and dispatches them by service name to the plugins of res/xml/config.xml
 * (<feature name="..."><param name="android-package" value="class"/></feature>).
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's web view and its plugin bridge.
 */
public class CordovaWebView extends WebView {

    private static final String TAG = "CordovaWebView";

    /** Defines window.cordova when the page has none, then fires "deviceready". */
    private static final String BRIDGE_JS = "(function(){"
            + "if(!window.cordova||!window.cordova.exec){"
            + "var callbacks={},next=0;"
            + "window.cordova={platformId:'android',"
            + "exec:function(ok,fail,service,action,args){var id=service+(++next);"
            + "if(ok||fail){callbacks[id]={ok:ok,fail:fail};}"
            + "_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,success,status,args,keep){var cb=callbacks[id];"
            + "if(!cb){return;}var fn=success?cb.ok:cb.fail;if(!keep){delete callbacks[id];}"
            + "if(fn){fn.apply(null,args);}}};}"
            + "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);"
            + "document.dispatchEvent(e);})();";

    private final CordovaInterface cordova;
    /** Service name -> plugin class name, from res/xml/config.xml. */
    private final Map<String, String> pluginClasses = new HashMap<>();
    /** Plugins made so far, one per service. */
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CordovaWebView(Context context, CordovaInterface cordova) {
        super(context);
        this.cordova = cordova;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        readConfig(context);
        addJavascriptInterface(new Bridge(), "_cordovaNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    /** Reads the plugin features of res/xml/config.xml, when the app has one. */
    private void readConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "no res/xml/config.xml: the page has no plugins");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** The plugin of a service, made and initialised on first use; null when none is known. */
    private CordovaPlugin plugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs one cordova.exec call on the UI thread and answers errors itself. */
    void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = plugin(service);
            if (plugin == null) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                return;
            }
            if (!plugin.execute(action, new JSONArray(rawArgs), callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot make plugin " + service, e);
            callback.sendPluginResult(new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, e.toString()));
        }
    }

    /** Hands a result to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId) {
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal()
                + ",[" + result.getMessage() + "],false);";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    /** The page's door into native code (window._cordovaNative). */
    private class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CordovaWebView.this.exec(service, action, callbackId, rawArgs);
                }
            });
        }
    }
}
