/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova.CordovaActivity, in the
 * 3.x form the app is written for: a plain Activity with a vertical LinearLayout "root",
 * init() and loadUrl()). The served cordova-android 10 extends androidx's AppCompatActivity
 * and cannot run beside the support library here. The page really loads into an
 * android.webkit.WebView (CordovaWebView), and its cordova.exec calls reach the plugins.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Activity that shows one Cordova page under whatever the subclass put into root.
 */
public class CordovaActivity extends Activity implements CordovaInterface {

    public static String TAG = "CordovaActivity";

    /** The content view: subclasses add their own views (a toolbar) before init(). */
    protected LinearLayout root;
    /** The page's web view, made by init(). */
    protected CordovaWebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    /** Makes the web view and puts it below root's other children, filling the rest. */
    public void init() {
        if (appView != null) {
            return;
        }
        appView = new CordovaWebView(this, this);
        appView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        root.addView(appView);
    }

    /** Loads the page (e.g. file:///android_asset/...), making the web view first if needed. */
    public void loadUrl(String url) {
        init();
        appView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            root.removeView(appView);
            appView.destroy();
            appView = null;
        }
        super.onDestroy();
    }
}
