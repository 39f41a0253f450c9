/*
 * Tears down a WebView: hides it, clears its in-memory cache but keeps disk files, frees memory,
 * then destroys it. A null WebView is ignored.
 */
package cn.telvobex.feoa.commonality.util;

import android.view.View;
import android.webkit.WebView;

public class WebViewUtils {
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.clearCache(false);
            webView.freeMemory();
            webView.destroy();
        }
    }
}
