package cn.telvobex.feoa.commonality;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.util.WebViewUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;

/**
 * Shows one server page, e.g. a form's flow. Extras: "URL_DATA_KEY" (a path relative to the
 * server URL, or a whole URL), "TITLE_DATA_KEY" (title) and "LOAD_KEY" (true: the loading dialog
 * shows until the page has loaded).
 */
public class WebViewShowActivity extends FEActivity {

    private FEToolbar toolbar;
    private WebView webView;
    private boolean showLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is opened with the session of the client's requests.
        ApiClient.syncCookies(this);
        setContentView(R.layout.webview_show);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        webView = (WebView) findViewById(R.id.webview_show_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showLoading && !LoadingDialog.isShowing()) {
                    LoadingDialog.showDefault(WebViewShowActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        String title = getIntent().getStringExtra("TITLE_DATA_KEY");
        String url = getIntent().getStringExtra("URL_DATA_KEY");
        showLoading = getIntent().getBooleanExtra("LOAD_KEY", false);
        if (StringUtils.isNotEmpty(title)) {
            toolbar.setTitle(title);
        }
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(toPageUrl(url));
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A whole http(s) URL is used as it is; a path goes after the user's server URL.
     */
    private String toPageUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        UserInfo userInfo = ((FEApplication) getApplication()).getUserInfo();
        String base = userInfo != null && userInfo.getUrl() != null ? userInfo.getUrl() : ApiClient.getServerUrl();
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    /**
     * Back first walks back through the pages opened inside, then closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        WebViewUtils.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }
}
