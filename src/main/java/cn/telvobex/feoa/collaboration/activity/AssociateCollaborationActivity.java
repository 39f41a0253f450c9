/*
 * Fetches a related collaboration page by POSTing to the user's server URL joined with the path
 * from the "ACTION_ASSOCIATE_URL" extra. It then renders the returned HTML in a JavaScript-enabled
 * WebView. initData syncs cookies, sends the request and shows the loading dialog, and
 * loadCallback dismisses the dialog on both success and failure.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.loopj.android.http.RequestParams;

public class AssociateCollaborationActivity extends FEActivity {
	private WebView webView;
	private UserInfo userInfo;
	ServerResponseHandler loadCallback = new ServerResponseHandler() {

		@Override
		public void onSuccess(String content) {
			// The server URL is used as the base so relative links and resources in the returned
			// HTML resolve against it.
			webView.loadDataWithBaseURL(userInfo.getUrl(), content, "text/html",
					"UTF-8", null);
			LoadingDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			ToastUtils.show(getString(R.string.message_http_failure));
			LoadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaboration_associate_content);
	}

	@Override
	public void initViews() {
		webView = (WebView) findViewById(R.id.content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		FEToolbar toobar = (FEToolbar) this.findViewById(R.id.toolBar);
		toobar.setTitle(R.string.associate_collaboration_title);
		toobar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AssociateCollaborationActivity.this.finish();
			}
		});
	}

	@Override
	public void initData() {
		String reqURI;
		ApiClient.syncCookies(this);
		userInfo = ((FEApplication) this.getApplication()).getUserInfo();
		// The extra is appended as-is to the server URL, with no separator added.
		reqURI = userInfo.getUrl()
				+ this.getIntent().getStringExtra("ACTION_ASSOCIATE_URL");
		ApiClient.postToUrl(reqURI, new RequestParams(), loadCallback);
		// The dialog is shown after the asynchronous request is queued and is closed only by
		// loadCallback.
		LoadingDialog.showDefault(this);
	}

}
