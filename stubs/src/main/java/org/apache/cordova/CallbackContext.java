/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova, 3.x form): the page-side
 * callback of one plugin call. The result is handed to the page's JavaScript
 * (cordova.callbackFromNative) in the web view.
 */
package org.apache.cordova;

/**
 * Sends a plugin call's result to the page, once.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        webView.sendPluginResult(pluginResult, callbackId);
    }

    /** Calls the page's success callback with this text. */
    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }
}
