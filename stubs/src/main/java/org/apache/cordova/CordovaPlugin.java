/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova, 3.x form): the base class
 * of a native plugin. The page calls cordova.exec(success, fail, service, action, args); the
 * plugin registered for the service in res/xml/config.xml gets execute(action, args, callback).
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A plugin: override execute and answer through the CallbackContext.
 */
public class CordovaPlugin {

    /** The host activity's side of Cordova. */
    public CordovaInterface cordova;
    /** The web view whose page calls this plugin. */
    public CordovaWebView webView;

    /** Called once, before the first execute. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * Runs an action for the page. Returns false when the action is unknown (the page's error
     * callback then gets INVALID_ACTION).
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
