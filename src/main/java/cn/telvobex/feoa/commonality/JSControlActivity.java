package cn.telvobex.feoa.commonality;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.JSControlInfo;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.util.WebViewUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.form.flow.FormWebChromeClient;

import com.google.gson.Gson;

/**
 * A server form page in a web view that the screen drives through JavaScript. Extras:
 * "TITLE_DATA_KEY" (title) and "URL_DATA_KEY" (page path, relative to the server URL, or a
 * whole URL); subclasses load baseUrl + url.
 * <p>
 * The screen asks the page with executeJSAction(json), which runs FEForm.execute(json) in the
 * page; the page answers by calling FEClient.postMessage(json) with a JSControlInfo: a check
 * answer goes to onCheckResult, a send answer to onSendResult, page data to
 * onPageStateChanged, and failures are shown as a toast.
 */
public class JSControlActivity extends FEActivity {
    /**
     * Name of the Java object the page calls.
     */
    public static final String JS_BRIDGE_NAME = "FEClient";

    protected FEToolbar toolbar;
    protected WebView webView;
    protected String title;
    /**
     * The page path from "URL_DATA_KEY".
     */
    protected String url;
    /**
     * What url is put after: the signed-in user's server URL, or "" when url is a whole URL.
     */
    protected String baseUrl = "";
    /**
     * True while the page works with the user's session; answers arriving after it was cleared
     * (the user left the form) are ignored.
     */
    protected boolean acceptingAnswers = false;
    /**
     * Told when the loading dialog of a check or send closes; a later answer of the page is then
     * not acted upon.
     */
    protected DismissCallback dismissCallback;

    protected boolean canSendTo = false;
    protected boolean isForm = true;
    /**
     * Key of the form record, from the page's last check answer.
     */
    protected String formKeyId;

    /**
     * A check or send was asked for and its answer is still awaited.
     */
    private boolean awaitingAnswer = false;
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is opened with the session of the client's requests.
        ApiClient.syncCookies(this);
        acceptingAnswers = true;
        dismissCallback = new DismissCallback() {
            @Override
            public void onDismiss() {
                awaitingAnswer = false;
            }
        };
        setContentView(R.layout.js_control);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        webView = (WebView) findViewById(R.id.js_control_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FormWebChromeClient());
        webView.addJavascriptInterface(new JSBridge(), JS_BRIDGE_NAME);
    }

    @Override
    public void initData() {
        super.initData();
        title = getIntent().getStringExtra("TITLE_DATA_KEY");
        url = getIntent().getStringExtra("URL_DATA_KEY");
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            baseUrl = "";
        } else {
            UserInfo userInfo = ((FEApplication) getApplication()).getUserInfo();
            baseUrl = userInfo != null && userInfo.getUrl() != null ? userInfo.getUrl() : ApiClient.getServerUrl();
        }
        if (StringUtils.isNotEmpty(title)) {
            toolbar.setTitle(title);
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
     * Runs FEForm.execute(properties) in the page; properties is a JSON object text such as
     * {"actionType":0}. The page answers through FEClient.postMessage.
     */
    public void executeJSAction(String properties) {
        if (webView == null) {
            return;
        }
        awaitingAnswer = true;
        webView.loadUrl("javascript:FEForm.execute(" + properties + ")");
    }

    /**
     * The page tells whether it sends by itself (canSendTo) and whether it is a form.
     */
    public void onPageStateChanged(boolean canSendTo, boolean isForm) {
        this.canSendTo = canSendTo;
        this.isForm = isForm;
    }

    /**
     * The page's check passed.
     */
    protected void onCheckResult(JSControlInfo info) {
        formKeyId = info.getFormKeyId();
    }

    /**
     * The page saved and sent the form.
     */
    protected void onSendResult(JSControlInfo info) {
        formKeyId = info.getFormKeyId();
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Acts on one answer of the page, on the main thread.
     */
    protected void handleJSResult(JSControlInfo info) {
        if (!acceptingAnswers || info == null || info.getActionType() == null) {
            return;
        }
        switch (info.getActionType()) {
            case JSActionTypeCheck:
            case JSActionTypeSend:
                if (!awaitingAnswer) {
                    return;
                }
                if (!info.isSuccess()) {
                    awaitingAnswer = false;
                    showError(info.getMessage());
                } else if (info.getActionType() == FEEnum.JSActionType.JSActionTypeCheck) {
                    onCheckResult(info);
                } else {
                    awaitingAnswer = false;
                    onSendResult(info);
                }
                break;
            case JSActionTypeSearch:
            case JSActionTypeGetData:
                onPageStateChanged(info.isCanSendTo(), info.isForm());
                break;
            default:
                awaitingAnswer = false;
                showError(info.getMessage());
                break;
        }
    }

    private void showError(String message) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        ToastUtils.show(StringUtils.isBlank(message) ? getString(R.string.form_js_error) : message);
    }

    @Override
    protected void onDestroy() {
        acceptingAnswers = false;
        WebViewUtils.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * The object the page calls as FEClient.
     */
    private class JSBridge {

        @JavascriptInterface
        public void postMessage(final String json) {
            FELog.infoTag("JSControl", "page answer " + json);
            final JSControlInfo info;
            try {
                info = gson.fromJson(json, JSControlInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleJSResult(info);
                }
            });
        }
    }
}
