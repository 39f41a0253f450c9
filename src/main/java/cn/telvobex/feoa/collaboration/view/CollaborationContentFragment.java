/*
 * Shows a collaboration's body in a WebView, with optional lists of supplements and modification
 * trails below it. showDetail picks one of two render paths. loadHtml handles plain collaboration
 * HTML: it injects a word-wrap style into a leading paragraph and adds table border CSS.
 * loadContentPage handles form pages: it appends viewport meta and, for some pages, a jQuery
 * height script. Both paths load with the user's URL as base, so bindEvents must have set userInfo
 * first. In overview mode, refreshHandler polls every 100 ms until the WebView reports a content
 * height, then posts ContentHeightRunnable to resize the view; onDestroy drops pending polls and
 * destroys the WebView.
 */
package cn.telvobex.feoa.collaboration.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.protocol.model.SupplyContent;
import cn.telvobex.android.protocol.model.TrailContent;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.adapter.SupplyContentAdapter;
import cn.telvobex.feoa.collaboration.adapter.TrailAdapter;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.commonality.util.WebViewUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class CollaborationContentFragment extends BaseListFragment {

    private WebView webView;
    private WebSettings webSettings;
    private TextView supplementTip;
    private ListViewWithoutScroll supplementList;
    private TextView modificationTip;
    private ListViewWithoutScroll modificationList;
    private MyScrollView scrollView;
    /**
     * Last HTML handed to the WebView by loadHtml, after style injection; cleared in onDestroy.
     */
    private String htmlContent;
    private UserInfo userInfo;
    /**
     * Set only by enableOverviewMode. loadContentPage reads it to choose between height polling
     * and wide-viewport overview layout.
     */
    private boolean overviewMode = false;
    /**
     * Inserted at index 3, right after a leading "<p ", so it needs no leading space.
     */
    private String pParagraphStyle = "style=\"word-wrap:break-word;word-break:break-all;\"";
    /**
     * Inserted at index 2, right after "<p" in a bare "<p>", so it carries its own leading space.
     */
    private String pParagraphStyleSpaced = " style=\"word-wrap:break-word;word-break:break-all;\"";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collaboration_detail_content, container, false);
    }

    @Override
    public void initState() {
        super.initState();
        // JavaScript is enabled because loadContentPage may append a jQuery script that must run.
        webView = (WebView) findView(R.id.content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        supplementTip = (TextView) findView(R.id.supplement_tip);
        supplementList = (ListViewWithoutScroll) findView(R.id.supplement_list);
        modificationTip = (TextView) findView(R.id.modification_tip);
        modificationList = (ListViewWithoutScroll) findView(R.id.modification_list);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // Every load uses userInfo.getUrl() as base URL, so any load before this point
        // dereferences a null userInfo.
        userInfo = ((FEApplication) getActivity().getApplication()).getUserInfo();
    }

    public void showDetail(FEEnum.CollaborationType collaborationType, String html, String formFlowUrl,
            List<SupplyContent> supplyContents,
            List<TrailContent> trails, FEToolbar toolbar) {
        // Clears child views of the WebView before new content is loaded.
        webView.removeAllViews();
        // Collaboration-type items go through loadHtml. Every other type goes through
        // loadContentPage, and the toolbar's right image is hidden when there is no form-flow URL.
        if (collaborationType == FEEnum.CollaborationType.CollaborationTypeCollaboration) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            loadHtml(html);
        } else {
            if (formFlowUrl == null || "".equals(formFlowUrl)) {
                toolbar.getRightImageView().setVisibility(View.GONE);
            }
            loadContentPage(html);
        }
        // Null or empty lists leave the supplement and modification views untouched.
        if (supplyContents != null && supplyContents.size() > 0) {
            showSupplements(supplyContents);
        }
        if (trails != null && trails.size() > 0) {
            showModifications(trails);
        }
    }

    /**
     * The type argument is not read; content always goes through loadContentPage.
     */
    public void showContent(FEEnum.CollaborationType collaborationType, String html) {
        loadContentPage(html);
    }

    public void resetHtml(String html) {
        webView.removeAllViews();
        loadHtml(html);
    }

    public void loadHtml(String html) {
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        StringBuffer sb = new StringBuffer(html);
        // The style is added only when the first tag sits at position 0 and a closing tag exists.
        // Example: "<p>a</p>" matches the second branch and becomes "<p
        // style=\"word-wrap:break-word;word-break:break-all;\">a</p>".
        if (html.indexOf("<p ") == 0 && html.indexOf("</p>") != -1) {
            htmlContent = sb.insert(3, pParagraphStyle).toString();
        } else if (html.indexOf("<p>") == 0 && html.indexOf("</p>") != -1) {
            htmlContent = sb.insert(2, pParagraphStyleSpaced).toString();
        } else {
            htmlContent = html;
        }

        // The check ignores case. When a table tag is found, collapsed 1px black borders are
        // appended for table, th, tr and td.
        if (htmlContent.toLowerCase().contains("<table") || htmlContent.toLowerCase().contains("</table>")) {
            htmlContent += "<style type='text/css'>table{border-collapse:collapse;border: 1px solid #000;}" + " " +
                    "th, tr, td {border: 1px solid #000;}</style>";
        }
        // The base URL lets relative links and resources resolve against the user's server
        // address.
        webView.loadDataWithBaseURL(userInfo.getUrl(), htmlContent, "text/html", "UTF-8", null);
    }

    public void loadContentPage(String content) {
        int screenWidth = DensityUtil.getScreenWidth();
        try {
            // With overview mode on, height is fixed by polling. Otherwise the page is laid out
            // with a wide viewport and zoomed out to fit.
            if (overviewMode) {
                scheduleHeightUpdate();
            } else {
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
            }
            // 兼容 android 4.4 以上版本
            if (Build.VERSION.SDK_INT >= 19) {
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
            }
            if (webView != null) {
                // Null content loads an empty page instead of failing.
                if (content == null) {
                    webView.loadDataWithBaseURL(userInfo.getUrl(), "", "text/html", "UTF-8", null);
                } else {
                    // Pages without this script path get a computed initial scale and the jQuery
                    // body-height script; pages with it get only a plain viewport.
                    boolean noTelvobexJs = content.indexOf("/js39/telvobex") == -1;
                    if (noTelvobexJs) {
                        int width = -1;
                        try {
                            // Reads the number between "Width:" (6 characters) and "px" after the
                            // pane marker. Example: "Width:800px" gives 800. If any step throws,
                            // width stays -1 and no initial-scale is written.
                            int contentPos = content.indexOf("div_facecontrol_pane");
                            int pos = content.indexOf("Width:", contentPos);
                            int end = content.indexOf("px", pos);
                            width = Integer.parseInt(content.substring(pos + 6, end));
                        } catch (Exception e) {
                        }
                        // Initial scale is width / (width + screenWidth). Example: width 800 on a
                        // 1080 px screen gives 800/1880 ≈ 0.4255.
                        content += "<meta name='viewport' content='width=device-width,height=device-height,"
                                + "user-scalable=yes"
                                + (width > 0 ? ",initial-scale=" + ((1.0f * width) / (width + screenWidth)) : "")
                                + "'/>";
                        // Once the DOM is ready, sets the body height to the scrollHeight of
                        // #div_form_body. This needs jQuery on the page and JavaScript enabled.
                        content += "<script>jQuery(function(){jQuery('body').height(jQuery('#div_form_body')[0].scrollHeight);});</script>";
                    } else {
                        content += "<meta name='viewport' content='width=device-width,height=device-height,user-scalable=yes'/>";
                    }
                    try {
                        // A NullPointerException while loading falls back to an empty page, as
                        // does the outer catch.
                        webView.loadDataWithBaseURL(userInfo.getUrl(), content, "text/html", "UTF-8", null);
                    } catch (NullPointerException e) {
                        webView.loadDataWithBaseURL(userInfo.getUrl(), "", "text/html", "UTF-8", null);
                    }
                }
            }
        } catch (NullPointerException npe) {
            webView.loadDataWithBaseURL(userInfo.getUrl(), "", "text/html", "UTF-8", null);
        }
    }

    /**
     * Makes the list and its tip visible and writes the adapter's count into the formatted tip
     * string.
     */
    private void showSupplements(List<SupplyContent> supplyContents) {
        SupplyContentAdapter adapter = new SupplyContentAdapter(getActivity());
        adapter.setSupplyContents(supplyContents);
        supplementList.setVisibility(View.VISIBLE);
        supplementTip.setVisibility(View.VISIBLE);
        supplementList.setAdapter(adapter);
        supplementTip.setText(String.format(getString(R.string.supplement_count_tip), adapter.getCount()));
    }

    /**
     * Same pattern as showSupplements, for modification trails.
     */
    private void showModifications(List<TrailContent> trails) {
        TrailAdapter adapter = new TrailAdapter(getActivity());
        adapter.setTrails(trails);
        modificationList.setVisibility(View.VISIBLE);
        modificationTip.setVisibility(View.VISIBLE);
        modificationList.setAdapter(adapter);
        modificationTip.setText(String.format(getString(R.string.modification_count_tip), adapter.getCount()));
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Turns on Bugly's JavaScript monitoring for the view on each intercepted navigation.
            CrashReport.setJavascriptMonitor(view, true);
            if (url != null) {
                FragmentActivity activity = getActivity();
                // Inside a detail activity that has attachments, any link tap scrolls to the reply
                // area and is consumed without opening anything.
                if (activity instanceof CollaborationDetailActivity) {
                    CollaborationDetailActivity detailActivity = (CollaborationDetailActivity) activity;
                    if (detailActivity.hasAttachments()) {
                        detailActivity.scrollToReply();
                        return true;
                    }
                }
                // attachment links are consumed without leaving the page
                boolean attachPkFlag = url.contains("attachPK=") && url.contains("actionType=");
                if (!attachPkFlag) {
                    // Other non-attachment URLs go to an external ACTION_VIEW handler. If no app
                    // can handle them, the exception is ignored and the navigation is still
                    // consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            } else {
                // Only a null URL falls back to default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading dialog is hidden on both completion and load error, so it does not stay
            // up after a failure.
            LoadingDialog.hide(0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LoadingDialog.hide(0);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Any SSL error cancels the request, so such pages do not load.
            handler.cancel();
        }
    };

    public void setScrollView(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued height polls and posted ContentHeightRunnables, so none runs against the
        // destroyed WebView.
        refreshHandler.removeCallbacksAndMessages(null);
        WebViewUtils.destroyWebView(webView);
        htmlContent = null;
    }

    /**
     * 设置概览的标志为可用
     */
    public void enableOverviewMode() {
        // Takes effect only for loadContentPage calls made after this.
        this.overviewMode = true;
    }

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x3C:
                    // Re-runs the height check, which either queues another retry or posts the
                    // resize.
                    scheduleHeightUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    private void scheduleHeightUpdate() {
        // Content height stays 0 until the page is laid out. Retries are queued every 100 ms for
        // as long as it stays 0.
        if (webView.getContentHeight() == 0) {
            refreshHandler.sendEmptyMessageDelayed(0x3C, 100);
        } else {
            refreshHandler.post(ContentHeightRunnable.create(this));
        }
    }

    /**
     * Sets the pixel height to content height times the current scale. Example: 1200 × 1.5 gives
     * 1800 px, so the view shows the whole page without scrolling inside it.
     */
    void adjustWebViewHeight() {
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (webView.getContentHeight() * webView.getScale())));
    }

}
