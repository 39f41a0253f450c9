package cn.telvobex.feoa.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.protocol.model.ReportListItem;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.WebViewUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows one report's query page in a web view. Started by ReportListActivity with
 * "TITLE_DATA_KEY" (the report name, used as the title), "URL_DATA_KEY" (the report's
 * searchPageUrl) and "REPORT_ITEM_KEY" (the ReportListItem). A server-relative URL is appended to
 * the logged-in user's server URL; the session cookies are copied into the web view first.
 */
public class ReportDetailActivity extends FEActivity {

    private FEToolbar toolbar;
    private WebView webView;

    private String title;
    private String url;
    private ReportListItem reportItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.syncCookies(this);
        setContentView(R.layout.report_detail);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        StatusBarUtils.applyStatusBarPadding(this, toolbar);
        webView = (WebView) findViewById(R.id.report_detail_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Links inside the report stay in this web view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        title = intent.getStringExtra("TITLE_DATA_KEY");
        url = intent.getStringExtra("URL_DATA_KEY");
        reportItem = (ReportListItem) intent.getSerializableExtra("REPORT_ITEM_KEY");
        if (title == null && reportItem != null) {
            title = reportItem.getReportName();
        }
        if (url == null && reportItem != null) {
            url = reportItem.getSearchPageUrl();
        }

        toolbar.setTitle(title != null ? title : getString(R.string.report_list_title));

        String pageUrl = buildPageUrl(url);
        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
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
     * An absolute http(s) URL is used as it is; any other non-empty path is put after the user's
     * server URL ("http(s)://address:port"). Null or empty gives null, and nothing is loaded.
     */
    private String buildPageUrl(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        UserInfo userInfo = ((FEApplication) getApplication()).getUserInfo();
        String base = userInfo != null ? userInfo.getUrl() : ApiClient.getServerUrl();
        if (base == null) {
            base = "";
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    @Override
    protected void onDestroy() {
        WebViewUtils.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ReportDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportDetail");
        MobclickAgent.onPause(this);
    }
}
